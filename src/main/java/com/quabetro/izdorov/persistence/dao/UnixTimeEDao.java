/*
 * Keeps one Unix time value per UnixTimeType. Types with typeClass 2 share a single row with no
 * user, and other types keep one row for each current user. addTime updates or creates that row
 * inside runInTransaction. getUnixTimeByType reads it back, returning 0 when it is absent.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.UnixTimeE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.UnixTimeType;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class UnixTimeEDao extends GenericDao {

	public static void addTime(final Long time, final UnixTimeType type) throws SQLException {
		final UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

		runInTransaction(getHelper(),
				new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						Dao<UnixTimeE, Long> dao = getUnixTimeDao();
						// The lookup runs inside the transaction, so an existing row is updated
						// instead of a second one being created.
						UnixTimeE existingItem = getExistTime(type);

						if (existingItem != null) {
							existingItem.setTime(time);
							dao.update(existingItem);
						} else {
							final UnixTimeE newItem = new UnixTimeE();
							newItem.setType(type);
							newItem.setTime(time);
							// type class 2 is metadata, stored without a user
							newItem.setUser(type.getTypeClass() == 2 ? null : user);
							dao.create(newItem);
						}
						return null;
					}
				});
	}

	private static UnixTimeE getExistTime(UnixTimeType type) throws SQLException {
		// For example, a typeClass 2 type matches on type with a null user. Any other class
		// matches on type and the current user id.
		return (type.getTypeClass() == 2) ? getMetaDataTimeByType(type) : getDataTimeByTypeAndUser(type);
	}

	public static UnixTimeE getMetaDataTimeByType(UnixTimeType type) throws SQLException {
		Dao<UnixTimeE, Long> dao = getUnixTimeDao();
		QueryBuilder<UnixTimeE, Long> qb = dao.queryBuilder();
		qb.where()
				.eq("type", type).and()
				.isNull("user");
		PreparedQuery<UnixTimeE> preparedQuery = qb.prepare();

		UnixTimeE result = dao.queryForFirst(preparedQuery);
		return result;
	}

	public static UnixTimeE getDataTimeByTypeAndUser(UnixTimeType type) throws SQLException {
		Dao<UnixTimeE, Long> dao = getUnixTimeDao();
		QueryBuilder<UnixTimeE, Long> qb = dao.queryBuilder();
		qb.where()
				.eq("type", type).and()
				.eq("user", HPModel.getInstance().getUserId());

		PreparedQuery<UnixTimeE> preparedQuery = qb.prepare();
		UnixTimeE result = dao.queryForFirst(preparedQuery);
		return result;
	}

	public static Long getUnixTimeByType(UnixTimeType type) throws SQLException {
		UnixTimeE unixTime = getExistTime(type);
		// Returns 0 when there is no row or its time is null.
		return (unixTime != null && unixTime.getTime() != null) ? unixTime.getTime() : Long.valueOf(0L);
	}
}

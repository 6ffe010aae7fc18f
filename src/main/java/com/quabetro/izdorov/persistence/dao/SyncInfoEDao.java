/*
 * Records which days have been synchronised for each TaskType, with one SyncInfoE per day, type
 * and current user. Dates pass through DateUtil.initDate before they are stored or compared, so
 * existence checks and deletes match stored values. The markAsUpdated methods add missing day
 * records, and the delete methods remove them by range or by list.
 */
package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.other.SyncInfoE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.ext.DateEx;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncInfoEDao extends GenericDao {

	public static void markAsUpdated(Date dateFrom, Date dateTo, TaskType type) throws SQLException {
		Dao<SyncInfoE, Long> dao = getSyncInfoDao();

		boolean stopFlag;
		// Only the start date is normalised. The loop ends when date equals dateTo exactly, so
		// dateTo must be a normalised day on or after dateFrom.
		Date date = DateUtil.initDate(dateFrom);
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

		do {
			// The stop flag is taken before the day is handled, so dateTo itself also gets a
			// record. For example, Monday to Wednesday yields three days.
			stopFlag = date.equals(dateTo);

			// The existence check keeps at most one record per day, type and user.
			if (!isSyncInfoExists(date, type)) {
				SyncInfoE item = new SyncInfoE();
				item.setDate(date);
				item.setType(type);
				item.setUser(user);
				dao.create(item);
			}
			date = DateUtil.addDays(date, 1);
		} while (!stopFlag);
	}

	public static void markAsUpdated(List<DateEx> dates, TaskType type) throws SQLException {
		Dao<SyncInfoE, Long> dao = getSyncInfoDao();

		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		for (DateEx date : dates) {
			// Duplicate dates in the list create only one record, because the second check finds
			// the first.
			if (!isSyncInfoExists(DateUtil.initDate(date), type)) {
				SyncInfoE item = new SyncInfoE();
				item.setDate(DateUtil.initDate(date));
				item.setType(type);
				item.setUser(user);
				dao.create(item);
			}
		}
	}

	public static void delete(Date dateFrom, Date dateTo, TaskType type) throws SQLException {
		Dao<SyncInfoE, Long> dao = getSyncInfoDao();

		DeleteBuilder<SyncInfoE, Long> db = dao.deleteBuilder();
		db.where()
				.between("date", dateFrom, dateTo).and()
				.eq("type", type).and()
				.eq("user", HPModel.getInstance().getUserId());
		PreparedDelete<SyncInfoE> preparedDelete = db.prepare();
		dao.delete(preparedDelete);
	}

	public static void delete(List<DateEx> dates, TaskType type) throws SQLException {
		Dao<SyncInfoE, Long> dao = getSyncInfoDao();

		List<Date> normalisedDates = new ArrayList<Date>();
		for (DateEx date : dates) {
			// The dates are normalised so the IN match compares against the stored normalised
			// values.
			normalisedDates.add(DateUtil.initDate(date));
		}

		DeleteBuilder<SyncInfoE, Long> db = dao.deleteBuilder();
		db.where()
				.in("date", normalisedDates).and()
				.eq("type", type).and()
				.eq("user", HPModel.getInstance().getUserId());
		PreparedDelete<SyncInfoE> preparedDelete = db.prepare();
		dao.delete(preparedDelete);
	}

	public static boolean isSyncInfoExists(Date date, TaskType type) throws SQLException {
		Dao<SyncInfoE, Long> dao = getSyncInfoDao();

		QueryBuilder<SyncInfoE, Long> qb = dao.queryBuilder();
		qb.where()
				.eq("date", date).and()
				.eq("type", type).and()
				.eq("user", HPModel.getInstance().getUserId());
		PreparedQuery<SyncInfoE> preparedQuery = qb.prepare();
		// The result is true when at least one record matches the day, type and current user.
		SyncInfoE result = dao.queryForFirst(preparedQuery);

		return result != null;
	}
}

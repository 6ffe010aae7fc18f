package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.other.DeviceLink;

import java.sql.SQLException;
import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * <p>
 * Класс-хранилище для хранения объектов DeviceLink
 * </p>
 * 
 */
public class DeviceLinkDao extends GenericDao {

	/**
	 * <p>
	 * Сохранение в БД тех связей устройств из коллекции, которых ещё нет в БД
	 * </p>
	 * 
	 * @param data
	 *            коллекция, подлежащая сохранению в БД
	 * @throws SQLException
	 *             ошибка при работе с БД
	 */
	public static void mergeCollection(Collection<DeviceLink> data) throws SQLException {
		// A null collection is a no-op; an empty one still opens and commits an empty transaction.
		if (data == null) {
			return;
		}
		final Dao<DeviceLink, Long> dao = getDeviceLinksDao();
		// The whole loop runs in one transaction, so an exception in any lookup or insert rolls
		// back every link added in this call.
		runInTransaction(getHelper(), new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (DeviceLink dl : data) {
					// create it only if it doesn't exist in DB yet
					DeviceLink dlDb = DeviceLinkDao.findLink(dao, dl);
					// Skips links already stored with the same four fields; duplicates inside the
					// passed collection are caught too, since earlier inserts are visible within
					// the transaction.
					if (dlDb == null)
						dao.create(dl);

				}
				return null;
			}
		});
		
	}

	private static DeviceLink findLink(Dao<DeviceLink, Long> dao, DeviceLink dl) throws SQLException {
		QueryBuilder<DeviceLink, Long> builder = dao.queryBuilder();
		// All four fields must match; an eq with a null value never matches in SQL, so a link with
		// a null field is always treated as new and inserted again.
		builder.where().eq("deviceType", dl.getDeviceType())
				.and().eq("user", dl.getUser())
				.and().eq("userParameterId", dl.getSmUserParameter())
				.and().eq("deviceID", dl.getDevice());
		PreparedQuery<DeviceLink> preparedQuery = builder.prepare();
		return dao.queryForFirst(preparedQuery);
	}
}

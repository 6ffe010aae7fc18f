package com.quabetro.izdorov.persistence.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quabetro.izdorov.model.entity.other.DeviceE;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Класс-хранилище для хранения объектов DeviceE
 * </p>
 * 
 */
public class DeviceEDao extends GenericDao {

	/**
	 * <p>
	 * Сохранение данных в БД по коллекции устройств
	 * </p>
	 * 
	 * @param devices
	 *            коллекция, подлежащая сохранению в БД
	 * @throws SQLException
	 *             ошибка при работе с БД
	 */
	public static void createAllDevices(Collection<DeviceE> devices) throws SQLException {
		// Creates rows one by one with no transaction, so a failure partway leaves earlier devices
		// saved; a duplicate id makes create throw.
		Dao<DeviceE, Long> disease = getDeviceDao();
		for (DeviceE d : devices) {
			disease.create(d);
		}
	}
	
	/**
	 * <p>
	 * Поиск списка всех устройств
	 * </p>
	 * 
	 * @return список всех устройств
	 * @throws SQLException
	 *             ошибка при работе с БД
	 */
	public static List<DeviceE> getAllSMDevices() throws SQLException {
		Dao<DeviceE, Long> disease = getDeviceDao();
		return disease.queryForAll();
	}
	
	/**
	 * <p>
	 * Поиск средства самоконтроля в БД по id (uid)
	 * </p>
	 * 
	 * @param uid
	 *            id средства самоконтроля по которому ведется поиск в БД
	 * @return найденное в БД средство самоконтроля или null, если такое средство
	 *         самоконтроля не было найдено
	 * @throws SQLException
	 *             ошибка при работе с БД
	 */
	public static DeviceE getDeviceByUID(Long uid) throws SQLException {
		Dao<DeviceE, Long> d = getDeviceDao();
		QueryBuilder<DeviceE, Long> builder = d.queryBuilder();
		// Matches on the deviceID column, not the table key, and returns only the first hit if
		// several rows share it.
		builder.where().eq("deviceID", uid);
		PreparedQuery<DeviceE> preparedQuery = builder.prepare();
		return d.queryForFirst(preparedQuery);
	}
	
	
}

/*
 * Stores and reads weather parameter rows through the ORMLite DAO returned by getWeatherPDao,
 * using the "id_" column as the parameter's UID. addParameterList inserts only the parameters
 * whose UID is not stored yet. updateLastDate stamps a group of parameters in one UPDATE.
 * getParamByUID is the lookup that WeatherValueEDao uses to turn a UID into a stored parameter
 * row.
 */
package com.quabetro.izdorov.persistence.dao.weather;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.persistence.dao.GenericDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class WeatherParameterEDao extends GenericDao {
	
	
	
	/**
	 * A null collection does nothing. Each item is looked up by its id_ and created only if no row
	 * has that UID, so existing rows are never overwritten. The whole loop is handed to
	 * runInTransaction as one Callable.
	 */
	public static void addParameterList(final Collection<WeatherParameterE> data) throws SQLException {
		if(data != null){
			final Dao<WeatherParameterE, Long> dao = getWeatherPDao();
	        runInTransaction(
	                getHelper(),
	                new Callable<Void>() {
	                    @Override
	                    public Void call() throws Exception {                    	
	                    	for (WeatherParameterE item : data) {
	                			WeatherParameterE existingItem = (WeatherParameterE) findByField(dao, "id_", item.getId_());
	                			if(existingItem == null){
	                			existingItem = item;
	                			dao.create(existingItem);
	                			}
	                		}
	                        return null;
	                    }
	                }
	        );
		}
	}
	
	
	public static List<WeatherParameterE> getAllWeatherParametersList() throws SQLException {
		Dao<WeatherParameterE, Long> warpDao = getWeatherPDao();
		return warpDao.queryForAll();
	}


	
	
	/**
	 * One prepared UPDATE sets lastUpdatedDate on every row whose id_ is in uidList, rather than
	 * writing each row separately.
	 */
	public static void updateLastDate(List<Long> uidList, Date date) throws SQLException {
		Dao<WeatherParameterE, Long> warpDao = getWeatherPDao();
		UpdateBuilder<WeatherParameterE, Long> updateBuilder = warpDao.updateBuilder();
		updateBuilder.updateColumnValue("lastUpdatedDate", date);
		updateBuilder.where().in("id_", uidList);
		warpDao.update(updateBuilder.prepare());
	}

	/**
	 * Matches on the UID column id_, not the row id. queryForFirst returns the first match, or
	 * null when no row has that UID.
	 */
	public static WeatherParameterE getParamByUID(Long uid) throws SQLException {
		Dao<WeatherParameterE, Long> warpDao = getWeatherPDao();
		
		QueryBuilder<WeatherParameterE, Long> builder = warpDao.queryBuilder();
		
        Where<WeatherParameterE, Long> where = builder.where();
        
        where.eq("id_", uid);
        
        PreparedQuery<WeatherParameterE> preparedQuery = builder.prepare();
        
        return warpDao.queryForFirst(preparedQuery);

	}

}

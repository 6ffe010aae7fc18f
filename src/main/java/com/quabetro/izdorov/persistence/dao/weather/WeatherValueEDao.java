/*
 * Stores weather values and reads them back for charts. Values are keyed by their parameter and
 * date. Inserts skip any value whose parameter and date are already stored. Reads are limited to
 * the user id held by HPModel and can be narrowed to a date range. getGraphData turns those reads
 * into one date-sorted series per parameter, in the order of the list it is given.
 */
package com.quabetro.izdorov.persistence.dao.weather;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.chart.DataUtils;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.model.entity.weather.WeatherValueE;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.GenericDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class WeatherValueEDao extends GenericDao {
	
	
	/**
	 * The value DAO is fetched inside the Callable, and a null collection inserts nothing. An item
	 * is created only when findByParameterAndDate finds no stored value for the same parameter UID
	 * and date.
	 */
	public static void addAllValueList(final Collection<WeatherValueE> data) throws SQLException {
	        runInTransaction(
	        		getHelper(),
	                new Callable<Void>() {
	                    @Override
	                    public Void call() throws Exception {
	                    	Dao<WeatherValueE, Long> wValueDao = getWeatherVDao();
	                    	if(data != null){
	                    	for (WeatherValueE item : data) {
	                    		WeatherValueE existingItem = findByParameterAndDate(wValueDao, item.getParameter().getId_(), item.getDate());
	                    		if(existingItem == null){
	                    			existingItem = item;
	                    			wValueDao.create(existingItem);
	                    			}
	                    		}
	                    	}
	                        return null;
	                    }
	                }
	        );
	}
	    
	/**
	 * The parameter UID is first resolved to the stored parameter row. The query then matches on
	 * that row's id, because the "parameter" column holds the row id and not the UID. The lookup
	 * needs two queries, and only the first matching value is returned.
	 */
	public static WeatherValueE findByParameterAndDate(final Dao<WeatherValueE, Long> dao, Long parameterUID, Date date) throws SQLException {
		
		WeatherParameterE parameter = WeatherParameterEDao.getParamByUID(parameterUID);
		
		QueryBuilder<WeatherValueE, Long> builder = dao.queryBuilder();
        Where<WeatherValueE, Long> where = builder.where();
        
        where.eq("parameter", parameter.getId());
        where.and().eq("date", date);
        
        PreparedQuery<WeatherValueE> prepare = builder.prepare();
        return dao.queryForFirst(prepare);
        
    }

	/**
	 * Both bounds are passed through DateUtil.initDate before the query. SQL BETWEEN is inclusive,
	 * so values dated exactly on either converted bound are included.
	 */
	public static List<WeatherValueE> getAllWeatherValues(WeatherParameterE parameter, Date from, Date to) throws SQLException {
		Dao<WeatherValueE, Long> weatherVDao = getWeatherVDao();
		
		QueryBuilder<WeatherValueE, Long> queryBuilder = weatherVDao.queryBuilder();
		Where<WeatherValueE, Long> where = queryBuilder.where();
		
		Date convertedFromDate = DateUtil.initDate(from);
		Date convertedToDate = DateUtil.initDate(to);
		
		where.eq("user", HPModel.getInstance().getUserId());
		where.and().eq("parameter", parameter.getId()).and().between("date", convertedFromDate, convertedToDate);
		
		PreparedQuery<WeatherValueE> preparedQuery = queryBuilder.prepare();
		List<WeatherValueE> prepare = weatherVDao.query(preparedQuery);
		
		return prepare;
	}

	
	/**
	 * Same user and parameter filter as the ranged overload, with no date limit.
	 */
	public static List<WeatherValueE> getAllWeatherValues(WeatherParameterE parameter) throws SQLException {
		Dao<WeatherValueE, Long> weatherVDao = getWeatherVDao();
		
		QueryBuilder<WeatherValueE, Long> queryBuilder = weatherVDao.queryBuilder();
		Where<WeatherValueE, Long> where = queryBuilder.where();
		
		where.eq("user", HPModel.getInstance().getUserId());
		where.and().eq("parameter", parameter.getId());
		
		PreparedQuery<WeatherValueE> preparedQuery = queryBuilder.prepare();
		List<WeatherValueE> prepare = weatherVDao.query(preparedQuery);
		
		return prepare;
	}
	
	
	
	/**
	 * Each parameter adds one inner list at its own index, so graphData.get(i) belongs to
	 * parameterList.get(i). Values are converted to floats and sorted by date.
	 */
	public static List<List<GraphData>> getGraphData(List<WeatherParameterE> parameterList, Date from, Date to) throws SQLException {
		
		List<List<GraphData>> graphData = new ArrayList<List<GraphData>>();
		List<GraphData> itemData = new ArrayList<GraphData>();
		
		for (WeatherParameterE item : parameterList) {
			List<WeatherValueE> list = getAllWeatherValues(item, from, to);
			if(list != null){
				itemData.clear();
				for (WeatherValueE weatherValueItem : list) {
					itemData.add(new GraphData(weatherValueItem.getDate(), weatherValueItem.getValue().floatValue()));
				}
				
				DataUtils.sortByDate(itemData);
			}
			// itemData is reused and cleared for every parameter, so a fresh copy is added;
			// otherwise every inner list would be the same object.
			graphData.add(new ArrayList<GraphData>(itemData));
		}
		
		return graphData;
	}
	
}

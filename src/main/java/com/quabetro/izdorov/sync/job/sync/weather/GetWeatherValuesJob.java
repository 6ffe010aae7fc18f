/*
 * Downloads stored weather values for a set of parameter ids over a date range, saves them through
 * WeatherValueEDao and then records the range end as each parameter's last date. The constructors
 * turn dates into day starts, and a missing bound becomes 1900-01-01 or today plus 90 days.
 * execute() returns 0 on success and uses the same failure codes as the parameter job: 100, 101,
 * 200, 201, 202 and 400.
 */
package com.quabetro.izdorov.sync.job.sync.weather;

import android.util.Log;

import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.weather.WeatherValueConverter;
import com.quabetro.izdorov.model.dto.paramvalue.ParamValueTO;
import com.quabetro.izdorov.model.dto.paramvalue.ParamValuesTO;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParameterValuesTO;
import com.quabetro.izdorov.model.entity.weather.WeatherValueE;
import com.quabetro.izdorov.persistence.dao.weather.WeatherParameterEDao;
import com.quabetro.izdorov.persistence.dao.weather.WeatherValueEDao;
import com.quabetro.izdorov.sync.job.Job;
import com.quabetro.izdorov.utils.DateUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class GetWeatherValuesJob extends Job {

	private Date dateFrom;

	private Date dateTo;

	private List<Long> paramIdList;

	/**
	 * initDate(Date) rebuilds a date from year, month and day, so 14:30 on 7 March 2024 becomes
	 * 00:00 on that day. If any exception is thrown, it is printed and the fields not yet assigned
	 * stay null.
	 */
	public GetWeatherValuesJob(List<Long> paramIdList, Date dateFrom, Date dateTo) {
		try {
			if (null != dateFrom) {
				this.dateFrom = DateUtil.initDate(dateFrom);
			} else {
				// A null start falls back to 1900-01-01.
				this.dateFrom = DateUtil.getMinDate();
			}

			if (null != dateTo) {
				this.dateTo = DateUtil.initDate(dateTo);
			} else {
				// A null end falls back to today plus 90 days.
				this.dateTo = DateUtil.getMaxDate();
			}
			this.paramIdList = paramIdList;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no dates, the request covers 1900-01-01 up to today plus 90 days.
	 */
	public GetWeatherValuesJob(List<Long> paramIdList) {
		this(paramIdList, null, null);
	}

	/**
	 * One date becomes both ends, so the request covers that single day.
	 */
	public GetWeatherValuesJob(List<Long> paramIdList, Date date) {
		this(paramIdList, date, date);
	}

	@Override
	public int execute() {
		try {
			int resultStatus = 0;

			List<ParamValueTO> paramList = new ArrayList<>();
			// A null id list still sends a request, just with an empty parameter list.
			if (paramIdList != null) {
				for (Long paramId : paramIdList) {
					ParamValueTO to = new ParamValueTO();
					// Every parameter gets the same range, wrapped as DateEx.
					to.setFromDate(DateUtil.initDateEx(dateFrom));
					to.setToDate(DateUtil.initDateEx(dateTo));
					to.setId(paramId);
					paramList.add(to);
				}
			}
			ParamValuesTO to = new ParamValuesTO(paramList);
			WeatherParameterValuesTO paramValues = ServerServiceManager.getInstance().getWeatherService().getParameterValues(to);
			List<WeatherValueE> valueEList = WeatherValueConverter.getWeatherValueList(paramValues);
			WeatherValueEDao.addAllValueList(valueEList);
			// This runs only after the values are saved, so a failed save throws before any last
			// date is updated.
			WeatherParameterEDao.updateLastDate(paramIdList, dateTo);
			return resultStatus;
		} catch (ServerConnectionException e) {
			e.printStackTrace();
			return 200;
		} catch (SQLException e) {
			e.printStackTrace();
			return 400;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return 202;
		} catch (JSONException e) {
			e.printStackTrace();
			return 202;
		} catch (IOException e) {
			e.printStackTrace();
			return 201;
		} catch (HttpResponceException e) {
			e.printStackTrace();
			return 202;
		} catch (InternetMissingConnectionException ee) {
			ee.printStackTrace();
			return 101;
		} catch (OfflineModeException eee) {
			Log.i(getClass().getSimpleName(), "Offline mode!!!");
			return 100;
		}
	}

	@Override
	public void notifyUI() {

	}

}

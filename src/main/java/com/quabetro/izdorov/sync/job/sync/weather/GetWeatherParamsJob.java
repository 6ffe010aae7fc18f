/*
 * Fetches the weather parameter list from the server in the language that HPModel reports,
 * converts it to WeatherParameterE entities and saves them through WeatherParameterEDao before
 * running the optional callback. execute() returns 0 on success and maps each failure type to a
 * status code: 100 offline, 101 no internet, 200 server connection, 201 I/O, 202 for JSON, HTTP
 * response or illegal state, and 400 for SQL.
 */
package com.quabetro.izdorov.sync.job.sync.weather;

import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.converters.weather.WeatherParameterConverter;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParametersTO;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.persistence.dao.weather.WeatherParameterEDao;
import com.quabetro.izdorov.sync.job.Job;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class GetWeatherParamsJob extends Job {

	/**
	 * Optional callback run after a successful save; it may be null.
	 */
	private SCallback update;

	public GetWeatherParamsJob(SCallback update) {
		this.update = update;
	}

	@Override
	public int execute() {
		try {

			int resultStatus = 0;

			WeatherParametersTO weatherParameterList = ServerServiceManager.getInstance().getWeatherService().getList(HPModel.getInstance().getLanguage());
			List<WeatherParameterE> entityList = WeatherParameterConverter.getWeatherParameterList(weatherParameterList);
			// Saving happens before the callback, so the callback only sees stored data.
			WeatherParameterEDao.addParameterList(entityList);
			// The callback needs a non-null converted list and is passed null as its argument.
			if (entityList != null && update != null) {
				update.run(null);
			}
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

	/**
	 * Empty, so this job pushes nothing to the UI itself.
	 */
	@Override
	public void notifyUI() {

	}
}

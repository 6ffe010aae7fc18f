/*
 * Fetches weather reference data and weather values from the server. getList sends a GET carrying
 * the interface language and maps the object under "rsWeatherParametersTO". getParameterValues
 * POSTs the requested parameters under "RSParamValuesTO" and maps "RSWeatherParameterValuesTO"
 * when the response has it. Neither method catches anything, so network, HTTP and JSON failures
 * reach the caller as the declared exceptions.
 */
package com.quabetro.izdorov.service.backend;

import com.google.gson.JsonSyntaxException;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.paramvalue.ParamValuesTO;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParameterValuesTO;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParametersTO;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.utils.json.JsonUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherService extends ServerConnectorService {

	/**
	 * Метод предоставляет возможность получить список погодных параметров.
	 * 
	 * @param language
	 *            язык интерфейса.
	 * @return
	 * @throws ServerConnectionException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws HttpResponceException
	 * @throws InternetMissingConnectionException
	 * @throws OfflineModeException
	 * @throws JSONException
	 */
	public WeatherParametersTO getList(String language) throws ServerConnectionException, IllegalStateException,
			IOException, HttpResponceException, InternetMissingConnectionException, OfflineModeException, JSONException {
		HttpResponse response;
		// The language goes to the inherited doGet as an extra argument next to the null parameter
		// map.
		response = doGet(ResourceManager.getStringValue(R.string.url_weather_list), null, language);
		String responce = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(responce);
		// getJSONObject throws JSONException when the key is missing or its value is not an
		// object, so this method fails instead of returning null.
		JSONObject object = jObject.getJSONObject("rsWeatherParametersTO");
		WeatherParametersTO weatherParameterValuesTO = JsonUtil.getBuilder().fromJson(object.toString(),
				WeatherParametersTO.class);
		return weatherParameterValuesTO;
	}

	/**
	 * Метод предоставляет возможность получить значения погодных параметров.
	 * 
	 * @param paramValuesTO
	 *            параметры.
	 * @return
	 * @throws ServerConnectionException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws HttpResponceException
	 * @throws InternetMissingConnectionException
	 * @throws OfflineModeException
	 * @throws JsonSyntaxException
	 * @throws JSONException
	 */
	public WeatherParameterValuesTO getParameterValues(ParamValuesTO paramValuesTO)
			throws ServerConnectionException, IllegalStateException, IOException, HttpResponceException,
			InternetMissingConnectionException, OfflineModeException, JsonSyntaxException, JSONException {
		HttpResponse response;
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Stays null unless the response carries the values object.
		WeatherParameterValuesTO weatherParameterValuesTO = null;
		params.put("RSParamValuesTO", paramValuesTO);
		response = doPost(ResourceManager.getStringValue(R.string.url_weather_parameter_values), params, null);
		String responce = convertStreamToString(response.getEntity().getContent());
		JSONObject jObject = new JSONObject(responce);
		// isNull is true both when the key is absent and when its value is JSON null, so either
		// case returns null instead of throwing, and callers must check for a null result.
		if (!jObject.isNull("RSWeatherParameterValuesTO")) {
			JSONObject object = jObject.getJSONObject("RSWeatherParameterValuesTO");
			// Mapping uses the nullable builder variant, not the plain builder that getList uses.
			weatherParameterValuesTO = JsonUtil.getBuilderNullable().fromJson(object.toString(),
					WeatherParameterValuesTO.class);
		}
		return weatherParameterValuesTO;
	}
}

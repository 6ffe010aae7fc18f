/*
 * Part of the stand-in for the app's backend server (see Backend): the weather parameters, read from
 * catalogue.json in the language asked for, and their values by day. A value is computed from its
 * parameter and day: the parameter's base plus its amplitude times the sine of the day's phase in
 * the parameter's period (days since 1970-01-01 modulo the period), to one decimal. So the same
 * day always gives the same value, and any range of days can be asked for.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class Weather {

	private Weather() {
	}

	/**
	 * GET weather_list?language=xx: {"rsWeatherParametersTO":{parameterList:[{id,description,color}]}}.
	 * POST weather_parameter_values, body {"RSParamValuesTO":{paramValueList:[{id,fromDate,toDate}]}}
	 * (dates yyyy-MM-dd): {"RSWeatherParameterValuesTO":{weatherParameterList:[{id,weatherValueList:
	 * [{d,v}]}]}}, one value per day of each asked range, both ends included; an unknown id is an error.
	 */
	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		String path = request.path;
		if (path.equals("weather_list")) {
			JsonArray parameters = new JsonArray();
			for (JsonElement element : store.catalogue.getAsJsonArray("weatherParameters")) {
				JsonObject parameter = element.getAsJsonObject();
				JsonObject item = new JsonObject();
				item.add("id", parameter.get("id"));
				item.add("description", Catalogue.localized(parameter.get("description"), request.language()));
				item.add("color", parameter.get("color"));
				parameters.add(item);
			}
			JsonObject list = new JsonObject();
			list.add("parameterList", parameters);
			return Backend.Response.wrapped("rsWeatherParametersTO", list);
		} else if (path.equals("weather_parameter_values")) {
			JsonObject asked = request.json().getAsJsonObject("RSParamValuesTO");
			JsonArray answer = new JsonArray();
			for (JsonElement element : Backend.array(asked == null ? null : asked.get("paramValueList"))) {
				JsonObject range = element.getAsJsonObject();
				JsonObject parameter = parameter(store, range.get("id").getAsLong());
				if (parameter == null) {
					return Backend.Response.error(400, "Unknown weather parameter " + range.get("id"));
				}
				JsonArray values = new JsonArray();
				LocalDate to = LocalDate.parse(range.get("toDate").getAsString());
				for (LocalDate day = LocalDate.parse(range.get("fromDate").getAsString()); !day.isAfter(to); day = day.plusDays(1)) {
					JsonObject value = new JsonObject();
					value.addProperty("d", day.toString());
					value.addProperty("v", value(parameter, day));
					values.add(value);
				}
				JsonObject item = new JsonObject();
				item.add("id", range.get("id"));
				item.add("weatherValueList", values);
				answer.add(item);
			}
			JsonObject list = new JsonObject();
			list.add("weatherParameterList", answer);
			return Backend.Response.wrapped("RSWeatherParameterValuesTO", list);
		}
		return null;
	}

	/** The value of the catalogue's weather parameter on that day. */
	static double value(JsonObject parameter, LocalDate day) {
		long period = parameter.get("period").getAsLong();
		double phase = 2 * Math.PI * Math.floorMod(day.toEpochDay(), period) / period;
		double value = parameter.get("base").getAsDouble() + parameter.get("amplitude").getAsDouble() * Math.sin(phase);
		return Math.round(value * 10) / 10.0;
	}

	static JsonObject parameter(Backend.Store store, long id) {
		for (JsonElement element : store.catalogue.getAsJsonArray("weatherParameters")) {
			if (element.getAsJsonObject().get("id").getAsLong() == id) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}
}

/*
 * Part of the stand-in for the app's backend server (see Backend): the user's lab analyses. A
 * test holds the values of one analysis type's parameters (from catalogue.json) on one date; the
 * app stores tests and loads their values back by date range.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

final class Analyses {

	private Analyses() {
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		String path = request.path;
		if (path.equals("analysis_create_or_update_analysis_test")) {
			return createOrUpdate(request.json().getAsJsonObject("wsAnalysisTestTO"), request.user, store);
		} else if (path.equals("analysis_analysis_by_interval")) {
			return byInterval(request, request.user);
		}
		return null;
	}

	/**
	 * POST analysis_create_or_update_analysis_test {"wsAnalysisTestTO":{id?, dateString,
	 * analyseTypeId, analysisInstanceList:[{paramDefId, value, marker?}]}}, booleans maybe as 1/0.
	 * The values of each type replace the test of that type and date, which keeps its id: the app
	 * sends all the values a type has left on the date, without an id, and may put the values of two
	 * types of one date in one test. A type left without values (an empty test is how the app
	 * deletes one) loses its test. A test sent with an id the server handed out replaces that one.
	 * Answers {}.
	 */
	private static Backend.Response createOrUpdate(JsonObject to, Backend.Store.User user, Backend.Store store) {
		String date = day(to, "dateString");
		Long typeId = number(to, "analyseTypeId");
		Long id = number(to, "id");
		Map<Long, JsonObject> parameters = parameters(store);
		if (date == null) {
			return Backend.Response.error(400, "The analysis test has no date");
		} else if (!types(store).contains(typeId)) {
			return Backend.Response.error(404, "No analysis type " + typeId);
		} else if (id != null && !user.analysisTests.containsKey(id)) {
			return Backend.Response.error(404, "No analysis test " + id);
		}
		Map<Long, JsonArray> valuesByType = new LinkedHashMap<Long, JsonArray>();
		valuesByType.put(typeId, new JsonArray());
		for (JsonElement element : Backend.array(to.get("analysisInstanceList"))) {
			JsonObject instance = element.getAsJsonObject();
			Long paramDefId = number(instance, "paramDefId");
			JsonObject parameter = parameters.get(paramDefId);
			String value = Account.text(instance, "value");
			if (parameter == null) {
				return Backend.Response.error(404, "No analysis parameter " + paramDefId);
			} else if (value == null || value.trim().isEmpty()
					|| "QN".equals(Account.text(parameter, "type")) && !numeric(value)) {
				// the app parses the value of a QN parameter as a double
				return Backend.Response.error(400, "The value of analysis parameter " + paramDefId + " is not valid");
			}
			JsonObject stored = new JsonObject();
			stored.addProperty("id", store.newId());
			stored.addProperty("paramDefId", paramDefId);
			stored.addProperty("value", value);
			JsonElement marker = instance.get("marker");
			if (marker != null && !marker.isJsonNull()) {
				stored.addProperty("marker", marker.getAsJsonPrimitive().isNumber() ? marker.getAsInt() != 0
						: marker.getAsBoolean());
			}
			valuesByType.computeIfAbsent(parameter.get("typeId").getAsLong(), type -> new JsonArray()).add(stored);
		}
		if (id != null) {
			user.analysisTests.remove(id);
		}
		user.changed("labAnalysis", date);
		for (Map.Entry<Long, JsonArray> entry : valuesByType.entrySet()) {
			JsonObject old = testOf(user, date, entry.getKey());
			if (old != null) {
				user.analysisTests.remove(old.get("id").getAsLong());
			}
			if (entry.getValue().size() == 0) {
				continue;
			}
			long testId = id != null && entry.getKey().equals(typeId) ? id : old != null ? old.get("id").getAsLong()
					: store.newId();
			JsonObject test = new JsonObject();
			test.addProperty("id", testId);
			test.addProperty("dateString", date);
			test.addProperty("analyseTypeId", entry.getKey());
			test.add("analysisInstanceList", entry.getValue());
			user.analysisTests.put(testId, test);
		}
		return Backend.Response.ok();
	}

	/**
	 * GET analysis_analysis_by_interval?dateFrom=..&dateTo=..&typeId=N, with 0 (or the app's "null")
	 * for every type: {"List":[AnalysisInstanceTO{id, date, paramDefId, value, marker}]}, the values
	 * of the tests dated in the range, with the test's date. There is no groupId: the app reads it as
	 * a reference group of the parameter's (LabAnalysisGroupTO), and without one it takes the
	 * parameter's default group.
	 */
	private static Backend.Response byInterval(Backend.Request request, Backend.Store.User user) {
		LocalDate from = LocalDate.parse(request.query.get("dateFrom"));
		LocalDate to = LocalDate.parse(request.query.get("dateTo"));
		String typeId = request.query.getOrDefault("typeId", "0");
		JsonArray values = new JsonArray();
		for (JsonObject test : user.analysisTests.values()) {
			LocalDate date = LocalDate.parse(test.get("dateString").getAsString());
			boolean ofType = typeId.equals("0") || typeId.equals("null")
					|| typeId.equals(test.get("analyseTypeId").getAsString());
			if (ofType && !date.isBefore(from) && !date.isAfter(to)) {
				for (JsonElement instance : test.getAsJsonArray("analysisInstanceList")) {
					JsonObject value = instance.getAsJsonObject().deepCopy();
					value.addProperty("date", date.toString());
					values.add(value);
				}
			}
		}
		return Backend.Response.wrapped("List", values);
	}

	private static boolean numeric(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The user's test of that type on that date, or null. */
	private static JsonObject testOf(Backend.Store.User user, String date, long typeId) {
		for (JsonObject test : user.analysisTests.values()) {
			if (test.get("dateString").getAsString().equals(date) && test.get("analyseTypeId").getAsLong() == typeId) {
				return test;
			}
		}
		return null;
	}

	private static Set<Long> types(Backend.Store store) {
		Set<Long> ids = new HashSet<Long>();
		for (JsonElement type : store.catalogue.getAsJsonArray("analysisTypes")) {
			ids.add(type.getAsJsonObject().get("id").getAsLong());
		}
		return ids;
	}

	/** The catalogue's analysis parameters by id, each as {typeId: its analysis type's id, type: QN, QL or BN}. */
	private static Map<Long, JsonObject> parameters(Backend.Store store) {
		Map<Long, JsonObject> parameters = new HashMap<Long, JsonObject>();
		for (JsonElement type : store.catalogue.getAsJsonArray("analysisTypes")) {
			for (JsonElement param : Backend.array(type.getAsJsonObject().get("analysisParams"))) {
				JsonObject parameter = new JsonObject();
				parameter.add("typeId", type.getAsJsonObject().get("id"));
				Account.copy(param.getAsJsonObject(), parameter, "type");
				parameters.put(param.getAsJsonObject().get("id").getAsLong(), parameter);
			}
		}
		return parameters;
	}

	/** The date as yyyy-MM-dd, without the time of day that may follow; null when missing. */
	static String day(JsonObject object, String name) {
		String date = Account.text(object, name);
		return date == null ? null : LocalDate.parse(date.substring(0, Math.min(10, date.length()))).toString();
	}

	static Long number(JsonObject object, String name) {
		return object == null || !object.has(name) || object.get(name).isJsonNull() ? null
				: object.get(name).getAsLong();
	}
}

/*
 * Part of the stand-in for the app's backend server (see Backend): the catalogues that a login
 * loads (medicaments, self-measurement parameters and the user's measurement programme, lab
 * analysis types, other-test categories), read from catalogue.json in the language asked for.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Catalogue {

	private Catalogue() {
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		JsonObject catalogue = store.catalogue;
		String language = request.language();
		String path = request.path;
		if (path.equals("medicaments_load_all_metadata")) {
			JsonObject answer = new JsonObject();
			JsonObject metadata = newerThan(request, catalogue, "medicaments", answer);
			answer.add("response", metadata == null ? emptyMedicaments() : localized(metadata, language));
			return Backend.Response.json(answer);
		} else if (path.equals("measurement_load_all_metadata")) {
			JsonArray categories = localized(catalogue.get("measurements"), language).getAsJsonArray();
			return Backend.Response.wrapped("List", Measurements.withOwn(categories, request.user));
		} else if (path.equals("measurement_measurement_program")) {
			JsonObject program = new JsonObject();
			program.addProperty("id", request.user.userId);
			program.add("measurementParamList", program(request.user, catalogue));
			program.add("deviceList", new JsonArray());
			return Backend.Response.wrapped("wsMeasurementProgramTO", program);
		} else if (path.equals("analysis_analysis_type")) {
			return Backend.Response.wrapped("List", localized(catalogue.get("analysisTypes"), language));
		} else if (path.equals("other_tests_metadata")) {
			JsonObject answer = new JsonObject();
			JsonElement categories = newerThan(request, catalogue, "otherTestCategories", answer);
			answer.add("response", categories == null ? new JsonArray() : localized(categories, language));
			return Backend.Response.json(answer);
		}
		return null;
	}

	/**
	 * The part of the catalogue named, when the client's unix_time is older than the catalogue's
	 * version; null when the client has it already. The version goes into the answer's unixtime.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends JsonElement> T newerThan(Backend.Request request, JsonObject catalogue, String name,
			JsonObject answer) {
		long version = catalogue.get("version").getAsLong();
		String clientTime = request.query.get("unix_time");
		answer.addProperty("unixtime", version);
		if (clientTime != null && !clientTime.equals("null") && Long.parseLong(clientTime) >= version) {
			return null;
		}
		return (T) catalogue.get(name);
	}

	private static JsonObject emptyMedicaments() {
		JsonObject empty = new JsonObject();
		empty.add("categories", new JsonArray());
		empty.add("units", new JsonArray());
		empty.add("items", new JsonArray());
		return empty;
	}

	/** The user's measurement programme: the catalogue's default one until the user changes it. */
	static JsonArray program(Backend.Store.User user, JsonObject catalogue) {
		if (user.measurementProgram == null) {
			user.measurementProgram = catalogue.getAsJsonArray("measurementProgram").deepCopy();
		}
		return user.measurementProgram;
	}

	/** A copy in which each {"en": .., "ru": ..} text is the one of the language asked for. */
	static JsonElement localized(JsonElement element, String language) {
		if (element.isJsonArray()) {
			JsonArray copy = new JsonArray();
			for (JsonElement item : element.getAsJsonArray()) {
				copy.add(localized(item, language));
			}
			return copy;
		}
		if (!element.isJsonObject()) {
			return element;
		}
		JsonObject object = element.getAsJsonObject();
		if (object.has("en") && object.get("en").isJsonPrimitive()) {
			return object.has(language) ? object.get(language) : object.get("en");
		}
		JsonObject copy = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			copy.add(entry.getKey(), localized(entry.getValue(), language));
		}
		return copy;
	}
}

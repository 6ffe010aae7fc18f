/*
 * Part of the stand-in for the app's backend server (see Backend): the self-measurements of a user.
 * The values of the parameters in the user's measurement programme and the comments on categories,
 * stored per date and loaded by date range or date list; the categories and parameter definitions
 * the user creates, which the metadata answer lists beside the catalogue's; and the update of the
 * user's whole measurement programme.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Measurements {

	private static final String[] VALUE_FIELDS = { "paramId", "value", "comment", "clientComment", "expertComment" };
	private static final String[] COMMENT_FIELDS = { "categoryId", "comment", "clientComment", "expertComment" };
	private static final String[] PROGRAM_FIELDS = { "id", "order", "target", "value1", "value2" };

	private Measurements() {
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("measurement_add_or_update_param_values")) {
			return addOrUpdate(request.json().getAsJsonObject("WSMeasurementParamValuesTO"), user, store);
		} else if (path.equals("measurement_all_params_values")) {
			LocalDate from = LocalDate.parse(request.query.get("dateFrom"));
			LocalDate to = LocalDate.parse(request.query.get("dateTo"));
			return values(user, date -> !date.isBefore(from) && !date.isAfter(to));
		} else if (path.equals("measurement_all_params_palues_for_dates")) {
			Set<LocalDate> dates = new HashSet<LocalDate>();
			for (String date : request.query.getOrDefault("dates", "").split(",")) {
				if (!date.isEmpty()) {
					dates.add(LocalDate.parse(date));
				}
			}
			return values(user, dates::contains);
		} else if (path.equals("measurement_create_measurement_category")) {
			return createCategory(request.json().getAsJsonObject("WSMeasurementCategoryTO"), user, store);
		} else if (path.equals("measurement_create_measurement_param_definition")) {
			return createParamDef(request.json().getAsJsonObject("WSMeasurementParamDefTO"), user, store);
		} else if (path.equals("measurement_update_measurement_program")) {
			return updateProgram(Backend.array(request.json().get("List")), user, store);
		}
		return null;
	}

	/**
	 * POST measurement_add_or_update_param_values: a value replaces the stored one of its id or of
	 * its parameter and date, or is added with a new id; one with neither a number nor a client
	 * comment (how the app clears a value) removes it. A category comment replaces the one of its
	 * category and date; an empty one removes it. Nothing is stored when one of them lacks a date or
	 * names a parameter outside the user's programme or an unknown category.
	 */
	private static Backend.Response addOrUpdate(JsonObject to, Backend.Store.User user, Backend.Store store) {
		if (to == null) {
			return Backend.Response.error(400, "No WSMeasurementParamValuesTO");
		}
		JsonArray values = Backend.array(to.get("measurementParamList"));
		JsonArray comments = Backend.array(to.get("categoryCommentList"));
		Set<Long> params = programIds(user, store);
		Set<Long> categories = categoryIds(user, store);
		for (JsonElement element : values) {
			Long paramId = number(element.getAsJsonObject(), "paramId");
			if (!params.contains(paramId)) {
				return Backend.Response.error(404, "No parameter " + paramId + " in the measurement programme");
			} else if (day(element.getAsJsonObject()) == null) {
				return Backend.Response.error(400, "A measurement value without a date");
			}
		}
		for (JsonElement element : comments) {
			Long categoryId = number(element.getAsJsonObject(), "categoryId");
			if (!categories.contains(categoryId)) {
				return Backend.Response.error(404, "No measurement category " + categoryId);
			} else if (day(element.getAsJsonObject()) == null) {
				return Backend.Response.error(400, "A category comment without a date");
			}
		}
		for (JsonElement element : values) {
			storeValue(element.getAsJsonObject(), user, store);
			user.changed("measurements", day(element.getAsJsonObject()));
		}
		for (JsonElement element : comments) {
			JsonObject comment = element.getAsJsonObject();
			String key = number(comment, "categoryId") + " " + day(comment);
			user.changed("measurements", day(comment));
			if (blank(comment, "clientComment") && blank(comment, "comment")) {
				user.measurementComments.remove(key);
			} else {
				user.measurementComments.put(key, dated(comment, COMMENT_FIELDS));
			}
		}
		return Backend.Response.ok();
	}

	private static void storeValue(JsonObject value, Backend.Store.User user, Backend.Store store) {
		Long sentId = number(value, "id");
		long paramId = number(value, "paramId");
		String date = day(value);
		Long id = null;
		for (Iterator<JsonObject> it = user.measurementValues.iterator(); it.hasNext();) {
			JsonObject stored = it.next();
			Long storedId = stored.get("id").getAsLong();
			boolean sameId = storedId.equals(sentId);
			if (sameId || stored.get("paramId").getAsLong() == paramId && stored.get("date").getAsString().equals(date)) {
				id = sameId || id == null ? storedId : id;
				it.remove();
			}
		}
		if (!blank(value, "value") || !blank(value, "clientComment")) {
			JsonObject stored = dated(value, VALUE_FIELDS);
			stored.addProperty("id", id != null ? id : store.newId());
			user.measurementValues.add(stored);
		}
	}

	/** The WSMeasurementParamValuesTO of the stored values and comments whose date the predicate accepts. */
	private static Backend.Response values(Backend.Store.User user, Predicate<LocalDate> asked) {
		JsonObject to = new JsonObject();
		to.add("categoryCommentList", onDates(user.measurementComments.values(), asked));
		to.add("measurementParamList", onDates(user.measurementValues, asked));
		return Backend.Response.wrapped("WSMeasurementParamValuesTO", to);
	}

	private static JsonArray onDates(Collection<JsonObject> items, Predicate<LocalDate> asked) {
		JsonArray found = new JsonArray();
		for (JsonObject item : items) {
			if (asked.test(LocalDate.parse(item.get("date").getAsString()))) {
				found.add(item);
			}
		}
		return found;
	}

	/** POST measurement_create_measurement_category {"WSMeasurementCategoryTO":{name}}: answers the new id. */
	private static Backend.Response createCategory(JsonObject to, Backend.Store.User user, Backend.Store store) {
		if (blank(to, "name")) {
			return Backend.Response.error(400, "The measurement category has no name");
		}
		JsonObject category = owned(store.newId(), user);
		Account.copy(to, category, "name");
		user.measurementCategories.put(category.get("id").getAsLong(), category);
		return Backend.Response.id(category.get("id").getAsLong());
	}

	/**
	 * POST measurement_create_measurement_param_definition {"WSMeasurementParamDefTO":{categoryId,
	 * name, unit, calculable}}: the definition belongs to its category, the catalogue's or the
	 * user's, or to none when categoryId is missing (the app's default group). Answers the new id.
	 */
	private static Backend.Response createParamDef(JsonObject to, Backend.Store.User user, Backend.Store store) {
		if (blank(to, "name")) {
			return Backend.Response.error(400, "The measurement parameter has no name");
		}
		Long categoryId = number(to, "categoryId");
		if (categoryId != null && !categoryIds(user, store).contains(categoryId)) {
			return Backend.Response.error(404, "No measurement category " + categoryId);
		}
		JsonObject paramDef = owned(store.newId(), user);
		paramDef.addProperty("calculable", false);
		Account.copy(to, paramDef, "categoryId", "name", "unit", "comment", "calculable");
		user.measurementParamDefs.put(paramDef.get("id").getAsLong(), paramDef);
		return Backend.Response.id(paramDef.get("id").getAsLong());
	}

	/**
	 * POST measurement_update_measurement_program {"List":[MeasurementParamTO]}, the user's whole
	 * programme. An entry whose paramDefTO has no id is one the user removed: it goes, and so do its
	 * values. Another keeps what the programme had under its id (such as the target range, which
	 * the app does not send) with what came; one without an id gets a new one. Answers
	 * {"HashMap":{"<paramDefId>": newId}} for those, which is how the app learns their ids.
	 */
	private static Backend.Response updateProgram(JsonArray sent, Backend.Store.User user, Backend.Store store) {
		Set<Long> paramDefs = paramDefIds(user, store);
		for (JsonElement entry : sent) {
			Long paramDefId = number(entry.getAsJsonObject().getAsJsonObject("paramDefTO"), "id");
			if (paramDefId != null && !paramDefs.contains(paramDefId)) {
				return Backend.Response.error(404, "No measurement parameter definition " + paramDefId);
			}
		}
		Map<Long, JsonObject> before = new HashMap<Long, JsonObject>();
		for (JsonElement entry : Catalogue.program(user, store.catalogue)) {
			before.put(entry.getAsJsonObject().get("id").getAsLong(), entry.getAsJsonObject());
		}
		JsonArray program = new JsonArray();
		JsonObject newIds = new JsonObject();
		Set<Long> kept = new HashSet<Long>();
		for (JsonElement element : sent) {
			JsonObject entry = element.getAsJsonObject();
			Long paramDefId = number(entry.getAsJsonObject("paramDefTO"), "id");
			if (paramDefId == null) {
				continue;
			}
			Long id = number(entry, "id");
			JsonObject param = id != null && before.containsKey(id) ? before.get(id).deepCopy() : new JsonObject();
			Account.copy(entry, param, PROGRAM_FIELDS);
			if (id == null) {
				id = store.newId();
				param.addProperty("id", id);
				newIds.addProperty(String.valueOf(paramDefId), id);
			}
			JsonObject paramDef = new JsonObject();
			paramDef.addProperty("id", paramDefId);
			param.add("paramDefTO", paramDef);
			program.add(param);
			kept.add(id);
		}
		user.measurementProgram = program;
		user.measurementValues.removeIf(value -> !kept.contains(value.get("paramId").getAsLong()));
		return Backend.Response.wrapped("HashMap", newIds);
	}

	/**
	 * The catalogue's categories as measurement_load_all_metadata gives them, with the user's own
	 * parameter definitions added to their categories, then the user's own categories, then, without
	 * an id, the group of the user's definitions that have no category. The app drops the rows
	 * that this list lacks.
	 */
	static JsonArray withOwn(JsonArray categories, Backend.Store.User user) {
		for (JsonObject own : user.measurementCategories.values()) {
			JsonObject category = own.deepCopy();
			category.add("paramDefList", new JsonArray());
			categories.add(category);
		}
		JsonObject general = new JsonObject();
		general.add("paramDefList", new JsonArray());
		for (JsonObject paramDef : user.measurementParamDefs.values()) {
			JsonObject category = general;
			for (JsonElement element : categories) {
				if (number(element.getAsJsonObject(), "id").equals(number(paramDef, "categoryId"))) {
					category = element.getAsJsonObject();
				}
			}
			category.getAsJsonArray("paramDefList").add(paramDef);
		}
		if (general.getAsJsonArray("paramDefList").size() > 0) {
			categories.add(general);
		}
		return categories;
	}

	private static Set<Long> programIds(Backend.Store.User user, Backend.Store store) {
		Set<Long> ids = new HashSet<Long>();
		for (JsonElement entry : Catalogue.program(user, store.catalogue)) {
			ids.add(entry.getAsJsonObject().get("id").getAsLong());
		}
		return ids;
	}

	private static Set<Long> categoryIds(Backend.Store.User user, Backend.Store store) {
		Set<Long> ids = new HashSet<Long>(user.measurementCategories.keySet());
		for (JsonElement category : store.catalogue.getAsJsonArray("measurements")) {
			ids.add(category.getAsJsonObject().get("id").getAsLong());
		}
		return ids;
	}

	private static Set<Long> paramDefIds(Backend.Store.User user, Backend.Store store) {
		Set<Long> ids = new HashSet<Long>(user.measurementParamDefs.keySet());
		for (JsonElement category : store.catalogue.getAsJsonArray("measurements")) {
			for (JsonElement paramDef : category.getAsJsonObject().getAsJsonArray("paramDefList")) {
				ids.add(paramDef.getAsJsonObject().get("id").getAsLong());
			}
		}
		return ids;
	}

	/** A new category or parameter definition of the user's own: its id, and the user as owner. */
	private static JsonObject owned(long id, Backend.Store.User user) {
		JsonObject privacy = new JsonObject();
		privacy.addProperty("ownerId", user.userId);
		privacy.addProperty("privacyLevel", "PR");
		JsonObject owned = new JsonObject();
		owned.addProperty("id", id);
		owned.add("privacyConfiguration", privacy);
		return owned;
	}

	/** The named fields that are present, with the date as yyyy-MM-dd. */
	private static JsonObject dated(JsonObject from, String... names) {
		JsonObject item = new JsonObject();
		Account.copy(from, item, names);
		item.addProperty("date", day(from));
		return item;
	}

	/** The date as yyyy-MM-dd, without the time of day that may follow; null when missing. */
	private static String day(JsonObject object) {
		String date = Account.text(object, "date");
		return date == null ? null : LocalDate.parse(date.substring(0, Math.min(10, date.length()))).toString();
	}

	private static Long number(JsonObject object, String name) {
		return object == null || !object.has(name) || object.get(name).isJsonNull() ? null
				: object.get(name).getAsLong();
	}

	private static boolean blank(JsonObject object, String name) {
		String text = Account.text(object, name);
		return text == null || text.trim().isEmpty();
	}
}

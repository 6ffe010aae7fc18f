/*
 * Part of the stand-in for the app's backend server (see Backend): the action catalogue (categories
 * with their sub-categories, parameters and actions, from catalogue.json, with the actions a user
 * creates) and the user's action programme: actions on a schedule, expanded into dates as
 * Medicaments does, with what the user recorded on each date (done or not, comments, parameter
 * values) or the date's removal.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

final class Actions {

	private static final String[] SCHEDULE_FIELDS = { "scheduleType", "weekDays", "executionInterval", "startDate",
			"terminationDate" };
	private static final String[] RECORDED_FIELDS = { "executed", "clientComment", "expertComment", "parameterList" };

	private Actions() {
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("action_all_metadata")) {
			return Backend.Response.wrapped("List", metadata(request.language(), user, store));
		} else if (path.equals("action_create_metadata")) {
			return createAction(request.json().getAsJsonObject("RSMetaItemTO"), user, store);
		} else if (path.equals("action_create_or_update_client_health_program_item")) {
			return createOrUpdate(request.json().getAsJsonObject("WSClientActionItemTO"), user, store);
		} else if (path.equals("action_change_health_program_items")) {
			return change(Backend.array(request.json().getAsJsonObject("WSClientActionItemTO").get("actionItemList")),
					user);
		} else if (path.equals("action_load_health_program")) {
			return program(user, LocalDate.parse(request.query.get("dateFrom")),
					LocalDate.parse(request.query.get("dateTo")));
		}
		return null;
	}

	/** The catalogue's categories in the language asked for, each of the user's actions in its category or group. */
	private static JsonArray metadata(String language, Backend.Store.User user, Backend.Store store) {
		JsonArray categories = Catalogue.localized(store.catalogue.get("actions"), language).getAsJsonArray();
		for (JsonObject action : user.actions.values()) {
			JsonObject category = byId(categories, Analyses.number(action, "categoryId"));
			Long groupId = Analyses.number(action, "groupId");
			JsonObject owner = groupId == null ? category : byId(category.get("categoryList"), groupId);
			owner.getAsJsonArray("itemList").add(action);
		}
		return categories;
	}

	/**
	 * POST action_create_metadata {"RSMetaItemTO":{name,categoryId,groupId}}, groupId being the
	 * sub-category of an action in one: answers the new action's id.
	 */
	private static Backend.Response createAction(JsonObject to, Backend.Store.User user, Backend.Store store) {
		JsonObject category = byId(store.catalogue.get("actions"), Analyses.number(to, "categoryId"));
		Long groupId = Analyses.number(to, "groupId");
		if (Account.text(to, "name") == null || category == null
				|| groupId != null && byId(category.get("categoryList"), groupId) == null) {
			return Backend.Response.error(400, "An action needs a name and a known category");
		}
		long id = store.newId();
		JsonObject action = new JsonObject();
		action.addProperty("id", id);
		action.addProperty("ownerId", user.userId);
		action.addProperty("showForAll", false);
		Account.copy(to, action, "name", "categoryId", "groupId");
		action.addProperty("active", true);
		user.actions.put(id, action);
		return Backend.Response.id(id);
	}

	/**
	 * POST action_create_or_update_client_health_program_item {"WSClientActionItemTO":{scheduleTO,
	 * actionItemId}} (booleans as 1/0): a new schedule of that action, or the schedule whose id the
	 * scheduleTO has, changed. Without a scheduleTO, {scheduleId, date, ...} records that date as the
	 * change endpoint does. Answers the schedule id.
	 */
	private static Backend.Response createOrUpdate(JsonObject to, Backend.Store.User user, Backend.Store store) {
		JsonObject scheduleTO = to.getAsJsonObject("scheduleTO");
		if (scheduleTO == null) {
			JsonArray items = new JsonArray();
			items.add(to);
			Backend.Response response = change(items, user);
			return response.status != 200 ? response : Backend.Response.id(to.get("scheduleId").getAsLong());
		}
		Long id = Analyses.number(scheduleTO, "id");
		JsonObject item = id == null ? null : user.actionProgram.get(id);
		Long actionId = Analyses.number(to, "actionItemId");
		if (id != null && item == null) {
			return Backend.Response.error(404, "No action schedule " + id);
		} else if (actionId == null ? item == null
				: !user.actions.containsKey(actionId) && !hasItem(store.catalogue.get("actions"), actionId)) {
			return Backend.Response.error(404, "No action " + actionId);
		} else if (Account.text(scheduleTO, "startDate") == null) {
			return Backend.Response.error(400, "The schedule has no start date");
		}
		if (item == null) {
			id = store.newId();
			item = new JsonObject();
			item.addProperty("order", user.actionProgram.size());
			item.add("recorded", new JsonObject());
			user.actionProgram.put(id, item);
		} else {
			Medicaments.dates(item).forEach(date -> user.changed("actions", date.toString()));
		}
		JsonObject schedule = new JsonObject();
		schedule.addProperty("id", id);
		Account.copy(scheduleTO, schedule, SCHEDULE_FIELDS);
		item.add("schedule", schedule);
		Account.copy(to, item, "actionItemId");
		Medicaments.dates(item).forEach(date -> user.changed("actions", date.toString()));
		return Backend.Response.id(id);
	}

	/**
	 * POST action_change_health_program_items {"WSClientActionItemTO":{actionItemList:[{scheduleId,
	 * date, executed, clientComment, expertComment, parameterList:[{parameterId, value}]}, or
	 * {scheduleId, date, deleteFlag}]}} (booleans as 1/0): each item replaces what was recorded on
	 * its schedule's date; deleteFlag takes the date out of the programme.
	 */
	private static Backend.Response change(JsonArray items, Backend.Store.User user) {
		for (JsonElement item : items) {
			Long scheduleId = Analyses.number(item.getAsJsonObject(), "scheduleId");
			if (!user.actionProgram.containsKey(scheduleId)) {
				return Backend.Response.error(404, "No action schedule " + scheduleId);
			}
		}
		for (JsonElement element : items) {
			JsonObject item = element.getAsJsonObject();
			JsonObject recorded = new JsonObject();
			Account.copy(item, recorded, RECORDED_FIELDS);
			recorded.addProperty("executed", flag(item, "executed"));
			recorded.addProperty("deleteFlag", flag(item, "deleteFlag"));
			String date = item.get("date").getAsString();
			user.actionProgram.get(item.get("scheduleId").getAsLong()).getAsJsonObject("recorded").add(date, recorded);
			user.changed("actions", date);
		}
		return Backend.Response.ok();
	}

	/**
	 * GET action_load_health_program?dateFrom=D&dateTo=D: {"WSClientActionItemsTO":{actionItemList,
	 * scheduleList}}, an item for each date of each schedule in the range that was not removed, with
	 * the schedules that have any.
	 */
	private static Backend.Response program(Backend.Store.User user, LocalDate from, LocalDate to) {
		JsonArray items = new JsonArray();
		JsonArray schedules = new JsonArray();
		for (Map.Entry<Long, JsonObject> entry : user.actionProgram.entrySet()) {
			int before = items.size();
			for (LocalDate date : Medicaments.dates(entry.getValue())) {
				JsonObject recorded = entry.getValue().getAsJsonObject("recorded").getAsJsonObject(date.toString());
				boolean removed = recorded != null && recorded.get("deleteFlag").getAsBoolean();
				if (!date.isBefore(from) && !date.isAfter(to) && !removed) {
					items.add(item(entry.getKey(), entry.getValue(), date, recorded));
				}
			}
			if (items.size() > before) {
				schedules.add(entry.getValue().get("schedule"));
			}
		}
		JsonObject program = new JsonObject();
		program.add("actionItemList", items);
		program.add("scheduleList", schedules);
		return Backend.Response.wrapped("WSClientActionItemsTO", program);
	}

	/** A ClientActionItemTO of a schedule's date, with what was recorded on it, if anything. */
	private static JsonObject item(long scheduleId, JsonObject entry, LocalDate date, JsonObject recorded) {
		JsonObject item = new JsonObject();
		// stable for a schedule and date, as Medicaments' items
		item.addProperty("id", scheduleId * 100000 + date.toEpochDay());
		item.addProperty("date", date.toString());
		item.addProperty("scheduleId", scheduleId);
		Account.copy(entry, item, "actionItemId", "order");
		item.addProperty("executed", false);
		item.add("parameterList", new JsonArray());
		Account.copy(recorded, item, RECORDED_FIELDS);
		item.addProperty("reflectionType", "CLIENT");
		item.addProperty("deleteFlag", false);
		return item;
	}

	/** Whether a catalogue category, or one of its sub-categories, has the item of that id. */
	static boolean hasItem(JsonElement categories, Long id) {
		for (JsonElement category : Backend.array(categories)) {
			JsonObject object = category.getAsJsonObject();
			if (byId(object.get("itemList"), id) != null || hasItem(object.get("categoryList"), id)) {
				return true;
			}
		}
		return false;
	}

	/** The object of that id in a JSON array of objects, or null. */
	static JsonObject byId(JsonElement list, Long id) {
		for (JsonElement element : Backend.array(list)) {
			if (id != null && element.getAsJsonObject().get("id").getAsLong() == id) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** A boolean the app sends as true/false or, rewritten, as 1/0; false when missing. */
	static boolean flag(JsonObject object, String name) {
		JsonElement value = object.get(name);
		if (value == null || value.isJsonNull()) {
			return false;
		}
		return value.getAsJsonPrimitive().isNumber() ? value.getAsInt() != 0 : value.getAsBoolean();
	}
}

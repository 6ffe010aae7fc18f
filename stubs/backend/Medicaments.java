/*
 * Part of the stand-in for the app's backend server (see Backend): the medicaments a user creates,
 * a single medicament by id, the user's medication programme (items on a schedule, their doses
 * and the changes made to the doses of a date) loaded by date range or date list, and the shop's
 * product check and product info from catalogue.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Medicaments {

	private static final String METADATA_ITEM = "medicaments_load_metadata_item/";
	private static final String[] SCHEDULE_FIELDS = { "scheduleType", "weekDays", "executionInterval", "startDate",
			"terminationDate" };
	private static final String[] DOSE_FIELDS = { "order", "amount", "dayTime", "takeType", "executed",
			"clientComment", "expertComment", "unitId" };
	private static final String[] CHANGE_FIELDS = { "amount", "executed", "takeType", "clientComment",
			"expertComment", "unitId", "deleteFlag" };

	private Medicaments() {
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("medicaments_create_metadata")) {
			return createMedicament(request.json().getAsJsonObject("RSMetaItemTO"), user, store);
		} else if (path.startsWith(METADATA_ITEM)) {
			long id = Long.parseLong(path.substring(METADATA_ITEM.length()));
			return Backend.Response.wrapped("response", medicament(id, request.language(), user, store));
		} else if (path.equals("medicaments_create_or_update_client_health_program_item")) {
			return createItem(request.json().getAsJsonObject("WSClientMedicationsItemTO"), user, store);
		} else if (path.equals("medicaments_change_health_program_items")) {
			return change(request.json().getAsJsonObject("WSClientMedicationsItemTO"), user);
		} else if (path.equals("medicaments_load_health_program")) {
			LocalDate from = LocalDate.parse(request.query.get("dateFrom"));
			LocalDate to = LocalDate.parse(request.query.get("dateTo"));
			return program(user, date -> !date.isBefore(from) && !date.isAfter(to));
		} else if (path.equals("medicaments_health_program_for_dates")) {
			Set<LocalDate> dates = new HashSet<LocalDate>();
			for (JsonElement date : Backend.array(request.json().getAsJsonObject("RSDates").get("dateList"))) {
				dates.add(LocalDate.parse(date.getAsString()));
			}
			return program(user, dates::contains);
		} else if (path.equals("shop/check_product")) {
			return checkProducts(request, store);
		} else if (path.equals("shop/product_info")) {
			String id = request.query.get("id");
			JsonObject shop = store.catalogue.getAsJsonObject("shop");
			return id != null && shop.has(id) ? Backend.Response.json(shop.get(id))
					: Backend.Response.error(404, "No shop product " + id);
		}
		return null;
	}

	/** POST medicaments_create_metadata {"RSMetaItemTO":{name,categoryId,unitId}}: answers the new id. */
	private static Backend.Response createMedicament(JsonObject to, Backend.Store.User user, Backend.Store store) {
		long id = store.newId();
		JsonObject medicament = new JsonObject();
		medicament.addProperty("id", id);
		medicament.addProperty("ownerId", user.userId);
		Account.copy(to, medicament, "name", "categoryId", "unitId");
		medicament.addProperty("showForAll", false);
		medicament.addProperty("active", true);
		medicament.add("manufactureName", JsonNull.INSTANCE);
		user.medicaments.put(id, medicament);
		return Backend.Response.id(id);
	}

	/** The catalogue's medicament of that id, in the language asked for, or one of the user's; none if unknown. */
	static JsonArray medicament(long id, String language, Backend.Store.User user, Backend.Store store) {
		JsonArray found = new JsonArray();
		for (JsonElement item : catalogueItems(store)) {
			if (item.getAsJsonObject().get("id").getAsLong() == id) {
				found.add(Catalogue.localized(item, language));
			}
		}
		if (found.size() == 0 && user.medicaments.containsKey(id)) {
			found.add(user.medicaments.get(id));
		}
		return found;
	}

	/**
	 * POST medicaments_create_or_update_client_health_program_item: a new programme item with its
	 * schedule, product, unit, language and dose templates. Answers the new schedule id.
	 */
	private static Backend.Response createItem(JsonObject to, Backend.Store.User user, Backend.Store store) {
		JsonObject scheduleTO = to.getAsJsonObject("scheduleTO");
		if (Account.text(scheduleTO, "startDate") == null && Account.text(to, "date") == null) {
			return Backend.Response.error(400, "The item has neither a start date nor a date");
		}
		long scheduleId = store.newId();
		JsonObject schedule = new JsonObject();
		schedule.addProperty("id", scheduleId);
		Account.copy(scheduleTO, schedule, SCHEDULE_FIELDS);
		JsonObject item = new JsonObject();
		item.add("schedule", schedule);
		Account.copy(to, item, "date", "productId", "unitId", "language");
		JsonArray doses = new JsonArray();
		for (JsonElement dose : Backend.array(to.get("clientMedicationItemList"))) {
			doses.add(values(dose.getAsJsonObject(), DOSE_FIELDS));
		}
		item.add("doses", doses);
		item.add("changes", new JsonObject());
		user.medicationProgram.put(scheduleId, item);
		dates(item).forEach(date -> user.changed("medications", date.toString()));
		return Backend.Response.id(scheduleId);
	}

	/**
	 * POST medicaments_change_health_program_items: each item's values go to the dose of its
	 * schedule, date and day time (a dose the templates lack is added on that date); deleteFlag
	 * removes the dose from that date.
	 */
	private static Backend.Response change(JsonObject to, Backend.Store.User user) {
		JsonArray changes = Backend.array(to.get("medicationItemList"));
		for (JsonElement change : changes) {
			long scheduleId = change.getAsJsonObject().get("scheduleId").getAsLong();
			if (!user.medicationProgram.containsKey(scheduleId)) {
				return Backend.Response.error(404, "No medication schedule " + scheduleId);
			}
		}
		for (JsonElement element : changes) {
			JsonObject change = element.getAsJsonObject();
			JsonObject item = user.medicationProgram.get(change.get("scheduleId").getAsLong());
			JsonObject ofDate = member(item.getAsJsonObject("changes"), change.get("date").getAsString());
			overlay(member(ofDate, change.get("dayTime").getAsString()), values(change, CHANGE_FIELDS));
			user.changed("medications", change.get("date").getAsString());
		}
		return Backend.Response.ok();
	}

	/**
	 * The WSClientMedicationsItemsTO of every programme item's date that the predicate accepts and
	 * that has doses left, with the schedules of the items that have any.
	 */
	private static Backend.Response program(Backend.Store.User user, Predicate<LocalDate> asked) {
		JsonArray elements = new JsonArray();
		JsonArray schedules = new JsonArray();
		for (Map.Entry<Long, JsonObject> entry : user.medicationProgram.entrySet()) {
			int before = elements.size();
			for (LocalDate date : dates(entry.getValue())) {
				JsonObject element = asked.test(date) ? element(entry.getKey(), entry.getValue(), date) : null;
				if (element != null) {
					elements.add(element);
				}
			}
			if (elements.size() > before) {
				schedules.add(entry.getValue().get("schedule"));
			}
		}
		JsonObject to = new JsonObject();
		to.add("medicationsItemList", elements);
		to.add("scheduleList", schedules);
		return Backend.Response.wrapped("WSClientMedicationsItemsTO", to);
	}

	/** An item on one of its dates: the dose templates with that date's changes; null when no dose is left. */
	static JsonObject element(long scheduleId, JsonObject item, LocalDate date) {
		String day = date.toString();
		Map<String, JsonObject> doses = new LinkedHashMap<String, JsonObject>();
		for (JsonElement template : item.getAsJsonArray("doses")) {
			String dayTime = Account.text(template.getAsJsonObject(), "dayTime");
			doses.put(dayTime, overlay(newDose(dayTime), template.getAsJsonObject()));
		}
		JsonElement changes = item.getAsJsonObject("changes").get(day);
		if (changes != null) {
			for (Map.Entry<String, JsonElement> change : changes.getAsJsonObject().entrySet()) {
				if (!doses.containsKey(change.getKey())) {
					doses.put(change.getKey(), newDose(change.getKey()));
				}
				overlay(doses.get(change.getKey()), change.getValue().getAsJsonObject());
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject dose : doses.values()) {
			if (dose.get("deleteFlag").getAsBoolean()) {
				continue;
			}
			dose.addProperty("scheduleId", scheduleId);
			dose.addProperty("date", day);
			if (!dose.has("unitId")) {
				Account.copy(item, dose, "unitId");
			}
			dose.addProperty("reflectionType", "CLIENT");
			list.add(dose);
		}
		if (list.size() == 0) {
			return null;
		}
		JsonObject element = new JsonObject();
		// stable for a schedule and date
		element.addProperty("id", scheduleId * 100000 + date.toEpochDay());
		element.addProperty("date", day);
		element.addProperty("scheduleId", scheduleId);
		Account.copy(item, element, "productId", "unitId", "language");
		element.addProperty("deleteFlag", false);
		element.add("clientMedicationItemList", list);
		return element;
	}

	private static JsonObject newDose(String dayTime) {
		JsonObject dose = new JsonObject();
		dose.addProperty("order", 0);
		dose.addProperty("dayTime", dayTime);
		dose.addProperty("executed", false);
		dose.addProperty("deleteFlag", false);
		return dose;
	}

	/**
	 * The dates of an item's doses: the start date (or the item's date) alone when the schedule has
	 * no type or no end; else every n-th day (DAILY) or each of the week days (WEEKLY) up to the end.
	 */
	static List<LocalDate> dates(JsonObject item) {
		JsonObject schedule = item.getAsJsonObject("schedule");
		String type = Account.text(schedule, "scheduleType");
		String start = Account.text(schedule, "startDate");
		String end = Account.text(schedule, "terminationDate");
		List<LocalDate> dates = new ArrayList<LocalDate>();
		LocalDate first = LocalDate.parse(start != null ? start : Account.text(item, "date"));
		if (type == null || end == null) {
			dates.add(first);
			return dates;
		}
		LocalDate last = LocalDate.parse(end);
		boolean daily = type.equals("DAILY");
		JsonElement interval = schedule.get("executionInterval");
		int step = daily && interval != null ? Math.max(1, interval.getAsInt()) : 1;
		Set<String> weekDays = new HashSet<String>();
		for (JsonElement day : Backend.array(schedule.get("weekDays"))) {
			weekDays.add(day.getAsString());
		}
		for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(step)) {
			if (daily || weekDays.contains(date.getDayOfWeek().name().substring(0, 3))) {
				dates.add(date);
			}
		}
		return dates;
	}

	/** GET shop/check_product?ids[]=5&ids[]=9: each asked shop id that a catalogue medicament has, with its id. */
	private static Backend.Response checkProducts(Backend.Request request, Backend.Store store) {
		Set<String> asked = new HashSet<String>();
		String query = request.exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("ids[]")) {
				asked.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		JsonObject found = new JsonObject();
		for (JsonElement element : catalogueItems(store)) {
			String shopId = Account.text(element.getAsJsonObject(), "shopId");
			if (shopId != null && asked.contains(shopId)) {
				found.add(shopId, element.getAsJsonObject().get("id"));
			}
		}
		return Backend.Response.json(found);
	}

	private static JsonArray catalogueItems(Backend.Store store) {
		return store.catalogue.getAsJsonObject("medicaments").getAsJsonArray("items");
	}

	/** The named values that are present, with executed and deleteFlag as booleans even when sent as 1/0. */
	private static JsonObject values(JsonObject from, String... names) {
		JsonObject values = new JsonObject();
		Account.copy(from, values, names);
		for (String flag : new String[] { "executed", "deleteFlag" }) {
			if (values.has(flag) && values.get(flag).getAsJsonPrimitive().isNumber()) {
				values.addProperty(flag, values.get(flag).getAsInt() != 0);
			}
		}
		return values;
	}

	private static JsonObject overlay(JsonObject to, JsonObject from) {
		for (Map.Entry<String, JsonElement> value : from.entrySet()) {
			to.add(value.getKey(), value.getValue());
		}
		return to;
	}

	/** The object under that name, added empty when missing. */
	private static JsonObject member(JsonObject parent, String name) {
		if (!parent.has(name)) {
			parent.add(name, new JsonObject());
		}
		return parent.getAsJsonObject(name);
	}
}

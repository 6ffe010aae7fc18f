/*
 * Part of the stand-in for the app's backend server (see Backend): the reminders of a day, as the
 * programme for today and the reminder job show them. They are built from the user's medication
 * programme, expanded by Medicaments: a section of the medicaments to take that day, grouped by
 * time of day; and a section of the recommendations of that day the user has not yet carried out.
 * The date marks say when a device was last sent its reminders: the all-day load then
 * answers that day's reminders again only once its doses or recommendations change.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

final class Reminders {

	/** The section types the app shows as medicaments and as recommendations (1 actions, 3 nutrition). */
	private static final int MEDICAMENTS = 2;
	private static final int RECOMMENDATIONS = 4;
	/** The app's words (strings morning, noon, evening, any_time) for the times of day, in its order. */
	private static final JsonObject DAY_TIMES = JsonParser.parseString("{"
			+ "\"M\":{\"en\":\"Morning\",\"ru\":\"Утро\"},"
			+ "\"N\":{\"en\":\"Afternoon\",\"ru\":\"День\"},"
			+ "\"E\":{\"en\":\"Evening\",\"ru\":\"Вечер\"},"
			+ "\"U\":{\"en\":\"Any time\",\"ru\":\"В любое время\"}}").getAsJsonObject();
	/** The app's words (strings before, during, after, any) for the take types of a dose. */
	private static final JsonObject TAKE_TYPES = JsonParser.parseString("{"
			+ "\"B\":{\"en\":\"Before meal\",\"ru\":\"До еды\"},"
			+ "\"D\":{\"en\":\"During meal\",\"ru\":\"Во время еды\"},"
			+ "\"A\":{\"en\":\"After meal\",\"ru\":\"После еды\"},"
			+ "\"N\":{\"en\":\"Any time\",\"ru\":\"В любое время\"}}").getAsJsonObject();

	private Reminders() {
	}

	/**
	 * GET reminders_load_one_day_reminders?date=D&language=xx: the day's reminders. GET
	 * reminders_load_all_day_reminders?date=D&device=T&language=xx: the same, or none when device T
	 * was sent them on that day and they have not changed since (a change in the second of the mark
	 * counts as sent, as the app marks right after the load). POST reminders_update_date_marks?device=T&
	 * recommendationsSent=true|false&timeMoment=S, body {}: device T was sent its reminders at S
	 * (Unix seconds); answers {}.
	 */
	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("reminders_load_one_day_reminders")) {
			LocalDate date = LocalDate.parse(request.query.get("date"));
			return day(date, sections(date, request.language(), user, store));
		} else if (path.equals("reminders_load_all_day_reminders")) {
			LocalDate date = LocalDate.parse(request.query.get("date"));
			Long sent = user.remindersSent.get(request.query.get("device"));
			boolean sentAlready = sent != null && date.equals(dateOf(sent));
			for (String area : new String[] { "medications", "recommendations" }) {
				Long changed = user.changes.getOrDefault(area, new TreeMap<String, Long>()).get(date.toString());
				sentAlready = sentAlready && (changed == null || changed <= sent);
			}
			return day(date, sentAlready ? new JsonArray() : sections(date, request.language(), user, store));
		} else if (path.equals("reminders_update_date_marks")) {
			String recommendationsSent = request.query.get("recommendationsSent");
			if (!"true".equals(recommendationsSent) && !"false".equals(recommendationsSent)) {
				return Backend.Response.error(400, "recommendationsSent must be true or false");
			}
			user.remindersSent.put(request.query.get("device"), Long.parseLong(request.query.get("timeMoment")));
			return Backend.Response.ok();
		}
		return null;
	}

	/** {"wsRemindersDayTO":{date, reminderList:[RemindersSectionTO]}}. */
	private static Backend.Response day(LocalDate date, JsonArray sections) {
		JsonObject day = new JsonObject();
		day.addProperty("date", date.toString());
		day.add("reminderList", sections);
		return Backend.Response.wrapped("wsRemindersDayTO", day);
	}

	/** The sections of a date: its medicaments, then its recommendations, each only when it has any. */
	private static JsonArray sections(LocalDate date, String language, Backend.Store.User user, Backend.Store store) {
		JsonArray sections = medicaments(date, language, user, store);
		JsonArray items = new JsonArray();
		for (JsonObject recommendation : user.recommendations.values()) {
			if (recommendation.get("recommendationDate").getAsString().equals(date.toString())
					&& !recommendation.get("executed").getAsBoolean()) {
				JsonObject item = new JsonObject();
				item.add("name", recommendation.get("recommendationName"));
				items.add(item);
			}
		}
		if (items.size() > 0) {
			JsonObject subSection = new JsonObject();
			subSection.add("itemList", items);
			JsonArray subSections = new JsonArray();
			subSections.add(subSection);
			JsonObject section = new JsonObject();
			section.addProperty("type", RECOMMENDATIONS);
			section.addProperty("visibility", true);
			section.add("reminderSubSectionList", subSections);
			sections.add(section);
		}
		return sections;
	}

	/**
	 * The medicaments section of a date, in a list, or an empty list when no dose is left that day:
	 * {type: 2, visibility: true, reminderSubSectionList:[{category: the time of day, itemList:[{name:
	 * the medicament's, description: the amount, unit and take type}]}]}, a sub-section per time of
	 * day that has doses (the app reads the first one and each item list without checking them).
	 */
	private static JsonArray medicaments(LocalDate date, String language, Backend.Store.User user,
			Backend.Store store) {
		Map<String, JsonArray> byDayTime = new LinkedHashMap<String, JsonArray>();
		for (String dayTime : DAY_TIMES.keySet()) {
			byDayTime.put(dayTime, new JsonArray());
		}
		for (Map.Entry<Long, JsonObject> entry : user.medicationProgram.entrySet()) {
			JsonObject element = Medicaments.dates(entry.getValue()).contains(date)
					? Medicaments.element(entry.getKey(), entry.getValue(), date) : null;
			if (element == null) {
				continue;
			}
			Long productId = Analyses.number(element, "productId");
			JsonArray found = productId == null ? new JsonArray()
					: Medicaments.medicament(productId, language, user, store);
			String name = found.size() == 0 ? null : Account.text(found.get(0).getAsJsonObject(), "name");
			for (JsonElement dose : element.getAsJsonArray("clientMedicationItemList")) {
				JsonObject item = new JsonObject();
				item.addProperty("name", name);
				item.addProperty("description", description(dose.getAsJsonObject(), language, store));
				String dayTime = Account.text(dose.getAsJsonObject(), "dayTime");
				// a dose of no known time of day goes under any time
				byDayTime.getOrDefault(dayTime, byDayTime.get("U")).add(item);
			}
		}
		JsonArray subSections = new JsonArray();
		for (Map.Entry<String, JsonArray> group : byDayTime.entrySet()) {
			if (group.getValue().size() > 0) {
				JsonObject subSection = new JsonObject();
				subSection.add("category", Catalogue.localized(DAY_TIMES.get(group.getKey()), language));
				subSection.add("itemList", group.getValue());
				subSections.add(subSection);
			}
		}
		JsonArray sections = new JsonArray();
		if (subSections.size() > 0) {
			JsonObject section = new JsonObject();
			section.addProperty("type", MEDICAMENTS);
			section.addProperty("visibility", true);
			section.add("reminderSubSectionList", subSections);
			sections.add(section);
		}
		return sections;
	}

	/** What to take of a dose, such as "1 tablet, After meal": the parts it has. */
	private static String description(JsonObject dose, String language, Backend.Store store) {
		StringBuilder description = new StringBuilder();
		if (dose.has("amount") && !dose.get("amount").isJsonNull()) {
			description.append(dose.get("amount").getAsBigDecimal().stripTrailingZeros().toPlainString());
		}
		Long unitId = Analyses.number(dose, "unitId");
		for (JsonElement unit : store.catalogue.getAsJsonObject("medicaments").getAsJsonArray("units")) {
			if (unitId != null && unit.getAsJsonObject().get("id").getAsLong() == unitId) {
				JsonObject localized = Catalogue.localized(unit, language).getAsJsonObject();
				description.append(' ').append(Account.text(localized, "name"));
			}
		}
		String takeType = Account.text(dose, "takeType");
		if (TAKE_TYPES.has(takeType)) {
			description.append(description.length() > 0 ? ", " : "")
					.append(Catalogue.localized(TAKE_TYPES.get(takeType), language).getAsString());
		}
		return description.toString().trim();
	}

	/** The date of a moment (Unix seconds) where the server runs, as the app's clock reads it there. */
	private static LocalDate dateOf(long moment) {
		return LocalDate.ofInstant(Instant.ofEpochSecond(moment), ZoneId.systemDefault());
	}
}

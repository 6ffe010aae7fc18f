/*
 * Part of the stand-in for the app's backend server (see Backend): the nutrition catalogue (food
 * categories with their foods, options, units and energy values, from catalogue.json, with the
 * foods a user creates) and the user's nutrition programme: meals with their tasks (a food, its
 * amount and options), posted for a date or on a schedule over a period. A scheduled meal is copied
 * onto each of the schedule's dates, as Medicaments expands them, so that each date's meal and tasks
 * have their own ids and take their own changes and comments.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Nutritions {

	private static final String[] SCHEDULE_FIELDS = { "scheduleType", "weekDays", "executionInterval", "startDate",
			"terminationDate" };

	private Nutritions() {
	}

	static Backend.Response handle(Backend.Request request, Backend.Store store) {
		Backend.Store.User user = request.user;
		String path = request.path;
		if (path.equals("nutritions_load_all_metadata")) {
			return metadata(request.language(), user, store);
		} else if (path.equals("nutritions_create_metadata")) {
			return createFood(request.json().getAsJsonObject("RSMetaItemTO"), user, store);
		} else if (path.equals("nutritions_create_health_program_with_meal")) {
			return createMeals(request.json().getAsJsonObject("WSClientMealsTO"), user, store);
		} else if (path.equals("nutritions_create_or_update_health_program")) {
			return putTask(request.json().getAsJsonObject("WSClientNutritionItemTO"), user, store);
		} else if (path.equals("nutritions_change_health_program_items")) {
			return change(Backend.array(request.json().getAsJsonObject("WSClientNutritionItemTO").get("updatesList")),
					user);
		} else if (path.equals("nutritions_add_update_client_comment")) {
			// POST nutritions_add_update_client_comment?mealId=N, the meal's client comment as the raw body
			JsonObject meal = user.meals.get(Long.valueOf(request.query.get("mealId")));
			if (meal == null) {
				return Backend.Response.error(404, "No meal " + request.query.get("mealId"));
			}
			meal.addProperty("clientComment", request.body);
			user.changed("nutritions", meal.get("date").getAsString());
			return Backend.Response.ok();
		} else if (path.equals("nutritions_load_health_program")) {
			return program(user, LocalDate.parse(request.query.get("dateFrom")),
					LocalDate.parse(request.query.get("dateTo")));
		}
		return null;
	}

	/**
	 * {"RSNutritionMetadata":{rsHealthProgramCategoryTOs, unitsList, rsEnergiesList}}: the catalogue's
	 * categories in the language asked for, each with the user's foods of it, and the energy values
	 * of the catalogue's foods under the key the app looks them up by: "foodId|", or "foodId|optionId"
	 * for the option chosen of a food's parameter.
	 */
	private static Backend.Response metadata(String language, Backend.Store.User user, Backend.Store store) {
		JsonObject nutrition = store.catalogue.getAsJsonObject("nutrition");
		JsonArray categories = Catalogue.localized(nutrition.get("categories"), language).getAsJsonArray();
		JsonArray energies = new JsonArray();
		for (JsonElement category : categories) {
			JsonArray foods = category.getAsJsonObject().getAsJsonArray("itemList");
			for (JsonElement element : foods) {
				JsonObject food = element.getAsJsonObject();
				String chain = food.get("id").getAsString() + "|";
				addEnergy(food, chain, energies);
				for (JsonElement parameter : food.getAsJsonArray("parameterList")) {
					for (JsonElement option : parameter.getAsJsonObject().getAsJsonArray("options")) {
						addEnergy(option.getAsJsonObject(), chain + option.getAsJsonObject().get("id").getAsString(),
								energies);
					}
				}
			}
			for (JsonObject food : user.foods.values()) {
				if (Analyses.number(food, "categoryId").equals(Analyses.number(category.getAsJsonObject(), "id"))) {
					foods.add(food);
				}
			}
		}
		JsonObject metadata = new JsonObject();
		metadata.add("rsHealthProgramCategoryTOs", categories);
		metadata.add("unitsList", Catalogue.localized(nutrition.get("units"), language));
		metadata.add("rsEnergiesList", energies);
		return Backend.Response.wrapped("RSNutritionMetadata", metadata);
	}

	/** Moves the energy values of a food or option (a copy of the catalogue's) to the list, under that key. */
	private static void addEnergy(JsonObject owner, String chain, JsonArray energies) {
		JsonElement energy = owner.remove("energy");
		if (energy != null) {
			energy.getAsJsonObject().addProperty("optionsChain", chain);
			energies.add(energy);
		}
	}

	/** POST nutritions_create_metadata {"RSMetaItemTO":{name,unitId,categoryId}}: answers the new food's id. */
	private static Backend.Response createFood(JsonObject to, Backend.Store.User user, Backend.Store store) {
		JsonObject nutrition = store.catalogue.getAsJsonObject("nutrition");
		if (Account.text(to, "name") == null
				|| Actions.byId(nutrition.get("categories"), Analyses.number(to, "categoryId")) == null
				|| Actions.byId(nutrition.get("units"), Analyses.number(to, "unitId")) == null) {
			return Backend.Response.error(400, "A food needs a name, a known category and a known unit");
		}
		long id = store.newId();
		JsonObject food = new JsonObject();
		food.addProperty("id", id);
		food.addProperty("ownerId", user.userId);
		food.addProperty("showForAll", false);
		Account.copy(to, food, "name", "categoryId", "unitId");
		food.addProperty("active", true);
		food.add("parameterList", new JsonArray());
		user.foods.put(id, food);
		return Backend.Response.id(id);
	}

	/**
	 * POST nutritions_create_health_program_with_meal {"WSClientMealsTO":{date, meals:[{name, time,
	 * clientComment, nutritionList:[{nutritionItemId, amount, executed, parameterList:[{paramId,
	 * optionId}]}]}], scheduleTO}}: a new schedule, over the scheduleTO's period or on the date alone
	 * (its start date then), with the meals on each of its dates; a periodic schedule's meals take the
	 * place of the meals stored on its dates. Answers
	 * {"WSClientMealCreationResultTO":{scheduleId, mealsList:[{mealId, nutritionTaskIdsList}]}}, the ids
	 * of the first date's meals and tasks in the order sent; the meals and tasks of the later dates name
	 * those as their templates.
	 */
	private static Backend.Response createMeals(JsonObject to, Backend.Store.User user, Backend.Store store) {
		JsonObject schedule = new JsonObject();
		Account.copy(to.getAsJsonObject("scheduleTO"), schedule, SCHEDULE_FIELDS);
		if (!schedule.has("startDate") && Account.text(to, "date") == null) {
			return Backend.Response.error(400, "The meals have neither a start date nor a date");
		} else if (!schedule.has("startDate")) {
			schedule.add("startDate", to.get("date"));
		}
		JsonArray sent = Backend.array(to.get("meals"));
		for (JsonElement meal : sent) {
			for (JsonElement task : Backend.array(meal.getAsJsonObject().get("nutritionList"))) {
				Backend.Response unknown = unknownFood(task.getAsJsonObject(), user, store);
				if (unknown != null) {
					return unknown;
				}
			}
		}
		JsonObject item = new JsonObject();
		item.add("schedule", schedule);
		List<LocalDate> dates = Medicaments.dates(item);
		if (dates.isEmpty()) {
			return Backend.Response.error(400, "The schedule has no date");
		}
		if (schedule.has("scheduleType")) {
			// A periodic schedule takes over its dates, as the app does: it sends the day's meals again
			// as the schedule's and drops its own meals of the later dates.
			for (JsonObject meal : user.meals.values()) {
				if (dates.contains(LocalDate.parse(meal.get("date").getAsString()))) {
					for (JsonElement task : meal.getAsJsonArray("nutritionList")) {
						task.getAsJsonObject().addProperty("deleteFlag", true);
					}
				}
			}
		}
		long scheduleId = store.newId();
		schedule.addProperty("id", scheduleId);
		user.nutritionSchedules.put(scheduleId, schedule);
		List<JsonObject> firstMeals = new ArrayList<JsonObject>();
		JsonArray created = new JsonArray();
		for (JsonElement element : sent) {
			JsonObject meal = new JsonObject();
			long mealId = store.newId();
			meal.addProperty("id", mealId);
			meal.addProperty("scheduleId", scheduleId);
			meal.addProperty("date", dates.get(0).toString());
			meal.addProperty("mealTemplateTaskId", mealId);
			Account.copy(element.getAsJsonObject(), meal, "name", "time", "clientComment", "expertComment");
			JsonArray taskIds = new JsonArray();
			meal.add("nutritionList", new JsonArray());
			for (JsonElement task : Backend.array(element.getAsJsonObject().get("nutritionList"))) {
				taskIds.add(addTask(meal, task.getAsJsonObject(), schedule.has("scheduleType"), null, store).get("id"));
			}
			user.meals.put(mealId, meal);
			firstMeals.add(meal);
			JsonObject result = new JsonObject();
			result.addProperty("mealId", mealId);
			result.add("nutritionTaskIdsList", taskIds);
			created.add(result);
		}
		for (LocalDate date : dates.subList(1, dates.size())) {
			for (JsonObject first : firstMeals) {
				JsonObject meal = first.deepCopy();
				meal.addProperty("id", store.newId());
				meal.addProperty("date", date.toString());
				for (JsonElement task : meal.getAsJsonArray("nutritionList")) {
					task.getAsJsonObject().addProperty("id", store.newId());
					task.getAsJsonObject().addProperty("date", date.toString());
					task.getAsJsonObject().addProperty("executed", false);
				}
				user.meals.put(meal.get("id").getAsLong(), meal);
			}
		}
		dates.forEach(date -> user.changed("nutritions", date.toString()));
		JsonObject result = new JsonObject();
		result.addProperty("scheduleId", scheduleId);
		result.add("mealsList", created);
		return Backend.Response.wrapped("WSClientMealCreationResultTO", result);
	}

	/**
	 * POST nutritions_create_or_update_health_program {"WSClientNutritionItemTO":{nutritionMealId,
	 * nutritionItemId, amount, isPeriodical, date, parameterList}}: the meal's task of that food takes
	 * the amount and options, or the meal gets a new task of it; with isPeriodical, so do the later
	 * copies of the meal. Answers {"WSIds":{"idsList":[the id of that meal's task]}}.
	 */
	private static Backend.Response putTask(JsonObject to, Backend.Store.User user, Backend.Store store) {
		JsonObject meal = user.meals.get(Analyses.number(to, "nutritionMealId"));
		if (meal == null) {
			return Backend.Response.error(404, "No meal " + Account.text(to, "nutritionMealId"));
		}
		Backend.Response unknown = unknownFood(to, user, store);
		if (unknown != null) {
			return unknown;
		}
		boolean periodical = Actions.flag(to, "isPeriodical");
		JsonObject task = putTask(meal, to, periodical, null, store);
		user.changed("nutritions", meal.get("date").getAsString());
		if (periodical) {
			Long template = task.get("nutritionTemplateTaskId").getAsLong();
			for (JsonObject later : user.meals.values()) {
				if (later.get("mealTemplateTaskId").equals(meal.get("mealTemplateTaskId"))
						&& later.get("date").getAsString().compareTo(meal.get("date").getAsString()) > 0) {
					putTask(later, to, true, template, store);
					user.changed("nutritions", later.get("date").getAsString());
				}
			}
		}
		JsonArray ids = new JsonArray();
		ids.add(task.get("id"));
		JsonObject answer = new JsonObject();
		answer.add("idsList", ids);
		return Backend.Response.wrapped("WSIds", answer);
	}

	/** The meal's task of the food sent, given the amount and options sent, or a new one. */
	private static JsonObject putTask(JsonObject meal, JsonObject to, boolean periodical, Long template,
			Backend.Store store) {
		for (JsonElement element : meal.getAsJsonArray("nutritionList")) {
			JsonObject task = element.getAsJsonObject();
			if (!task.get("deleteFlag").getAsBoolean()
					&& task.get("nutritionItemId").getAsLong() == to.get("nutritionItemId").getAsLong()) {
				Account.copy(to, task, "amount", "parameterList");
				return task;
			}
		}
		return addTask(meal, to, periodical, template, store);
	}

	/** A new ClientNutritionItemTO in the meal, on its date; its own template unless one is given. */
	private static JsonObject addTask(JsonObject meal, JsonObject sent, boolean periodical, Long template,
			Backend.Store store) {
		JsonObject task = new JsonObject();
		long id = store.newId();
		task.addProperty("id", id);
		task.add("date", meal.get("date"));
		task.add("scheduleId", meal.get("scheduleId"));
		task.addProperty("nutritionTemplateTaskId", template != null ? template : id);
		Account.copy(sent, task, "nutritionItemId", "amount");
		task.addProperty("executed", Actions.flag(sent, "executed"));
		task.addProperty("isPeriodical", periodical);
		task.add("parameterList", sent.has("parameterList") ? sent.get("parameterList") : new JsonArray());
		task.addProperty("reflectionType", "CLIENT");
		task.addProperty("deleteFlag", false);
		meal.getAsJsonArray("nutritionList").add(task);
		return task;
	}

	/**
	 * POST nutritions_change_health_program_items {"WSClientNutritionItemTO":{updatesList:[{nutritionId,
	 * amount, executed, deleteFlag, parameterList}]}}: each task takes the values sent; deleteFlag
	 * takes it out of its meal. An update without nutritionId is of a task the server never had.
	 */
	private static Backend.Response change(JsonArray updates, Backend.Store.User user) {
		Map<Long, JsonObject> tasks = new HashMap<Long, JsonObject>();
		for (JsonObject meal : user.meals.values()) {
			for (JsonElement task : meal.getAsJsonArray("nutritionList")) {
				tasks.put(task.getAsJsonObject().get("id").getAsLong(), task.getAsJsonObject());
			}
		}
		for (JsonElement update : updates) {
			Long id = Analyses.number(update.getAsJsonObject(), "nutritionId");
			if (id != null && !tasks.containsKey(id)) {
				return Backend.Response.error(404, "No nutrition task " + id);
			}
		}
		for (JsonElement element : updates) {
			JsonObject update = element.getAsJsonObject();
			JsonObject task = tasks.get(Analyses.number(update, "nutritionId"));
			if (task == null) {
				continue;
			}
			Account.copy(update, task, "amount", "parameterList");
			for (String flag : new String[] { "executed", "deleteFlag" }) {
				if (update.has(flag)) {
					task.addProperty(flag, Actions.flag(update, flag));
				}
			}
			user.changed("nutritions", task.get("date").getAsString());
		}
		return Backend.Response.ok();
	}

	/**
	 * GET nutritions_load_health_program?dateFrom=D&dateTo=D: {"WSClientNutritionHPTO":{menusList:
	 * [{scheduleId, mealsList:[ClientMealItemTO]}], scheduleList}}, the meals of the range that have
	 * tasks left, by schedule.
	 */
	private static Backend.Response program(Backend.Store.User user, LocalDate from, LocalDate to) {
		Map<Long, JsonArray> mealsBySchedule = new LinkedHashMap<Long, JsonArray>();
		for (JsonObject meal : user.meals.values()) {
			LocalDate date = LocalDate.parse(meal.get("date").getAsString());
			JsonArray tasks = new JsonArray();
			for (JsonElement task : meal.getAsJsonArray("nutritionList")) {
				if (!task.getAsJsonObject().get("deleteFlag").getAsBoolean()) {
					tasks.add(task);
				}
			}
			if (!date.isBefore(from) && !date.isAfter(to) && tasks.size() > 0) {
				JsonObject answer = meal.deepCopy();
				answer.remove("date");
				answer.remove("scheduleId");
				answer.add("nutritionList", tasks);
				mealsBySchedule.computeIfAbsent(meal.get("scheduleId").getAsLong(), id -> new JsonArray()).add(answer);
			}
		}
		JsonArray menus = new JsonArray();
		JsonArray schedules = new JsonArray();
		for (Map.Entry<Long, JsonArray> entry : mealsBySchedule.entrySet()) {
			JsonObject menu = new JsonObject();
			menu.addProperty("scheduleId", entry.getKey());
			menu.add("mealsList", entry.getValue());
			menus.add(menu);
			schedules.add(user.nutritionSchedules.get(entry.getKey()));
		}
		JsonObject program = new JsonObject();
		program.add("menusList", menus);
		program.add("scheduleList", schedules);
		return Backend.Response.wrapped("WSClientNutritionHPTO", program);
	}

	/** An error when the task's food is neither in the catalogue nor one of the user's, else null. */
	private static Backend.Response unknownFood(JsonObject task, Backend.Store.User user, Backend.Store store) {
		Long id = Analyses.number(task, "nutritionItemId");
		if (id != null && (user.foods.containsKey(id)
				|| Actions.hasItem(store.catalogue.getAsJsonObject("nutrition").get("categories"), id))) {
			return null;
		}
		return Backend.Response.error(404, "No food " + id);
	}
}

package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionAddFoodActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionAddMealActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionCaloriesActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionMealListActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionMetadataActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionMetadataListFilterActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionOptionListActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionParamActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionParamEditActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.dto.client.ClientMealItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealsTO;
import com.quabetro.izdorov.model.dto.client.ClientMenuItemTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.NutritionsService;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Expert;

/**
 * The nutrition and action modules, which the tab bar doesn't offer: each module's fragment shown in
 * the main screen after a login, and the screens it opens, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NutritionAndActionScreensTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void addingAFoodToANewMealShowsItInTheDayAndPostsIt() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");

		assertEquals(List.of("Breakfast", "Buckwheat 150"), meals(main));
		assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(today()));
	}

	@Test
	public void aCustomFoodIsCreatedOnTheServerAndEatenInAMeal() throws Exception {
		MainActivity main = openNutrition();
		save(main, newFood(main, "grandma's pie", "Dairy"), "Dinner", "2");

		assertEquals(List.of("Dinner", "Grandma's pie 2"), meals(main));
		assertEquals(List.of("Dinner: 2.0 false"), serverMeals(today()));
		List<String> dairy = new ArrayList<String>();
		for (HealthProgramCategoryTO category : new NutritionsService().loadAllMetadata("en").getRsHealthProgramCategoryTOs()) {
			for (HealthProgramMetaItemTO food : category.getName().equals("Dairy") ? category.getItemList()
					: List.<HealthProgramMetaItemTO>of()) {
				dairy.add(food.getName());
			}
		}
		assertTrue(dairy.contains("Grandma's pie"));
	}

	@Test
	public void editingMarkingEatenAndDeletingMealItemsPostsEachChange() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");
		addFood(main, "Apple", "Breakfast", "1");
		assertEquals(List.of("Breakfast", "Buckwheat 150", "Apple 1"), meals(main));

		row(main, "Buckwheat 150").performClick();
		Activity edit = StartApp.followTo(main, NutritionParamEditActivity.class, 3000);
		StartApp.follow(edit, 300);
		type(edit, R.id.input_field, "200");
		edit.findViewById(R.id.save).performClick();
		assertEquals(main, StartApp.followTo(edit, MainActivity.class, 3000));
		StartApp.follow(main, 1500);
		row(main, "Buckwheat 200").findViewById(R.id.check_box).performClick();
		StartApp.follow(main, 1500);
		assertEquals(List.of("Breakfast: 200.0 true 1.0 false"), serverMeals(today()));

		pickMenu(main, text(R.string.menu_nutrition_delete));
		assertEquals(View.VISIBLE, shown(main, R.id.delete_layout_bottom).getVisibility());
		row(main, "Apple 1").performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 1500);

		assertEquals(List.of("Breakfast", "Buckwheat 200"), meals(main));
		assertTrue(((CheckBox) row(main, "Buckwheat 200").findViewById(R.id.check_box)).isChecked());
		assertEquals(List.of("Breakfast: 200.0 true"), serverMeals(today()));
	}

	@Test
	public void aCommentOnAMealIsStoredAndPosted() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.comment).performClick();
		Activity comment = StartApp.followTo(main, CommentActivity.class, 3000);
		type(comment, R.id.client_comm, "Too salty");
		bar(comment, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(comment, MainActivity.class, 3000));
		StartApp.follow(main, 1500);

		ClientMealItemTO meal = new NutritionsService().loadHealthProgram(DateUtil.initDateEx(today()),
				DateUtil.initDateEx(today())).getMenusList().get(0).getMealsList().get(0);
		assertEquals("Breakfast", meal.getName());
		assertEquals("Too salty", meal.getClientComment());
	}

	@Test
	public void repeatingTheDaysMealsDailyStoresAndPostsTheProgramme() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");
		assertEquals(text(R.string.dont_repeat), ((TextView) shown(main, R.id.period_title)).getText().toString());
		shown(main, R.id.period_button).performClick();
		repeatDaily(StartApp.followTo(main, PeriodActivity.class, 3000), 3);
		StartApp.follow(main, 1500);

		assertEquals(text(R.string.daily), ((TextView) shown(main, R.id.period_title)).getText().toString());
		assertEquals("Every day", ((TextView) shown(main, R.id.period_sub_title)).getText().toString());
		for (int day = 0; day <= 3; day++) {
			assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(DateUtil.addDays(today(), day)));
		}
		assertEquals(List.of(), serverMeals(DateUtil.addDays(today(), 4)));
		pickDate(main, DateUtil.addDays(today(), 4));
		assertEquals(List.of(), meals(main));
		pickDate(main, DateUtil.addDays(today(), 2));
		assertEquals(List.of("Breakfast", "Buckwheat 150"), meals(main));
	}

	@Test
	public void theNutritionalValueSumsTheFoodsOfEachMealAndOfTheDay() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");
		addFood(main, "Apple", "Dinner", "2");
		Activity summary = pickMenu(main, text(R.string.menu_nutrition_calories));

		assertEquals(NutritionCaloriesActivity.class, summary.getClass());
		assertEquals(text(R.string.nutritional), summary.getTitle().toString());
		assertEquals(List.of("Breakfast", "Calories 165", "Carbohydrates 32 g", "Fats 2 g", "Proteins 6 g",
				"Dinner", "Calories 188", "Carbohydrates 50 g", "Fats 1 g", "Proteins 1 g",
				"Whole day", "Calories 353", "Carbohydrates 82 g", "Fats 2 g", "Proteins 7 g"), values(summary));
	}

	@Test
	public void withAnExpertTheSyncButtonOfAComingDayLoadsItsMealsFromTheServer() throws Exception {
		Expert.takeOn("anna");
		MainActivity main = openNutrition();
		Date tomorrow = DateUtil.addDays(today(), 1);
		pickDate(main, tomorrow);
		assertEquals(List.of(), meals(main));
		postMeal(tomorrow, "Lunch", 502L, 200.0);

		assertEquals(View.VISIBLE, bar(main, R.id.sync_button).getVisibility());
		bar(main, R.id.sync_button).performClick();
		StartApp.follow(main, 2000);
		assertEquals(List.of("Lunch", "Buckwheat 200"), meals(main));
	}

	@Test
	public void withAnExpertAFoodAddedToThePastIsRecordedAsEatenAndAComingDayTakesNoFood() throws Exception {
		Expert.takeOn("anna");
		MainActivity main = openNutrition();
		pickDate(main, DateUtil.addDays(today(), -1));
		addFood(main, "Buck", "Breakfast", "150");

		assertEquals(List.of("Breakfast"), meals(main));
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		StartApp.follow(main, 300);
		assertNull(row(main, "Buckwheat 150").findViewById(R.id.check_box));
		assertEquals(List.of("Breakfast: 150.0 true"), serverMeals(DateUtil.addDays(today(), -1)));
		assertEquals(View.GONE, bar(main, R.id.sync_button).getVisibility());
		pickDate(main, DateUtil.addDays(today(), 1));
		assertEquals(View.GONE, shown(main, R.id.add_button).getVisibility());
		assertEquals(View.GONE, bar(main, R.id.spinner).getVisibility());
	}

	@Test
	public void aFoodAddedToOrDeletedFromARepeatedDayChangesThatDayOrTheRestOfTheProgrammeAsAnswered() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");
		shown(main, R.id.period_button).performClick();
		repeatDaily(StartApp.followTo(main, PeriodActivity.class, 3000), 3);
		StartApp.follow(main, 1500);
		Date day1 = DateUtil.addDays(today(), 1);
		Date day2 = DateUtil.addDays(today(), 2);
		pickDate(main, day1);
		addFood(main, "Banana", "Breakfast", "1");
		assertEquals(text(R.string.add_period_meal_task), periodicalDialog(R.id.content_text).getText().toString());
		periodicalDialog(R.id.cur).performClick();
		StartApp.follow(main, 1500);
		assertEquals(List.of("Breakfast", "Buckwheat 150", "Banana 1"), meals(main));
		assertEquals(List.of("Breakfast: 150.0 false 1.0 false"), serverMeals(day1));
		assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(day2));

		deleteMenuItem(main, "Buckwheat 150", R.id.cur);
		assertEquals(List.of("Breakfast", "Banana 1"), meals(main));
		assertEquals(List.of("Breakfast: 1.0 false"), serverMeals(day1));
		assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(day2));

		pickDate(main, day2);
		deleteMenuItem(main, "Buckwheat 150", R.id.all);
		assertEquals(List.of(), meals(main));
		assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(today()));
		assertEquals(List.of("Breakfast: 1.0 false"), serverMeals(day1));
		assertEquals(List.of(), serverMeals(day2));
		assertEquals(List.of(), serverMeals(DateUtil.addDays(today(), 3)));
	}

	@Test
	public void theNutritionalValueTakesTheChosenOptionAndCountsEatenFoodsAndNoneForAFoodWithoutValues() throws Exception {
		MainActivity main = openNutrition();
		Activity list = allProducts(main);
		((EditText) list.findViewById(R.id.list_filter)).setText("Oat");
		StartApp.follow(list, 300);
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(firstItem((ListView) list.findViewById(R.id.list)));
		Activity param = StartApp.followTo(list, NutritionParamActivity.class, 3000);
		StartApp.follow(param, 300);
		tapText(param.findViewById(R.id.content_param), "milk");
		Activity options = StartApp.followTo(param, NutritionOptionListActivity.class, 3000);
		ListView values = (ListView) options.findViewById(R.id.option_list);
		shadowOf(values).performItemClick(List.of("milk", "water").indexOf("water"));
		assertEquals(param, StartApp.follow(options, 300));
		assertTrue(find(param.findViewById(R.id.content_param), "water") != null);
		save(main, param, "Breakfast", "200");
		row(main, "Oatmeal 200").findViewById(R.id.check_box).performClick();
		StartApp.follow(main, 1500);
		save(main, newFood(main, "grandma's pie", "Dairy"), "Dinner", "2");

		ClientNutritionItemTO oatmeal = new NutritionsService().loadHealthProgram(DateUtil.initDateEx(today()),
				DateUtil.initDateEx(today())).getMenusList().get(0).getMealsList().get(0).getNutritionList().get(0);
		assertEquals(Long.valueOf(701), oatmeal.getParameterList().get(0).getOptionId());
		assertEquals(List.of("Breakfast: 200.0 true", "Dinner: 2.0 false"), serverMeals(today()));
		assertEquals(List.of("Breakfast", "Calories 176", "Carbohydrates 30 g", "Fats 3 g", "Proteins 6 g",
				"Dinner", "Calories N/A", "Carbohydrates N/A", "Fats N/A", "Proteins N/A",
				"Whole day", "Calories 176", "Carbohydrates 30 g", "Fats 3 g", "Proteins 6 g"),
				values(pickMenu(main, text(R.string.menu_nutrition_calories))));
	}

	@Test
	public void aWeeklyProgrammeNeedsAnEndAfterTheStartAndAWeekDayAndRepeatsOnTheChosenDays() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");
		shown(main, R.id.period_button).performClick();
		Activity period = StartApp.followTo(main, PeriodActivity.class, 3000);
		shadowOf((ListView) period.findViewById(R.id.list)).performItemClick(2);
		bar(period, R.id.green_button).performClick();
		StartApp.follow(period, 300);
		assertEquals(text(R.string.dialog_er_the_same_date), dialogText());
		tapText(period.findViewById(R.id.content), "End");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Date end = DateUtil.addDays(today(), 9);
		picker.updateDate(DateUtil.getYearFromDate(end), DateUtil.getMonthFromDate(end) - 1, DateUtil.getDayFromDate(end));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		bar(period, R.id.green_button).performClick();
		StartApp.follow(period, 300);
		assertEquals(text(R.string.dialog_er_check_week_day), dialogText());
		int[] days = { R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat };
		Calendar calendar = Calendar.getInstance();
		period.findViewById(days[calendar.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		period.findViewById(days[calendar.get(Calendar.DAY_OF_WEEK) - 1]).performClick();
		bar(period, R.id.green_button).performClick();
		StartApp.follow(period, 300);
		assertTrue(period.isFinishing());
		StartApp.follow(main, 1500);

		assertEquals(text(R.string.weekly), ((TextView) shown(main, R.id.period_title)).getText().toString());
		List<String> server = new ArrayList<String>();
		for (int day = 0; day <= 10; day++) {
			server.add(day + " " + serverMeals(DateUtil.addDays(today(), day)));
		}
		String breakfast = "[Breakfast: 150.0 false]";
		assertEquals(List.of("0 " + breakfast, "1 []", "2 " + breakfast, "3 []", "4 []", "5 []", "6 []", "7 " + breakfast,
				"8 []", "9 " + breakfast, "10 []"), server);
		pickDate(main, DateUtil.addDays(today(), 7));
		assertEquals(List.of("Breakfast", "Buckwheat 150"), meals(main));
		pickDate(main, DateUtil.addDays(today(), 8));
		assertEquals(List.of(), meals(main));
	}

	/** Logs in and shows the nutrition module's fragment in the main screen. */
	private static MainActivity openNutrition() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		showModule(main, Constants.MODULE_NUTRITIONS);
		return main;
	}

	/**
	 * From the day's add button through all products: searches, picks the first match, sets the meal
	 * (a new one by that name unless the day has it) and the amount, and saves.
	 */
	private static void addFood(MainActivity main, String search, String meal, String amount) throws Exception {
		Activity list = allProducts(main);
		((EditText) list.findViewById(R.id.list_filter)).setText(search);
		StartApp.follow(list, 300);
		ListView items = (ListView) list.findViewById(R.id.list);
		shadowOf(items).performItemClick(firstItem(items));
		save(main, StartApp.followTo(list, NutritionParamActivity.class, 3000), meal, amount);
	}

	/** From the day's add button to the list of all products. */
	private static Activity allProducts(MainActivity main) throws Exception {
		shown(main, R.id.add_button).performClick();
		Activity categories = StartApp.followTo(main, NutritionMetadataActivity.class, 3000);
		StartApp.follow(categories, 500);
		tapText(categories.findViewById(R.id.content), text(R.string.all_products));
		return StartApp.followTo(categories, NutritionMetadataListFilterActivity.class, 3000);
	}

	/** From all products through the add button: creates a food of a category; returns the new food's screen. */
	private static Activity newFood(MainActivity main, String name, String category) throws Exception {
		Activity list = allProducts(main);
		bar(list, R.id.add_button).performClick();
		Activity create = StartApp.followTo(list, NutritionAddFoodActivity.class, 3000);
		type(create, R.id.metadata_name, name);
		create.findViewById(R.id.category).performClick();
		spin(StartApp.followTo(create, WheeelDialogActivity.class, 3000), category);
		assertEquals(category, ((TextView) create.findViewById(R.id.categoty_title)).getText().toString());
		create.findViewById(R.id.button_ok).performClick();
		return StartApp.followTo(create, NutritionParamActivity.class, 3000);
	}

	/** On the food's screen: sets the meal (a new one by that name unless the day has it) and the amount, and saves. */
	private static void save(MainActivity main, Activity param, String meal, String amount) throws Exception {
		StartApp.follow(param, 300);
		tapText(param.findViewById(R.id.content_title), text(R.string.meal));
		Activity meals = StartApp.followTo(param, NutritionMealListActivity.class, 3000);
		ListView existing = (ListView) meals.findViewById(R.id.exist_meal_list);
		for (int i = 0; i < existing.getAdapter().getCount(); i++) {
			if (meal.equals(existing.getAdapter().getItem(i))) {
				shadowOf(existing).performItemClick(i);
			}
		}
		Activity left = meals;
		if (!meals.isFinishing()) {
			ListView constant = (ListView) meals.findViewById(R.id.constant_meal_list);
			for (int i = 0; i < constant.getAdapter().getCount(); i++) {
				if (meal.equals(constant.getAdapter().getItem(i))) {
					shadowOf(constant).performItemClick(i);
				}
			}
			Activity add = StartApp.followTo(meals, NutritionAddMealActivity.class, 3000);
			assertEquals(meal, ((TextView) add.findViewById(R.id.meal_name)).getText().toString());
			add.findViewById(R.id.button_ok).performClick();
			left = add;
		}
		assertEquals(param, StartApp.follow(left, 500));
		type(param, R.id.input_field, amount);
		param.findViewById(R.id.save).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 1500);
	}

	/** A view of the latest dialog, the one that asks whether a change goes to the whole period. */
	private static TextView periodicalDialog(int id) {
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Deletes a food in the day's edit mode, answering the period question with the given button, and leaves edit mode. */
	private static void deleteMenuItem(MainActivity main, String food, int answer) throws Exception {
		pickMenu(main, text(R.string.menu_nutrition_delete));
		row(main, food).performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 500);
		assertEquals(text(R.string.delete_all_msg), periodicalDialog(R.id.content_text).getText().toString());
		periodicalDialog(answer).performClick();
		StartApp.follow(main, 1500);
		shown(main, R.id.delete_ok_button).performClick();
	}

	/** The day's list as the user sees it: each meal, then its foods as name and amount. */
	private static List<String> meals(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView amount = (TextView) row.findViewById(R.id.amount_title);
			rows.add(amount == null ? title.getText().toString() : title.getText() + " " + amount.getText());
		}
		return rows;
	}

	/** The day list's row of a food, shown as name and amount. */
	private static View row(MainActivity main, String food) {
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView amount = (TextView) row.findViewById(R.id.amount_title);
			if (amount != null && food.equals(title.getText() + " " + amount.getText())) {
				return row;
			}
		}
		throw new AssertionError("No row " + food + " in " + meals(main));
	}

	/** The nutritional value screen's rows: each meal's title, then its values as name and value. */
	private static List<String> values(Activity summary) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) summary.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE) {
				rows.add(((TextView) row.findViewById(R.id.meal_title)).getText().toString());
			}
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.value)).getText());
		}
		return rows;
	}

	/** Posts a meal of one food on a date, as the app of another device would. */
	private static void postMeal(Date date, String name, Long food, Double amount) throws Exception {
		ClientNutritionItemTO task = new ClientNutritionItemTO();
		task.setNutritionItemId(food);
		task.setAmount(amount);
		task.setExecuted(false);
		ClientMealItemTO meal = new ClientMealItemTO();
		meal.setName(name);
		meal.setNutritionList(List.of(task));
		ClientMealsTO meals = new ClientMealsTO();
		meals.setDate(DateUtil.initDateEx(date));
		meals.setMeals(List.of(meal));
		new NutritionsService().createClientHealthProgramItemsWithMeals(meals);
	}

	/** The meals the server holds for a date: name, then each food's amount and whether eaten. */
	private static List<String> serverMeals(Date date) throws Exception {
		List<String> result = new ArrayList<String>();
		List<ClientMenuItemTO> menus = new NutritionsService()
				.loadHealthProgram(DateUtil.initDateEx(date), DateUtil.initDateEx(date)).getMenusList();
		for (ClientMenuItemTO menu : menus) {
			for (ClientMealItemTO meal : menu.getMealsList()) {
				StringBuilder foods = new StringBuilder(meal.getName() + ":");
				for (ClientNutritionItemTO food : meal.getNutritionList()) {
					foods.append(' ').append(food.getAmount()).append(' ').append(food.getExecuted());
				}
				result.add(foods.toString());
			}
		}
		return result;
	}
}

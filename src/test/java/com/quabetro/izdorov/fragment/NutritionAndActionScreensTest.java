/*
 * Tests the nutrition and action modules end to end. Each test starts Backend, registers "anna",
 * logs in, shows one module's fragment in MainActivity and then clicks through the screens it
 * opens. The helpers are layered: openNutrition, allProducts, addFood, newFood and save build a
 * meal, while openActions, actionList, pickAction, editAction and saveAction build an action, each
 * passing on the Activity that StartApp.follow or followTo reached. Results are read twice: from
 * the day list as shown (meals, row, actions, actionRow, values, menu) and from what
 * NutritionsService and ActionsService return for a date (serverMeals, serverActions). postMeal
 * and postAction write to the services directly to set up data the app has not loaded yet, and the
 * expert tests call Expert.takeOn before logging in.
 */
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
import android.widget.Spinner;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.action.ActionAddActionActivity;
import com.quabetro.izdorov.activity.action.ActionCommParamActivity;
import com.quabetro.izdorov.activity.action.ActionCommParamEditActivity;
import com.quabetro.izdorov.activity.action.ActionGraphActivity;
import com.quabetro.izdorov.activity.action.ActionMetadataActivity;
import com.quabetro.izdorov.activity.action.ActionMetadataListFilterActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionAddFoodActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionAddMealActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionCaloriesActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionMealListActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionMetadataActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionMetadataListFilterActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionOptionListActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionParamActivity;
import com.quabetro.izdorov.activity.nutrition.NutritionParamEditActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.component.section.ActionCommonParamSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.dto.action.ActionParameterValueTO;
import com.quabetro.izdorov.model.dto.client.ClientActionItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMealsTO;
import com.quabetro.izdorov.model.dto.client.ClientMenuItemTO;
import com.quabetro.izdorov.model.dto.client.ClientNutritionItemTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramCategoryTO;
import com.quabetro.izdorov.model.dto.healthprogram.HealthProgramMetaItemTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodE;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.actions.ActionEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.FoodEDao;
import com.quabetro.izdorov.service.backend.ActionsService;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.NutritionsService;
import com.quabetro.izdorov.sync.job.sync.meta.SyncActionMetaDataJob;
import com.quabetro.izdorov.sync.job.sync.meta.SyncNutritionMetaDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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
		// Backend must be running before anna is registered, and every test logs in as anna.
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void addingAFoodToANewMealShowsItInTheDayAndPostsIt() throws Exception {
		MainActivity main = openNutrition();
		// The search "Buck" has to match Buckwheat as the first item. "Breakfast" is a new meal
		// because the day starts empty.
		addFood(main, "Buck", "Breakfast", "150");

		assertEquals(List.of("Breakfast", "Buckwheat 150"), meals(main));
		// serverMeals prints the amount as a Double, so 150 typed in the field comes back as
		// "150.0", followed by false because the food is not eaten yet.
		assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(today()));
	}

	@Test
	public void aCatalogueSyncDropsWhatTheServerNoLongerListsAndKeepsWhatIsNotSentYet() throws Exception {
		MainActivity main = openActions();
		// An action with server ID 999 is added locally, next to one without an ID; the same is
		// done for foods below.
		ActionE droppedAction = new ActionE();
		droppedAction.setActionID(999L);
		droppedAction.setName("Skipping");
		ActionEDao.add(droppedAction);
		ActionE newAction = new ActionE();
		newAction.setName("Juggling");
		ActionEDao.add(newAction);
		FoodE droppedFood = new FoodE();
		droppedFood.setFoodId(999L);
		droppedFood.setName("Crisps");
		FoodEDao.add(droppedFood);
		FoodE newFood = new FoodE();
		newFood.setName("Grandma's pie");
		FoodEDao.add(newFood);

		// Both sync jobs must return 0. Afterwards the rows with ID 999 are gone, while the rows
		// added without an ID survive as unsynced data.
		assertEquals(0, new SyncActionMetaDataJob().execute());
		assertEquals(0, new SyncNutritionMetaDataJob().execute());
		assertNull(ActionEDao.getByUID(999L));
		assertNull(FoodEDao.getByUID(999L));
		assertEquals("Juggling", ActionEDao.getAllUnsyncData().get(0).getName());
		assertEquals("Grandma's pie", FoodEDao.getAllUnsyncData().get(0).getName());
		// the actions of a sub-category stay too
		saveAction(main, pickAction(main, "Walking", "Physical activity", "Cardio"));
		// After the sync, picking an action through a sub-category (Physical activity, Cardio)
		// still works.
		assertEquals(List.of("Physical activity", "Walking (Cardio)"), actions(main));
	}

	@Test
	public void aCustomFoodIsCreatedOnTheServerAndEatenInAMeal() throws Exception {
		MainActivity main = openNutrition();
		// The name is typed as "grandma's pie" but expected as "Grandma's pie", both in the day
		// list and in the server catalogue, so the first letter is capitalised when the food is
		// created.
		save(main, newFood(main, "grandma's pie", "Dairy"), "Dinner", "2");

		assertEquals(List.of("Dinner", "Grandma's pie 2"), meals(main));
		assertEquals(List.of("Dinner: 2.0 false"), serverMeals(today()));
		List<String> dairy = new ArrayList<String>();
		// The ternary walks only the items of the "Dairy" category; every other category
		// contributes an empty list.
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

		// Tapping a food row opens its edit screen. The follow of 300 ms lets the screen fill in
		// before the amount is typed.
		row(main, "Buckwheat 150").performClick();
		Activity edit = StartApp.followTo(main, NutritionParamEditActivity.class, 3000);
		StartApp.follow(edit, 300);
		type(edit, R.id.input_field, "200");
		edit.findViewById(R.id.save).performClick();
		assertEquals(main, StartApp.followTo(edit, MainActivity.class, 3000));
		StartApp.follow(main, 1500);
		// Ticking the check box marks the food eaten. The server then holds "200.0 true" for
		// Buckwheat next to "1.0 false" for Apple, in the order the foods were added.
		row(main, "Buckwheat 200").findViewById(R.id.check_box).performClick();
		StartApp.follow(main, 1500);
		assertEquals(List.of("Breakfast: 200.0 true 1.0 false"), serverMeals(today()));

		// The menu's delete entry switches the day list into a selection mode with a bottom bar. A
		// row click then selects the row instead of opening it.
		pickMenu(main, text(R.string.menu_nutrition_delete));
		assertEquals(View.VISIBLE, shown(main, R.id.delete_layout_bottom).getVisibility());
		row(main, "Apple 1").performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 1500);

		// Deleting Apple keeps Buckwheat's new amount and its ticked state, both on screen and on
		// the server.
		assertEquals(List.of("Breakfast", "Buckwheat 200"), meals(main));
		assertTrue(((CheckBox) row(main, "Buckwheat 200").findViewById(R.id.check_box)).isChecked());
		assertEquals(List.of("Breakfast: 200.0 true"), serverMeals(today()));
	}

	@Test
	public void aCommentOnAMealIsStoredAndPosted() throws Exception {
		MainActivity main = openNutrition();
		addFood(main, "Buck", "Breakfast", "150");
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		// Adapter position 0 is the meal's header row; its comment button opens CommentActivity.
		list.getAdapter().getView(0, null, list).findViewById(R.id.comment).performClick();
		Activity comment = StartApp.followTo(main, CommentActivity.class, 3000);
		type(comment, R.id.client_comm, "Too salty");
		bar(comment, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(comment, MainActivity.class, 3000));
		StartApp.follow(main, 1500);

		// Reads the first meal of the first menu for today, which is the only meal the test made.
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
		// With 3 repeats the meal is expected on today and the three days after it (days 0 to 3),
		// as the loop below checks, and nothing on day 4.
		repeatDaily(StartApp.followTo(main, PeriodActivity.class, 3000), 3);
		StartApp.follow(main, 1500);

		assertEquals(text(R.string.daily), ((TextView) shown(main, R.id.period_title)).getText().toString());
		assertEquals("Every day", ((TextView) shown(main, R.id.period_sub_title)).getText().toString());
		for (int day = 0; day <= 3; day++) {
			assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(DateUtil.addDays(today(), day)));
		}
		assertEquals(List.of(), serverMeals(DateUtil.addDays(today(), 4)));
		// The day list must agree with the server: day 4 is empty, and day 2 shows the repeated
		// meal.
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
		// Each figure is expected rounded on its own. Calories 165 + 188 give 353, but fats show 2
		// and 1 for the meals and 2 for the whole day, so the day total is not the sum of the
		// shown meal values.
		assertEquals(List.of("Breakfast", "Calories 165", "Carbohydrates 32 g", "Fats 2 g", "Proteins 6 g",
				"Dinner", "Calories 188", "Carbohydrates 50 g", "Fats 1 g", "Proteins 1 g",
				"Whole day", "Calories 353", "Carbohydrates 82 g", "Fats 2 g", "Proteins 7 g"), values(summary));
	}

	@Test
	public void withAnExpertTheSyncButtonOfAComingDayLoadsItsMealsFromTheServer() throws Exception {
		Expert.takeOn("anna");
		MainActivity main = openNutrition();
		Date tomorrow = DateUtil.addDays(today(), 1);
		// Tomorrow is shown empty before postMeal writes a meal for it, so the meal can only
		// appear through the sync button.
		pickDate(main, tomorrow);
		assertEquals(List.of(), meals(main));
		// 502L is passed as the nutrition item ID; the list after the sync shows it as Buckwheat
		// with amount 200.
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

		// After adding to yesterday with an expert, the list first shows only the collapsed meal
		// header. Clicking the header group expands it, so that the food row can be found.
		assertEquals(List.of("Breakfast"), meals(main));
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		StartApp.follow(main, 300);
		// A food on a past day in the expert case has no check box, and the server records it as
		// eaten ("150.0 true").
		assertNull(row(main, "Buckwheat 150").findViewById(R.id.check_box));
		assertEquals(List.of("Breakfast: 150.0 true"), serverMeals(DateUtil.addDays(today(), -1)));
		// A past day hides the sync button. A coming day hides both the add button and the menu
		// spinner.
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
		// Adding to a day inside a repeated period asks whether the change covers the whole
		// period. R.id.cur limits it to day 1, so day 2 keeps Buckwheat alone.
		assertEquals(text(R.string.add_period_meal_task), periodicalDialog(R.id.content_text).getText().toString());
		periodicalDialog(R.id.cur).performClick();
		StartApp.follow(main, 1500);
		assertEquals(List.of("Breakfast", "Buckwheat 150", "Banana 1"), meals(main));
		assertEquals(List.of("Breakfast: 150.0 false 1.0 false"), serverMeals(day1));
		assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(day2));

		// Deleting with R.id.cur on day 1 removes Buckwheat from day 1 only.
		deleteMenuItem(main, "Buckwheat 150", R.id.cur);
		assertEquals(List.of("Breakfast", "Banana 1"), meals(main));
		assertEquals(List.of("Breakfast: 1.0 false"), serverMeals(day1));
		assertEquals(List.of("Breakfast: 150.0 false"), serverMeals(day2));

		pickDate(main, day2);
		// Deleting with R.id.all on day 2 removes Buckwheat from day 2 and day 3. Today still
		// holds it, and day 1 holds only the Banana added there.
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
		// Tapping the "milk" value opens the option list. The index of "water" in ["milk",
		// "water"] is 1, so position 1 is clicked and the parameter screen must show "water"
		// afterwards.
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
		// The chosen option is checked on the server as option ID 701 on the first parameter of
		// the oatmeal item.
		assertEquals(Long.valueOf(701), oatmeal.getParameterList().get(0).getOptionId());
		assertEquals(List.of("Breakfast: 200.0 true", "Dinner: 2.0 false"), serverMeals(today()));
		// Grandma's pie has no nutritional values, so Dinner shows N/A for each value. It adds
		// nothing to the whole day, which equals Breakfast alone, and the Oatmeal marked eaten
		// still counts.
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
		// Position 2 of the period list gives the weekly kind, as the title checked later shows.
		// Saving with no end first fails with the same-date error.
		shadowOf((ListView) period.findViewById(R.id.list)).performItemClick(2);
		bar(period, R.id.green_button).performClick();
		StartApp.follow(period, 300);
		assertEquals(text(R.string.dialog_er_the_same_date), dialogText());
		tapText(period.findViewById(R.id.content), "End");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Date end = DateUtil.addDays(today(), 9);
		// The picker takes months from zero, hence the one subtracted from DateUtil's month.
		picker.updateDate(DateUtil.getYearFromDate(end), DateUtil.getMonthFromDate(end) - 1, DateUtil.getDayFromDate(end));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		bar(period, R.id.green_button).performClick();
		StartApp.follow(period, 300);
		// With the end set to today + 9 but no week day ticked, saving fails with the week-day
		// error.
		assertEquals(text(R.string.dialog_er_check_week_day), dialogText());
		int[] days = { R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat };
		Calendar calendar = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1, so subtracting one indexes the array from
		// R.id.sun. For example, a Wednesday (4) picks days[3], which is R.id.wed. The second
		// click ticks the weekday two days ahead.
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
		// Ticking today's weekday and the one two days later, with the end at day 9, gives
		// breakfast on days 0, 2, 7 and 9 and nothing on any other day up to 10.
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
		// showModule is needed because the tab bar does not offer this module.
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
		// Clicks the first item the filter leaves, so the search string has to make the wanted
		// food come first.
		shadowOf(items).performItemClick(firstItem(items));
		save(main, StartApp.followTo(list, NutritionParamActivity.class, 3000), meal, amount);
	}

	/** From the day's add button to the list of all products. */
	private static Activity allProducts(MainActivity main) throws Exception {
		shown(main, R.id.add_button).performClick();
		Activity categories = StartApp.followTo(main, NutritionMetadataActivity.class, 3000);
		StartApp.follow(categories, 500);
		// The categories screen gets 500 ms to fill in before the all-products entry is tapped.
		tapText(categories.findViewById(R.id.content), text(R.string.all_products));
		return StartApp.followTo(categories, NutritionMetadataListFilterActivity.class, 3000);
	}

	/** From all products through the add button: creates a food of a category; returns the new food's screen. */
	private static Activity newFood(MainActivity main, String name, String category) throws Exception {
		Activity list = allProducts(main);
		// The add button sits in the action bar of the product list.
		bar(list, R.id.add_button).performClick();
		Activity create = StartApp.followTo(list, NutritionAddFoodActivity.class, 3000);
		type(create, R.id.metadata_name, name);
		create.findViewById(R.id.category).performClick();
		spin(StartApp.followTo(create, WheeelDialogActivity.class, 3000), category);
		// The chosen category has to show on the create screen before OK is pressed.
		assertEquals(category, ((TextView) create.findViewById(R.id.categoty_title)).getText().toString());
		create.findViewById(R.id.button_ok).performClick();
		return StartApp.followTo(create, NutritionParamActivity.class, 3000);
	}

	/** On the food's screen: sets the meal (a new one by that name unless the day has it) and the amount, and saves. */
	private static void save(MainActivity main, Activity param, String meal, String amount) throws Exception {
		// The follow of 300 ms lets the food screen fill in before its meal row is tapped.
		StartApp.follow(param, 300);
		tapText(param.findViewById(R.id.content_title), text(R.string.meal));
		Activity meals = StartApp.followTo(param, NutritionMealListActivity.class, 3000);
		ListView existing = (ListView) meals.findViewById(R.id.exist_meal_list);
		// A meal the day already holds is chosen from the existing list. That click finishes the
		// meal screen, which isFinishing detects below.
		for (int i = 0; i < existing.getAdapter().getCount(); i++) {
			if (meal.equals(existing.getAdapter().getItem(i))) {
				shadowOf(existing).performItemClick(i);
			}
		}
		Activity left = meals;
		// Otherwise the name is looked up in the constant list. A click there opens
		// NutritionAddMealActivity with the name filled in, and OK on it returns to the food
		// screen.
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
		// Whichever screen was left last must lead back to the same food screen within 500 ms.
		assertEquals(param, StartApp.follow(left, 500));
		type(param, R.id.input_field, amount);
		param.findViewById(R.id.save).performClick();
		// Saving has to return to the same MainActivity. The 1500 ms that follow let the day list
		// reload.
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 1500);
	}

	/** A view of the latest dialog, the one that asks whether a change goes to the whole period. */
	private static TextView periodicalDialog(int id) {
		// Returns null if the latest dialog has no view with that id.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Deletes a food in the day's edit mode, answering the period question with the given button, and leaves edit mode. */
	private static void deleteMenuItem(MainActivity main, String food, int answer) throws Exception {
		pickMenu(main, text(R.string.menu_nutrition_delete));
		row(main, food).performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 500);
		// The dialog text is compared with delete_all_msg before the answer is clicked. R.id.cur
		// limits the deletion to the shown day and R.id.all extends it to the rest of the period.
		assertEquals(text(R.string.delete_all_msg), periodicalDialog(R.id.content_text).getText().toString());
		periodicalDialog(answer).performClick();
		StartApp.follow(main, 1500);
		// Leaves delete mode only after the answer has been processed.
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
			// Header rows have no amount view and give just the meal name. Food rows give name and
			// amount, as in "Buckwheat 150".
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
			// Header rows are skipped because they have no amount view. The match is on the same
			// "name amount" text that meals builds.
			if (amount != null && food.equals(title.getText() + " " + amount.getText())) {
				return row;
			}
		}
		// The failure message lists the whole day, so a mismatch shows what was there.
		throw new AssertionError("No row " + food + " in " + meals(main));
	}

	/** The nutritional value screen's rows: each meal's title, then its values as name and value. */
	private static List<String> values(Activity summary) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) summary.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row with a visible title layout starts a new meal group, so the meal title is
			// added before that row's value line.
			if (row.findViewById(R.id.title_layout).getVisibility() == View.VISIBLE) {
				rows.add(((TextView) row.findViewById(R.id.meal_title)).getText().toString());
			}
			// Each row adds its value line, as in "Calories 165".
			rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.value)).getText());
		}
		return rows;
	}

	/** Posts a meal of one food on a date, as the app of another device would. */
	private static void postMeal(Date date, String name, Long food, Double amount) throws Exception {
		// Only the food ID, the amount and the not-eaten flag are set.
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
		// The meal goes to the service directly, without passing through the app.
		new NutritionsService().createClientHealthProgramItemsWithMeals(meals);
	}

	/** The meals the server holds for a date: name, then each food's amount and whether eaten. */
	private static List<String> serverMeals(Date date) throws Exception {
		List<String> result = new ArrayList<String>();
		List<ClientMenuItemTO> menus = new NutritionsService()
				.loadHealthProgram(DateUtil.initDateEx(date), DateUtil.initDateEx(date)).getMenusList();
		for (ClientMenuItemTO menu : menus) {
			for (ClientMealItemTO meal : menu.getMealsList()) {
				// Gives one line per meal, as in "Breakfast: 150.0 false 1.0 false" for two foods
				// in the order the server lists them.
				StringBuilder foods = new StringBuilder(meal.getName() + ":");
				for (ClientNutritionItemTO food : meal.getNutritionList()) {
					foods.append(' ').append(food.getAmount()).append(' ').append(food.getExecuted());
				}
				result.add(foods.toString());
			}
		}
		return result;
	}

	@Test
	public void addingAnActionWithItsValuesPeriodAndClarificationShowsItAndPostsEachDay() throws Exception {
		MainActivity main = openActions();
		Activity param = pickAction(main, "Walking", "Physical activity", "Cardio");
		// The sub-title joins the category path with " => ".
		assertEquals("Physical activity => Cardio", ((TextView) param.findViewById(R.id.sub_title)).getText().toString());
		type(param, params(param).get(0), "30");
		param.findViewById(R.id.period_button).performClick();
		// Here the period button leads straight to the period screen, which follow returns after
		// 500 ms.
		repeatDaily(StartApp.follow(param, 500), 2);
		assertEquals(param, StartApp.follow(param, 500));
		param.findViewById(R.id.clarification).performClick();
		Activity clarification = StartApp.followTo(param, ClarificationActivity.class, 3000);
		type(clarification, R.id.clarification, "Brisk pace");
		clarification.findViewById(R.id.save).performClick();
		assertEquals(param, StartApp.follow(clarification, 500));
		saveAction(main, param);

		assertEquals(List.of("Physical activity", "Walking (Cardio)"), actions(main));
		// The clarification comes back in the expert-comment slot, after a space and with no " /
		// ", which serverActions uses only for the client's comment.
		assertEquals(List.of("Walking false [30.0] Brisk pace"), serverActions(today()));
		assertEquals(serverActions(today()), serverActions(DateUtil.addDays(today(), 2)));
		// The series of 2 repeats covers today to day 2, so day 3 is empty.
		assertEquals(List.of(), serverActions(DateUtil.addDays(today(), 3)));
	}

	@Test
	public void aCustomActionIsCreatedOnTheServerAndAddedToTheDay() throws Exception {
		MainActivity main = openActions();
		Activity list = actionList(main, text(R.string.all_actions));
		((EditText) list.findViewById(R.id.list_filter)).setText("Yoga");
		StartApp.follow(list, 300);
		list.findViewById(R.id.add_button).performClick();
		Activity create = StartApp.followTo(list, ActionAddActionActivity.class, 3000);
		// The text typed in the list filter is carried over as the new action's name.
		assertEquals("Yoga", ((EditText) create.findViewById(R.id.metadata_name)).getText().toString());
		create.findViewById(R.id.category).performClick();
		spin(StartApp.followTo(create, WheeelDialogActivity.class, 3000), "Relaxation");
		assertEquals("Relaxation", ((TextView) create.findViewById(R.id.categoty_title)).getText().toString());
		create.findViewById(R.id.button_ok).performClick();
		Activity param = StartApp.followTo(create, ActionCommParamActivity.class, 3000);
		StartApp.follow(param, 300);
		assertEquals("Yoga", ((TextView) param.findViewById(R.id.title)).getText().toString());
		type(param, params(param).get(0), "20");
		saveAction(main, param);

		assertEquals(List.of("Relaxation", "Yoga"), actions(main));
		assertEquals(List.of("Yoga false [20.0]"), serverActions(today()));
		List<String> relaxation = new ArrayList<String>();
		for (HealthProgramCategoryTO category : new ActionsService().loadAllmetadata("en")) {
			for (HealthProgramMetaItemTO action : category.getName().equals("Relaxation") ? category.getItemList()
					: List.<HealthProgramMetaItemTO>of()) {
				relaxation.add(action.getName());
			}
		}
		// The new action is listed after the two that Relaxation already held.
		assertEquals(List.of("Meditation", "Breathing exercises", "Yoga"), relaxation);
	}

	@Test
	public void afterAnActionWasOpenedTheNewActionScreenStillOffersEveryCategory() throws Exception {
		MainActivity main = openActions();
		Activity list = actionList(main, text(R.string.all_actions));
		ListView items = (ListView) list.findViewById(R.id.list);
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.followTo(list, ActionCommParamActivity.class, 3000);
		param.onBackPressed();
		// After backing out of an opened action, the list must be in front again. The category
		// wheel must still offer Relaxation.
		assertEquals(list, StartApp.follow(param, 500));
		list.findViewById(R.id.add_button).performClick();
		Activity create = StartApp.followTo(list, ActionAddActionActivity.class, 3000);
		type(create, R.id.metadata_name, "Yoga");
		create.findViewById(R.id.category).performClick();
		spin(StartApp.followTo(create, WheeelDialogActivity.class, 3000), "Relaxation");
		create.findViewById(R.id.button_ok).performClick();
		saveAction(main, StartApp.followTo(create, ActionCommParamActivity.class, 3000));
		assertEquals(List.of("Relaxation", "Yoga"), actions(main));
	}

	@Test
	public void editingCommentingMarkingDoneAndDeletingActionsPostsEachChange() throws Exception {
		MainActivity main = openActions();
		Activity param = pickAction(main, "Walking", "Physical activity", "Cardio");
		type(param, params(param).get(0), "30");
		saveAction(main, param);
		saveAction(main, pickAction(main, "Meditation", "Relaxation"));
		assertEquals(List.of("Physical activity", "Walking (Cardio)", "Relaxation", "Meditation"), actions(main));

		Activity edit = editAction(main, "Walking");
		// The edit screen shows the saved value 30 as the field's hint, not as its text.
		assertEquals("30", params(edit).get(0).getHint().toString());
		edit.findViewById(R.id.comment).performClick();
		Activity comment = StartApp.followTo(edit, CommentActivity.class, 3000);
		type(comment, R.id.client_comm, "Felt good");
		bar(comment, R.id.green_button).performClick();
		// OK on the comment screen returns to the same edit screen.
		assertEquals(edit, StartApp.followTo(comment, ActionCommParamEditActivity.class, 3000));
		type(edit, params(edit).get(0), "45");
		assertEquals(View.VISIBLE, edit.findViewById(R.id.save).getVisibility());
		saveAction(main, edit);
		actionRow(main, "Walking").findViewById(R.id.check_box).performClick();
		StartApp.follow(main, 1500);
		// Once Walking is ticked, the expected list shows its category as "done" without a row for
		// Walking.
		assertEquals(List.of("Physical activity done", "Relaxation", "Meditation"), actions(main));
		// The client comment follows the values after " / ".
		assertEquals(List.of("Walking true [45.0] / Felt good", "Meditation false []"), serverActions(today()));

		pickMenu(main, text(R.string.menu_action_delete));
		assertEquals(View.VISIBLE, shown(main, R.id.delete_layout_bottom).getVisibility());
		actionRow(main, "Meditation").performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 1500);
		// delete_ok_button leaves delete mode, which hides the bottom bar.
		shown(main, R.id.delete_ok_button).performClick();
		StartApp.follow(main, 500);

		assertEquals(View.GONE, shown(main, R.id.delete_layout_bottom).getVisibility());
		assertEquals(List.of("Physical activity done"), actions(main));
		assertEquals(List.of("Walking true [45.0] / Felt good"), serverActions(today()));
	}

	@Test
	public void theChartOfAParameterShowsItsValueOfEachDay() throws Exception {
		MainActivity main = openActions();
		// arrow_left moves the day list back one day, so the first Walking value of 20 is saved
		// for yesterday; arrow_right then returns to today for the value 30.
		shown(main, R.id.arrow_left).performClick();
		StartApp.follow(main, 1000);
		Activity param = pickAction(main, "Walking", "Physical activity", "Cardio");
		type(param, params(param).get(0), "20");
		saveAction(main, param);
		shown(main, R.id.arrow_right).performClick();
		StartApp.follow(main, 1000);
		param = pickAction(main, "Walking", "Physical activity", "Cardio");
		type(param, params(param).get(0), "30");
		saveAction(main, param);

		Activity edit = editAction(main, "Walking");
		// The image of the first parameter section opens the chart of that parameter.
		views(edit.findViewById(R.id.content), ActionCommonParamSection.class).get(0).findViewById(R.id.image).performClick();
		Activity graph = StartApp.followTo(edit, ActionGraphActivity.class, 3000);
		StartApp.follow(graph, 2000);

		assertEquals("Duration", graph.getTitle().toString());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.graphView).getVisibility());
		// Map equality ignores the order of the LinkedHashMap that chart returns.
		assertEquals(Map.of(DateUtil.addDays(today(), -1), 20f, today(), 30f), chart(graph));
	}

	@Test
	public void withAnExpertTheBarOfAComingDayOffersOnlySyncWhichLoadsWhatTheServerHoldsForThatDay() throws Exception {
		Expert.takeOn("anna");
		MainActivity main = openActions();
		shown(main, R.id.arrow_right).performClick();
		StartApp.follow(main, 1000);
		assertEquals(View.GONE, shown(main, R.id.add_button).getVisibility());
		assertEquals(View.GONE, bar(main, R.id.spinner).getVisibility());
		assertEquals(View.VISIBLE, bar(main, R.id.sync_button).getVisibility());
		// The action is posted for tomorrow while that day is shown, and stays hidden until the
		// sync button is pressed.
		postAction(DateUtil.addDays(today(), 1), 831);
		StartApp.follow(main, 1000);
		assertEquals(List.of(), actions(main));

		bar(main, R.id.sync_button).performClick();
		StartApp.follow(main, 2000);
		assertEquals(List.of("Relaxation", "Meditation"), actions(main));
	}

	@Test
	public void deletingAnActionOfADailySeriesTakesThisDayOrTheRestOfThePeriod() throws Exception {
		MainActivity main = openActions();
		Activity param = pickAction(main, "Meditation", "Relaxation");
		param.findViewById(R.id.period_button).performClick();
		repeatDaily(StartApp.follow(param, 500), 3);
		assertEquals(param, StartApp.follow(param, 500));
		saveAction(main, param);

		pickMenu(main, text(R.string.menu_action_delete));
		actionRow(main, "Meditation").performClick();
		// A second click on the same row unselects it, so deleting now leaves both rows in place.
		actionRow(main, "Meditation").performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 500);
		assertEquals(List.of("Relaxation", "Meditation"), actions(main));
		actionRow(main, "Meditation").performClick();
		shown(main, R.id.delete_button).performClick();
		// With Meditation selected, the period question appears, and R.id.cur removes only today;
		// day 1 still holds the action.
		answerScope(main, "Delete the whole period?", R.id.cur);
		StartApp.follow(main, 1500);
		shown(main, R.id.delete_ok_button).performClick();
		assertEquals(List.of(), actions(main));
		assertEquals(List.of(), serverActions(today()));
		assertEquals(List.of("Meditation false []"), serverActions(DateUtil.addDays(today(), 1)));

		shown(main, R.id.arrow_right).performClick();
		StartApp.follow(main, 1000);
		assertEquals(List.of("Relaxation", "Meditation"), actions(main));
		pickMenu(main, text(R.string.menu_action_delete));
		actionRow(main, "Meditation").performClick();
		shown(main, R.id.delete_button).performClick();
		// R.id.all on day 1 removes the rest of the series, which the loop checks as empty for
		// days 1 to 3.
		answerScope(main, "Delete the whole period?", R.id.all);
		StartApp.follow(main, 1500);
		assertEquals(List.of(), actions(main));
		for (int day = 1; day <= 3; day++) {
			assertEquals(List.of(), serverActions(DateUtil.addDays(today(), day)));
		}
	}

	@Test
	public void repeatingAnActionFromItsScreenAddsTheSeriesAndNotRepeatingItAnyMoreEndsIt() throws Exception {
		MainActivity main = openActions();
		saveAction(main, pickAction(main, "Meditation", "Relaxation"));

		Activity edit = editAction(main, "Meditation");
		edit.findViewById(R.id.period_button).performClick();
		// A series of 2 repeats made from an existing action covers today, day 1 and day 2.
		repeatDaily(StartApp.follow(edit, 500), 2);
		assertEquals(edit, StartApp.follow(edit, 500));
		assertEquals(text(R.string.daily), ((TextView) edit.findViewById(R.id.period_title)).getText().toString());
		saveAction(main, edit);
		for (int day = 0; day <= 2; day++) {
			assertEquals(List.of("Meditation false []"), serverActions(DateUtil.addDays(today(), day)));
		}

		shown(main, R.id.arrow_right).performClick();
		StartApp.follow(main, 1000);
		edit = editAction(main, "Meditation");
		edit.findViewById(R.id.period_button).performClick();
		Activity period = StartApp.followTo(edit, PeriodActivity.class, 3000);
		// Position 0 of the period list gives the don't-repeat kind. Saving it from day 1 keeps
		// today and day 1 but empties day 2.
		shadowOf((ListView) period.findViewById(R.id.list)).performItemClick(0);
		bar(period, R.id.green_button).performClick();
		assertEquals(edit, StartApp.follow(period, 500));
		assertEquals(text(R.string.dont_repeat), ((TextView) edit.findViewById(R.id.period_title)).getText().toString());
		saveAction(main, edit);

		assertEquals(List.of("Relaxation", "Meditation"), actions(main));
		assertEquals(List.of("Meditation false []"), serverActions(today()));
		assertEquals(List.of("Meditation false []"), serverActions(DateUtil.addDays(today(), 1)));
		assertEquals(List.of(), serverActions(DateUtil.addDays(today(), 2)));
	}

	@Test
	public void theMenuOffersAddingOnAnEmptyDayAndDeletingOnceTheDayHasActions() throws Exception {
		MainActivity main = openActions();
		assertEquals(View.VISIBLE, shown(main, R.id.no_actions).getVisibility());
		// On an empty day the menu offers only adding; deleting appears once the day has an
		// action.
		assertEquals(List.of(text(R.string.menu_action_add)), menu(main));

		Activity categories = pickMenu(main, text(R.string.menu_action_add));
		assertEquals(ActionMetadataActivity.class, categories.getClass());
		StartApp.follow(categories, 500);
		tapText(categories.findViewById(R.id.content), "Relaxation");
		Activity list = StartApp.followTo(categories, ActionMetadataListFilterActivity.class, 3000);
		// Picks the first action listed under Relaxation, which the day list then shows as
		// Breathing exercises.
		shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(firstItem((ListView) list.findViewById(R.id.list)));
		saveAction(main, StartApp.followTo(list, ActionCommParamActivity.class, 3000));

		assertEquals(View.GONE, shown(main, R.id.no_actions).getVisibility());
		assertEquals(List.of("Relaxation", "Breathing exercises"), actions(main));
		assertEquals(List.of(text(R.string.menu_action_add), text(R.string.menu_action_delete)), menu(main));
	}

	@Test
	public void withAnExpertAnActionAddedTodayComesDoneWithTheValuesAsTheUsers() throws Exception {
		Expert.takeOn("anna");
		MainActivity main = openActions();
		Activity param = pickAction(main, "Walking", "Physical activity", "Cardio");
		// In the expert case the action screen hides the period and clarification controls.
		assertEquals(View.GONE, param.findViewById(R.id.period_layout).getVisibility());
		assertEquals(View.GONE, param.findViewById(R.id.clarification).getVisibility());
		type(param, params(param).get(0), "30");
		saveAction(main, param);

		assertEquals(List.of("Physical activity done"), actions(main));
		// An action added today in the expert case is stored as done with the entered value.
		assertEquals(List.of("Walking true [30.0]"), serverActions(today()));
	}

	@Test
	public void theChartLoadsItsPeriodFromTheServerFirstAndSaysWhenAParameterHasNoValues() throws Exception {
		MainActivity main = openActions();
		// The action posted a week ago gives the chart a point for that day besides today's 30.
		postAction(DateUtil.addDays(today(), -7), 801, duration(15.0));
		Activity param = pickAction(main, "Walking", "Physical activity", "Cardio");
		type(param, params(param).get(0), "30");
		saveAction(main, param);

		Activity edit = editAction(main, "Walking");
		// The sections are kept so that the second parameter's chart can be opened after
		// returning.
		List<ActionCommonParamSection> sections = new ArrayList<ActionCommonParamSection>();
		for (View section : views(edit.findViewById(R.id.content), ActionCommonParamSection.class)) {
			sections.add((ActionCommonParamSection) section);
		}
		sections.get(0).findViewById(R.id.image).performClick();
		Activity graph = StartApp.followTo(edit, ActionGraphActivity.class, 3000);
		StartApp.follow(graph, 2000);
		assertEquals(Map.of(DateUtil.addDays(today(), -7), 15f, today(), 30f), chart(graph));

		graph.onBackPressed();
		assertEquals(edit, StartApp.follow(graph, 500));
		sections.get(1).findViewById(R.id.image).performClick();
		graph = StartApp.followTo(edit, ActionGraphActivity.class, 3000);
		StartApp.follow(graph, 2000);
		assertEquals("Distance", graph.getTitle().toString());
		// The Distance parameter has no values, so the chart shows its no-data view instead of the
		// graph.
		assertEquals(View.VISIBLE, graph.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, graph.findViewById(R.id.graphView).getVisibility());
	}

	@Test
	public void aNewActionOfASubCategoryIsCreatedInItAndABlankNameCreatesNothing() throws Exception {
		MainActivity main = openActions();
		Activity list = actionList(main, text(R.string.all_actions));
		list.findViewById(R.id.add_button).performClick();
		Activity create = StartApp.followTo(list, ActionAddActionActivity.class, 3000);
		// Without a category chosen, the create screen starts from Physical activity and Cardio.
		// OK with a blank name returns to the list without creating anything.
		assertEquals("Physical activity", ((TextView) create.findViewById(R.id.categoty_title)).getText().toString());
		assertEquals("Cardio", ((TextView) create.findViewById(R.id.sub_categoty_title)).getText().toString());
		create.findViewById(R.id.button_ok).performClick();
		assertEquals(list, StartApp.follow(create, 500));

		list.findViewById(R.id.add_button).performClick();
		create = StartApp.followTo(list, ActionAddActionActivity.class, 3000);
		type(create, R.id.metadata_name, "Plank");
		create.findViewById(R.id.sub_category).performClick();
		spin(StartApp.followTo(create, WheeelDialogActivity.class, 3000), "Strength");
		assertEquals("Strength", ((TextView) create.findViewById(R.id.sub_categoty_title)).getText().toString());
		create.findViewById(R.id.button_ok).performClick();
		Activity param = StartApp.followTo(create, ActionCommParamActivity.class, 3000);
		StartApp.follow(param, 300);
		assertEquals("Physical activity => Strength", ((TextView) param.findViewById(R.id.sub_title)).getText().toString());
		saveAction(main, param);

		assertEquals(List.of("Physical activity", "Plank (Strength)"), actions(main));
		assertEquals(List.of("Plank false []"), serverActions(today()));
		List<String> strength = new ArrayList<String>();
		for (HealthProgramCategoryTO category : new ActionsService().loadAllmetadata("en")) {
			// Sub-category items sit one level down, so each category's own sub-category list is
			// walked.
			for (HealthProgramCategoryTO group : category.getCategoryList()) {
				for (HealthProgramMetaItemTO action : group.getName().equals("Strength") ? group.getItemList()
						: List.<HealthProgramMetaItemTO>of()) {
					strength.add(action.getName());
				}
			}
		}
		assertEquals(List.of("Push-ups", "Squats", "Plank"), strength);
	}

	@Test
	public void aClarificationOfAnActionOfADailySeriesChangesThisDayOrTheRestOfThePeriod() throws Exception {
		MainActivity main = openActions();
		Activity param = pickAction(main, "Meditation", "Relaxation");
		param.findViewById(R.id.period_button).performClick();
		repeatDaily(StartApp.follow(param, 500), 2);
		assertEquals(param, StartApp.follow(param, 500));
		saveAction(main, param);

		// R.id.cur puts "Ten minutes" on today only. The follow-up with R.id.all from day 1 sets
		// "Twenty minutes" on days 1 and 2 and leaves today unchanged.
		clarify(main, "Meditation", "Ten minutes", R.id.cur);
		assertEquals(List.of("Meditation false [] Ten minutes"), serverActions(today()));
		assertEquals(List.of("Meditation false []"), serverActions(DateUtil.addDays(today(), 1)));
		shown(main, R.id.arrow_right).performClick();
		StartApp.follow(main, 1000);
		clarify(main, "Meditation", "Twenty minutes", R.id.all);

		assertEquals(List.of("Meditation false [] Ten minutes"), serverActions(today()));
		for (int day = 1; day <= 2; day++) {
			assertEquals(List.of("Meditation false [] Twenty minutes"), serverActions(DateUtil.addDays(today(), day)));
		}
	}

	@Test
	public void endingADailySeriesEarlierFromADayOfItKeepsTheDaysBefore() throws Exception {
		MainActivity main = openActions();
		Activity param = pickAction(main, "Meditation", "Relaxation");
		param.findViewById(R.id.period_button).performClick();
		repeatDaily(StartApp.follow(param, 500), 3);
		assertEquals(param, StartApp.follow(param, 500));
		saveAction(main, param);

		shown(main, R.id.arrow_right).performClick();
		StartApp.follow(main, 1000);
		Activity edit = editAction(main, "Meditation");
		edit.findViewById(R.id.period_button).performClick();
		// Repeating once from day 1 ends the series at day 2, so the original days 0 to 2 remain
		// and day 3 is emptied.
		repeatDaily(StartApp.follow(edit, 500), 1);
		assertEquals(edit, StartApp.follow(edit, 500));
		saveAction(main, edit);

		assertEquals(List.of("Relaxation", "Meditation"), actions(main));
		for (int day = 0; day <= 2; day++) {
			assertEquals(List.of("Meditation false []"), serverActions(DateUtil.addDays(today(), day)));
		}
		assertEquals(List.of(), serverActions(DateUtil.addDays(today(), 3)));
	}

	/** Logs in and shows the action module's fragment in the main screen. */
	private static MainActivity openActions() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		showModule(main, Constants.MODULE_ACTIONS);
		return main;
	}

	/** From the day's add button through the categories to the action's list, where it picks the action. */
	private static Activity pickAction(MainActivity main, String action, String... categories) throws Exception {
		Activity list = actionList(main, categories);
		ListView items = (ListView) list.findViewById(R.id.list);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Matches the action by the name of the list item, not by its position.
			if (action.equals(((MetadataListItem) items.getAdapter().getItem(i)).getName())) {
				shadowOf(items).performItemClick(i);
				Activity param = StartApp.followTo(list, ActionCommParamActivity.class, 3000);
				StartApp.follow(param, 300);
				return param;
			}
		}
		// The action has to be in the list reached through the given categories.
		throw new AssertionError("No action " + action);
	}

	/** From the day's add button through the categories (or All actions) to the list of actions. */
	private static Activity actionList(MainActivity main, String... categories) throws Exception {
		shown(main, R.id.add_button).performClick();
		Activity screen = StartApp.followTo(main, ActionMetadataActivity.class, 3000);
		// Each tapped category opens a deeper screen, which is followed before the next tap.
		// Passing only "All actions" goes straight to the full list.
		for (String category : categories) {
			StartApp.follow(screen, 500);
			tapText(screen.findViewById(R.id.content), category);
			screen = StartApp.follow(screen, 500);
		}
		assertEquals(ActionMetadataListFilterActivity.class, screen.getClass());
		return screen;
	}

	/** On an action's screen: saves, and waits for the day to show the new action. */
	private static void saveAction(MainActivity main, Activity param) throws Exception {
		param.findViewById(R.id.save).performClick();
		// Saving an action is given up to 5000 ms to return to the day, and then 2000 ms for the
		// list to reload.
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 5000));
		StartApp.follow(main, 2000);
	}

	/** The value fields of an action's screen, in the order of the parameters. */
	private static List<EditText> params(Activity screen) {
		List<EditText> fields = new ArrayList<EditText>();
		// The fields are returned in the order views finds them under R.id.content.
		for (View field : views(screen.findViewById(R.id.content), EditText.class)) {
			fields.add((EditText) field);
		}
		return fields;
	}

	/**
	 * The day's list as the user sees it: each category, then its actions with their sub-category;
	 * "done" marks a ticked action and a category whose actions are all done.
	 */
	private static List<String> actions(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView sub = (TextView) row.findViewById(R.id.sub_title);
			CheckBox done = (CheckBox) row.findViewById(R.id.check_box);
			View mark = row.findViewById(R.id.image);
			String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
			// A sub-title is added in brackets only when it is visible.
			title += sub == null || sub.getVisibility() != View.VISIBLE ? "" : " (" + sub.getText() + ")";
			// Action rows use their check box. Rows without one count as done when their image is
			// visible.
			boolean isDone = done != null ? done.isChecked() : mark != null && mark.getVisibility() == View.VISIBLE;
			rows.add(isDone ? title + " done" : title);
		}
		return rows;
	}

	/** The day list's row of an action. */
	private static View actionRow(MainActivity main, String action) {
		ExpandableListView list = (ExpandableListView) shown(main, R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only rows with a check box are action rows, so category rows are never returned.
			if (row.findViewById(R.id.check_box) != null
					&& action.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("No action " + action + " in " + actions(main));
	}

	/** Taps the day list's row of an action to open its screen. */
	private static Activity editAction(MainActivity main, String action) throws Exception {
		actionRow(main, action).performClick();
		Activity edit = StartApp.followTo(main, ActionCommParamEditActivity.class, 3000);
		StartApp.follow(edit, 300);
		return edit;
	}

	/** The items of the action bar's menu. */
	private static List<String> menu(Activity screen) {
		Spinner spinner = (Spinner) bar(screen, R.id.spinner);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Reads each entry from its drop-down view, as the open spinner would show it.
			View item = spinner.getAdapter().getDropDownView(i, null, spinner);
			items.add(((TextView) item.findViewById(R.id.item_text)).getText().toString());
		}
		return items;
	}

	/**
	 * From an action's screen: writes a clarification, answers the "whole period" dialog with the
	 * given button and goes back to the day.
	 */
	private static void clarify(MainActivity main, String action, String text, int scope) throws Exception {
		Activity edit = editAction(main, action);
		edit.findViewById(R.id.clarification).performClick();
		Activity clarification = StartApp.followTo(edit, ClarificationActivity.class, 3000);
		type(clarification, R.id.clarification, text);
		clarification.findViewById(R.id.save).performClick();
		// The question is answered on the clarification screen before it returns to the edit
		// screen.
		answerScope(clarification, "Change the whole period?", scope);
		assertEquals(edit, StartApp.follow(clarification, 500));
		// Backing out of the edit screen returns to the same MainActivity.
		edit.onBackPressed();
		assertEquals(main, StartApp.follow(edit, 1500));
	}

	/** The points the chart view holds, by date, of its one series. */
	private static Map<Date, Float> chart(Activity graph) {
		// ReflectionHelpers reads the chart view's field "fullData" directly. The chart must hold
		// exactly one series.
		List<List<GraphData>> series = ReflectionHelpers.getField(graph.findViewById(R.id.graphView), "fullData");
		assertEquals(1, series.size());
		Map<Date, Float> points = new LinkedHashMap<Date, Float>();
		for (GraphData point : series.get(0)) {
			points.put(point.getDate(), point.getValue());
		}
		return points;
	}

	/**
	 * An action on the server for a date that the app doesn't hold, with its values, as the expert's
	 * side or another device would post it.
	 */
	private static void postAction(Date date, long action, ActionParameterValueTO... values) throws Exception {
		ScheduleTO schedule = new ScheduleTO();
		schedule.setStartDate(DateUtil.initDateEx(date));
		ClientActionItemTO item = new ClientActionItemTO();
		item.setScheduleTO(schedule);
		item.setActionItemId(action);
		// The first call returns the schedule ID, which the second call needs to fill in that
		// day's values.
		Long scheduleId = new ActionsService().createOrUpdateClientHealthProgramItems(item);
		// With no values, only the schedule is created and the day stays not done.
		if (values.length > 0) {
			ClientActionItemTO day = new ClientActionItemTO();
			day.setScheduleId(scheduleId);
			day.setDate(DateUtil.initDateEx(date));
			day.setExecuted(true);
			day.setParameterList(List.of(values));
			ClientActionItemTO change = new ClientActionItemTO();
			change.setActionItemList(List.of(day));
			new ActionsService().changeHealthProgramItems(change);
		}
	}

	/** A value of the physical activities' Duration parameter. */
	private static ActionParameterValueTO duration(Double value) {
		ActionParameterValueTO duration = new ActionParameterValueTO();
		duration.setParameterId(51L);
		duration.setValue(value);
		return duration;
	}

	/** The actions the server holds for a date: name, whether done, the values and the comments. */
	private static List<String> serverActions(Date date) throws Exception {
		List<String> result = new ArrayList<String>();
		for (ClientActionItemTO item : new ActionsService()
				.loadHealthProgram(DateUtil.initDateEx(date), DateUtil.initDateEx(date)).getActionItemTOs()) {
			List<Double> values = new ArrayList<Double>();
			for (ActionParameterValueTO value : item.getParameterList()) {
				values.add(value.getValue());
			}
			// A null comment adds nothing. The expert comment follows a space and the client
			// comment follows " / ".
			String comments = (item.getExpertComment() == null ? "" : " " + item.getExpertComment())
					+ (item.getClientComment() == null ? "" : " / " + item.getClientComment());
			// The action's name is looked up in the local catalogue by the item's action ID.
			result.add(ActionEDao.getByUID(item.getActionItemId()).getName() + " " + item.getExecuted() + " " + values
					+ comments);
		}
		return result;
	}
}

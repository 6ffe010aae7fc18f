/*
 * Drives the lab tests list, reached from the health card tab, through Robolectric: adding,
 * editing and deleting results, syncing, the Date & test filter, the history table, the charts and
 * the colour marks of values. Each test registers a fresh user, logs in and opens the list before
 * acting, and most of them seed results with postLabTest, then sync and reopen so the list
 * rebuilds from stored data. Assertions read the screen through small helpers that turn views into
 * plain strings, lists and maps, and read the server's state through serverValues. Adding a result
 * needs a birthdate and gender first, so fillProfile runs before openAdd or openEdit in every test
 * that stores a value.
 */
package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.WheelDialogLabTestActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestGraphActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistogramListActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistoryActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.component.ext.HelpViewEx;
import com.quabetro.izdorov.component.section.AllTestsSection;
import com.quabetro.izdorov.component.section.DateSection;
import com.quabetro.izdorov.component.section.HealthCardSection;
import com.quabetro.izdorov.component.section.LabTestDDSection;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.component.section.Section;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.service.backend.AnalysesService;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The lab tests (module 9, opened from the health card tab) and the screens they open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LabTestScreensTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		// Starting the backend and registering the same user before every test gives each test an
		// empty account that StartApp.logIn can enter with those credentials.
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void aResultOfAPastDateIsAddedAfterTheProfileIsFilledStoredAndPosted() throws Exception {
		// With no results yet, the list shows its no_lab_tests view; the assertion after the save
		// expects that view to go GONE.
		MainActivity main = openLabTests();
		assertEquals(View.VISIBLE, shown(main, R.id.no_lab_tests).getVisibility());
		// fillProfile is needed here because the first tap on Add offers the profile rather than
		// opening the add screen.
		fillProfile(main);
		Activity add = openAdd(main);
		assertEquals(text(R.string.add_lab_test), add.getTitle().toString());
		chooseType(add, "Complete blood count");
		// A date two days back is past, so the date picker keeps it and does not clamp it to
		// today.
		Date twoDaysAgo = DateUtil.addDays(today(), -2);
		chooseDate(add, twoDaysAgo);
		// The keys come from fields, in list order, as title plus unit, so this checks both which
		// parameters the chosen type has and their order.
		assertEquals(List.of("Haemoglobin g/l", "White blood cells 10^9/l"), List.copyOf(fields(add).keySet()));
		type(add, fields(add).get("Haemoglobin g/l"), "135");
		type(add, fields(add).get("White blood cells 10^9/l"), "6.5");
		bar(add, R.id.green_button).performClick();
		// A successful save is expected to close the add screen and land back on main within three
		// seconds.
		assertEquals(main, StartApp.follow(add, 3000));

		// Both typed values reach the server under the chosen date, with "135" posted as "135.0"
		// and "6.5" unchanged.
		assertEquals(Map.of(twoDaysAgo, Map.of(101L, "135.0", 102L, "6.5")), serverValues());
		assertEquals(View.GONE, shown(main, R.id.no_lab_tests).getVisibility());
		assertEquals(List.of("Complete blood count"), groups(main));
		// Each row reads name, value, unit and range, so 135 sits inside 120-160 and 6.5 inside
		// 4-9.
		assertEquals(List.of("Haemoglobin 135 g/l 120-160", "White blood cells 6.5 10^9/l 4-9"), results(shown(main, R.id.content)));
		assertNoErrorAbout("analysis");
	}

	@Test
	public void aGroupsEditButtonOpensItsResultsWhoseChangedValueIsStoredAndPostedAndWhichDeleteRemoves() throws Exception {
		// openWithResults leaves yesterday's blood chemistry (4.8 and 6.1) and last week's
		// haemoglobin (112) on the server and in the list.
		MainActivity main = openWithResults();
		// The first visit with results shows the help overlay, which would cover the list and must
		// be closed before the edit button is tapped.
		closeHelp(main);
		fillProfile(main);
		Activity edit = openEdit(main, "Blood chemistry");
		assertEquals(text(R.string.edit_lab_test), edit.getTitle().toString());
		// The edit screen is filled from the stored result, so Cholesterol shows yesterday's 6.1.
		assertEquals("6.1", fields(edit).get("Cholesterol mmol/l").getText().toString());
		type(edit, fields(edit).get("Cholesterol mmol/l"), "5.1");
		bar(edit, R.id.green_button).performClick();
		assertEquals(main, StartApp.follow(edit, 3000));
		assertEquals(List.of("Glucose 4.8 mmol/l 3.9-5.5", "Cholesterol 5.1 mmol/l 3-5.2"), results(shown(main, R.id.content)));
		// Only the edited value changes on the server: yesterday's Cholesterol becomes 5.1, while
		// Glucose and last week's haemoglobin stay as they were.
		assertEquals(Map.of(weekAgo(), Map.of(101L, "112"), yesterday(), Map.of(201L, "4.8", 202L, "5.1")), serverValues());

		edit = openEdit(main, "Blood chemistry");
		// as on a device, the screen's first field has the focus
		shadowOf(edit).setCurrentFocus(fields(edit).get("Glucose mmol/l"));
		edit.findViewById(R.id.delete_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.lab_test_delete_dialog_text), shadowOf(confirm).getMessage().toString());
		// Confirming the dialog deletes the whole group for that date and returns to main.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(main, StartApp.follow(edit, 3000));
		// With yesterday's result gone, the title moves to the latest remaining date, a week ago,
		// and the list shows that date's group.
		assertEquals(longDate(weekAgo()), ((TextView) shown(main, R.id.title)).getText().toString());
		assertEquals(List.of("Complete blood count"), groups(main));
		assertEquals(Map.of(weekAgo(), Map.of(101L, "112")), serverValues());
	}

	@Test
	public void savingASecondTestOfATypeOnADateShowsItsMessageAndKeepsTheScreen() throws Exception {
		MainActivity main = openWithResults();
		closeHelp(main);
		fillProfile(main);
		Activity add = openAdd(main);
		chooseType(add, "Blood chemistry");
		chooseDate(add, yesterday());
		type(add, fields(add).get("Glucose mmol/l"), "5.0");
		bar(add, R.id.green_button).performClick();
		// A refused save leaves the add screen in front rather than returning to main.
		assertEquals(add, StartApp.follow(add, 1000));
		assertEquals(text(R.string.dialog_er_lab_test_error_date), dialogText());
		assertFalse(add.isFinishing());
		// The server still holds the earlier values (Glucose 4.8, Cholesterol 6.1), so the refused
		// value 5.0 was never posted.
		assertEquals(Map.of(weekAgo(), Map.of(101L, "112"), yesterday(), Map.of(201L, "4.8", 202L, "6.1")), serverValues());
	}

	@Test
	public void theDatePickerStopsAtTodayAndTheValueFieldRefusesMoreThanFourDigitsAndTwoDecimals() throws Exception {
		MainActivity main = openLabTests();
		fillProfile(main);
		Activity add = openAdd(main);
		// Asking for tomorrow is expected to be clamped: the Date row's title then shows today,
		// formatted with R.string.format_date.
		chooseDate(add, DateUtil.addDays(today(), 1));
		assertEquals(DateUtil.formatDate(today(), R.string.format_date),
				((TextView) section(add, text(R.string.lab_test_date)).findViewById(R.id.title)).getText().toString());

		chooseType(add, "Complete blood count");
		EditText haemoglobin = fields(add).get("Haemoglobin g/l");
		// The field keeps at most four digits before the point and two after it, so "1234.5" is
		// accepted.
		type(add, haemoglobin, "1234.5");
		haemoglobin.append("6");
		// After "6" the text is "1234.56"; a third decimal "7" is refused and the text stays the
		// same.
		haemoglobin.append("7");
		assertEquals("1234.56", haemoglobin.getText().toString());
		type(add, haemoglobin, "12345");
		// Five whole digits are refused as a whole, so setting "12345" leaves the field empty
		// rather than cut to four digits.
		assertEquals("", haemoglobin.getText().toString());
	}

	@Test
	public void syncLoadsTheResultsThatTheServerHolds() throws Exception {
		MainActivity main = openLabTests();
		Date yesterday = DateUtil.addDays(today(), -1);
		// Posting on the server alone does not change the list, which still shows no_lab_tests
		// until a sync.
		postLabTest(yesterday, 2L, new AnalysisInstanceTO(201L, "4.8"), new AnalysisInstanceTO(202L, "6.1"));
		assertEquals(View.VISIBLE, shown(main, R.id.no_lab_tests).getVisibility());

		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		// The list is reopened after the sync so it rebuilds from what the sync stored.
		reopen(main);
		assertEquals(List.of("Blood chemistry"), groups(main));
		assertEquals(List.of("Glucose 4.8 mmol/l 3.9-5.5", "Cholesterol 6.1 mmol/l 3-5.2"), results(shown(main, R.id.content)));
	}

	@Test
	public void theListShowsTheLatestDateAndDateAndTestPicksAnotherDateOrType() throws Exception {
		MainActivity main = openWithResults();
		// The title shows the latest date that has results, yesterday, and only that date's group
		// is listed.
		assertEquals(longDate(yesterday()), ((TextView) shown(main, R.id.title)).getText().toString());
		assertEquals(List.of("Blood chemistry"), groups(main));

		Activity filter = openDateAndTest(main);
		// Date & test lists the dates that have results, latest first.
		assertEquals(List.of(longDate(yesterday()), longDate(weekAgo())), dates(filter));
		tapDate(filter, weekAgo());
		assertEquals(main, StartApp.follow(filter, 1000));
		assertEquals(List.of("Complete blood count"), groups(main));
		assertEquals(List.of("Haemoglobin 112 g/l 120-160"), results(shown(main, R.id.content)));

		filter = openDateAndTest(main);
		// The AllTestsSection row opens a wheel of test types, and choosing one narrows the dates
		// to those that have that type.
		views(filter.getWindow().getDecorView(), AllTestsSection.class).get(0).performClick();
		Activity wheel = StartApp.follow(filter, 1000);
		turn(wheel, "Blood chemistry");
		assertEquals(filter, StartApp.follow(wheel, 1000));
		assertEquals("Blood chemistry", label(views(filter.getWindow().getDecorView(), AllTestsSection.class).get(0), R.id.title));
		// Only yesterday has Blood chemistry, so a week ago drops out of the list.
		assertEquals(List.of(longDate(yesterday())), dates(filter));
	}

	@Test
	public void theFirstVisitWithResultsShowsTheHelpOverlayWhichATapCloses() throws Exception {
		MainActivity main = openWithResults();
		// The help dialog is the latest dialog right after the first visit with results, and it
		// holds exactly one HelpViewEx.
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(1, views(help.getWindow().getDecorView(), HelpViewEx.class).size());
		assertEquals(text(R.string.dialog_help_text_history), dialogText());
		help.findViewById(R.id.layout).performClick();
		StartApp.follow(main, 300);
		// A tap on the overlay's layout dismisses it after the looper runs.
		assertFalse(help.isShowing());

		reopen(main);
		// The latest dialog is still the one that was closed, so reopening the list does not show
		// the help again.
		assertEquals(help, ShadowDialog.getLatestDialog());
	}

	@Test
	public void historyShowsTheResultsOfATypeAsATableByDate() throws Exception {
		MainActivity main = openWithHistory();
		// pickMenu is expected to return the screen the menu item opened, which here must be the
		// history.
		Activity history = pickMenu(main, text(R.string.lab_test_history));
		assertEquals(LabTestHistoryActivity.class, history.getClass());
		// The column headers show the two result dates, latest first, in the short form that
		// shortDate builds.
		assertEquals(List.of(shortDate(yesterday()), shortDate(weekAgo())),
				List.of(label(history.getWindow().getDecorView(), R.id.first_date), label(history.getWindow().getDecorView(), R.id.second_date)));
		// Haemoglobin has 135 yesterday (green) and 112 a week ago (red); White blood cells has
		// 6.5 only a week ago, so its first column is "-"; the third column is empty for both.
		assertEquals(List.of("Complete blood count", "Haemoglobin green_circle red_circle -", "White bloo-\nd cells - green_circle -"),
				table(history));
	}

	@Test
	public void theChartOfAParameterShowsItsValuesOverTimeAndARowOfTheListOpensItsHistograms() throws Exception {
		MainActivity main = openWithHistory();
		closeHelp(main);
		Activity history = pickMenu(main, text(R.string.lab_test_history));
		((ListView) history.findViewById(R.id.list)).getChildAt(1).findViewById(R.id.image).performClick();
		Activity graph = StartApp.follow(history, 2000);
		assertEquals(LabTestGraphActivity.class, graph.getClass());
		// The chart's data is read from the view's private fullData field, since the test has no
		// public way to read the points it draws.
		List<List<GraphData>> series = ReflectionHelpers.getField(graph.findViewById(R.id.graphView), "fullData");
		Map<Date, Float> points = new LinkedHashMap<Date, Float>();
		for (GraphData point : series.get(0)) {
			points.put(point.getDate(), point.getValue());
		}
		// Both dates appear with their values as floats, last week's 112 and yesterday's 135.
		assertEquals(Map.of(weekAgo(), 112f, yesterday(), 135f), points);

		graph.onBackPressed();
		StartApp.follow(graph, 500);
		history.onBackPressed();
		assertEquals(main, StartApp.follow(history, 1000));
		// Tapping a result row's content in the list opens the same kind of chart for that
		// parameter.
		views(shown(main, R.id.content), LabTestsSection.class).get(0).findViewById(R.id.item_content).performClick();
		graph = StartApp.follow(main, 2000);
		assertEquals(LabTestGraphActivity.class, graph.getClass());
		graph.findViewById(R.id.view_list_button).performClick();
		Activity histograms = StartApp.follow(graph, 2000);
		assertEquals(LabTestHistogramListActivity.class, histograms.getClass());
		// The histogram list shows one row per date, latest first, each with value, unit and
		// range.
		assertEquals(List.of(longDate(yesterday()) + " 135 g/l 120-160", longDate(weekAgo()) + " 112 g/l 120-160"),
				results(histograms.getWindow().getDecorView()));
	}

	@Test
	public void aValueIsMarkedRedBelowOrAboveItsRangeYellowNearItsLimitsAndGreenWithin() throws Exception {
		// Each case is chosen against its range: 100 is under 120-160, 6.5 is inside 4-9, 5.45 is
		// inside 3.9-5.5 but 0.05 from its top, and 6.1 is over 3-5.2.
		MainActivity main = openLabTests();
		postLabTest(yesterday(), 1L, new AnalysisInstanceTO(101L, "100"), new AnalysisInstanceTO(102L, "6.5"));
		postLabTest(yesterday(), 2L, new AnalysisInstanceTO(201L, "5.45"), new AnalysisInstanceTO(202L, "6.1"));
		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		reopen(main);
		// This gives red with "below" for 100, green for 6.5, yellow for 5.45 near the upper
		// limit, and red with "above" for 6.1.
		assertEquals(Map.of("Haemoglobin", "bg_lab_test_red below", "White blood cells", "bg_lab_test_green",
				"Glucose", "bg_lab_test_yellow", "Cholesterol", "bg_lab_test_red above"), marks(main));
	}

	/** Logs in, opens the lab tests and syncs two blood counts that the server holds, a week ago and yesterday. */
	private static MainActivity openWithHistory() throws Exception {
		MainActivity main = openLabTests();
		postLabTest(weekAgo(), 1L, new AnalysisInstanceTO(101L, "112"), new AnalysisInstanceTO(102L, "6.5"));
		// Yesterday's test posts only Haemoglobin, so White blood cells has a value on one date
		// only and the history shows "-" for the other.
		postLabTest(yesterday(), 1L, new AnalysisInstanceTO(101L, "135"));
		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		reopen(main);
		return main;
	}

	/** Taps the edit button of the group with the given title. */
	private static Activity openEdit(MainActivity main, String group) throws Exception {
		// Every group whose title matches gets its edit_layout clicked; the screen that follow
		// then returns must be the add-or-edit screen.
		for (View section : views(shown(main, R.id.content), LabTestDDSection.class)) {
			if (label(section, R.id.title).equals(group)) {
				section.findViewById(R.id.edit_layout).performClick();
			}
		}
		Activity edit = StartApp.follow(main, 1500);
		assertEquals(LabTestAddOrEditActivity.class, edit.getClass());
		return edit;
	}

	/**
	 * Closes the help overlay that the first visit with results shows, the way a user's tap would.
	 */
	private static void closeHelp(MainActivity main) throws Exception {
		// The overlay is expected to be the latest dialog; this fails if no dialog was shown.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout).performClick();
		StartApp.follow(main, 300);
	}

	/** The history table: the type's title row, then each parameter with the mark of its value on each date column ("-" for none). */
	private static List<String> table(Activity history) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) history.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			String line = label(row, R.id.title);
			// Rows without circle views, such as the type's title row, add nothing after the
			// title.
			for (int id : new int[] {R.id.first_circle, R.id.second_circle, R.id.third_circle}) {
				ImageView circle = (ImageView) row.findViewById(id);
				if (circle != null) {
					// A visible circle is named by the drawable resource it was created from, read
					// through its shadow; a hidden one reads "-".
					line += " " + (circle.getVisibility() == View.VISIBLE
							? history.getResources().getResourceEntryName(shadowOf(circle.getDrawable()).getCreatedFromResId()) : "-");
				}
			}
			rows.add(line);
		}
		return rows;
	}

	/** Each result row's mark by its name: the colour of its top bar, and "below" or "above" where the row shows the value past a limit. */
	private static Map<String, String> marks(MainActivity main) {
		Map<String, String> marks = new LinkedHashMap<String, String>();
		for (View row : views(shown(main, R.id.content), LabTestsSection.class)) {
			// The colour is the name of the resource the lab_top_shape background was built from,
			// such as bg_lab_test_green.
			String mark = main.getResources().getResourceEntryName(
					shadowOf(row.findViewById(R.id.lab_top_shape).getBackground()).getCreatedFromResId());
			// The left and right out lines mark a value past the low and high limit, and at most
			// one is expected to be visible.
			if (row.findViewById(R.id.lab_l_out_line).getVisibility() == View.VISIBLE) {
				mark += " below";
			}
			if (row.findViewById(R.id.lab_r_out_line).getVisibility() == View.VISIBLE) {
				mark += " above";
			}
			marks.put(label(row, R.id.lab_title), mark);
		}
		return marks;
	}

	/** The short date with its year apart, as the history's columns show it ("12/13 26"). */
	private static String shortDate(Date date) {
		String shown = DateFormat.getDateFormat(RuntimeEnvironment.getApplication()).format(date);
		// The year follows the last '/', so a shown "a/b/c" becomes "a/b c"; the method assumes
		// the locale's short format uses '/' separators.
		return shown.substring(0, shown.lastIndexOf('/')) + " " + shown.substring(shown.lastIndexOf('/') + 1);
	}

	private static Date yesterday() {
		return DateUtil.addDays(today(), -1);
	}

	private static Date weekAgo() {
		return DateUtil.addDays(today(), -7);
	}

	/** Logs in, opens the lab tests and syncs two tests that the server holds: haemoglobin a week ago, blood chemistry yesterday. */
	private static MainActivity openWithResults() throws Exception {
		MainActivity main = openLabTests();
		// Type 1 holds parameter 101 only; yesterday's type 2 holds 201 and 202, so the two dates
		// have different groups.
		postLabTest(weekAgo(), 1L, new AnalysisInstanceTO(101L, "112"));
		postLabTest(yesterday(), 2L, new AnalysisInstanceTO(201L, "4.8"), new AnalysisInstanceTO(202L, "6.1"));
		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		reopen(main);
		return main;
	}

	private static Activity openDateAndTest(MainActivity main) throws Exception {
		// The Date & test screen is opened from the options menu, and the check on its class fails
		// if the menu item opened something else.
		Activity filter = pickMenu(main, text(R.string.menu_select_date_and_test));
		assertEquals(DateAndTestActivity.class, filter.getClass());
		return filter;
	}

	/** The dates that Date & test offers, as it shows them. */
	private static List<String> dates(Activity filter) {
		List<String> dates = new ArrayList<String>();
		for (View date : views(filter.getWindow().getDecorView(), DateSection.class)) {
			dates.add(label(date, R.id.date));
		}
		return dates;
	}

	private static void tapDate(Activity filter, Date date) {
		for (View section : views(filter.getWindow().getDecorView(), DateSection.class)) {
			// Dates are matched on their shown long form, the same text that dates and longDate
			// produce.
			if (label(section, R.id.date).equals(longDate(date))) {
				section.performClick();
				return;
			}
		}
		throw new AssertionError("No date " + longDate(date));
	}

	private static String longDate(Date date) {
		// Long dates follow the app context's locale, matching the way the list title and the Date
		// & test rows show them.
		return DateFormat.getLongDateFormat(RuntimeEnvironment.getApplication()).format(date);
	}

	/** Logs in and opens the lab tests from the health card tab. */
	private static MainActivity openLabTests() throws Exception {
		// The false argument is passed to StartApp.logIn as it stands; the returned activity is
		// expected to be MainActivity.
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		openTab(main, Constants.MODULE_HEALTH_CARD);
		// The lab tests are reached from the health card section titled R.string.module_8_long.
		healthCardSection(main, text(R.string.module_8_long)).performClick();
		StartApp.follow(main, 1000);
		// The check confirms that the tab now shows MLabTestsFragment and not still the health
		// card.
		assertEquals(MLabTestsFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		return main;
	}

	/** Leaves the lab tests for the health card and comes back, as a user shows the list again. */
	private static void reopen(MainActivity main) throws Exception {
		// Switching to the health card tab and tapping the section again makes the lab tests
		// fragment load its list once more.
		openTab(main, Constants.MODULE_HEALTH_CARD);
		healthCardSection(main, text(R.string.module_8_long)).performClick();
		StartApp.follow(main, 1000);
	}

	private static View healthCardSection(MainActivity main, String title) {
		for (View section : views(main.findViewById(R.id.fragment_container), HealthCardSection.class)) {
			// Only sections that are shown count, since views may also find sections of fragments
			// that are not on screen.
			if (section.isShown() && ((TextView) section.findViewById(R.id.title)).getText().toString().equals(title)) {
				return section;
			}
		}
		throw new AssertionError("No section " + title);
	}

	/** Taps Add lab test and, without a birthdate and gender, takes the profile that is offered: sets them there and saves. */
	private static void fillProfile(MainActivity main) throws Exception {
		shown(main, R.id.add_button).performClick();
		StartApp.follow(main, 500);
		// Without a birthdate and gender, the add button raises this dialog rather than opening
		// the add screen.
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.lab_test_dialog_text), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity profile = StartApp.follow(main, 1000);
		assertEquals(SettingsProfileActivity.class, profile.getClass());
		section(profile, text(R.string.user_profile_gender)).performClick();
		// Item 1 of the gender list is chosen; which gender that is does not matter to the tests,
		// only that one is set.
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(1);
		section(profile, text(R.string.user_profile_birthday)).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so 4 is the fifth month.
		picker.updateDate(1980, 4, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.follow(profile, 300);
		// The height row is found by its sub title, the label plus its unit text, since section
		// matches the whole sub title.
		type(profile, (EditText) section(profile, text(R.string.user_profile_height) + text(R.string.user_profile_height_unit))
				.findViewById(R.id.input_field_number), "168");
		bar(profile, R.id.green_button).performClick();
		// Saving the profile is expected to return to main, after which a tap on Add opens the add
		// screen.
		assertEquals(main, StartApp.follow(profile, 2000));
	}

	private static Activity openAdd(MainActivity main) throws Exception {
		// Called after fillProfile, so this tap opens the add screen directly and no longer raises
		// the profile offer.
		shown(main, R.id.add_button).performClick();
		Activity add = StartApp.follow(main, 1500);
		assertEquals(LabTestAddOrEditActivity.class, add.getClass());
		return add;
	}

	/** Picks the type of test in the wheel that the Type of test row opens. */
	private static void chooseType(Activity add, String type) throws Exception {
		section(add, text(R.string.lab_test_type)).performClick();
		Activity wheel = StartApp.follow(add, 1000);
		assertEquals(WheelDialogLabTestActivity.class, wheel.getClass());
		turn(wheel, type);
		assertEquals(add, StartApp.follow(wheel, 1000));
		// After the wheel closes, the Type row shows the chosen type as its title.
		assertEquals(type, ((TextView) section(add, text(R.string.lab_test_type)).findViewById(R.id.title)).getText().toString());
	}

	/** Turns a wheel dialog to the choice and confirms it. */
	private static void turn(Activity wheel, String choice) {
		NumberPicker picker = (NumberPicker) wheel.findViewById(R.id.day);
		// The value is the choice's index in the wheel's displayed values, so the choice must
		// match a shown string exactly.
		picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(choice));
		wheel.findViewById(R.id.positive_button).performClick();
	}

	/** Sets the day in the date picker that the Date row opens. */
	private static void chooseDate(Activity add, Date date) throws Exception {
		section(add, text(R.string.lab_test_date)).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DateUtil months are one-based here while DatePickerDialog counts them from zero, hence
		// the minus one.
		picker.updateDate(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1, DateUtil.getDayFromDate(date));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.follow(add, 300);
	}

	/** The value fields of the add or edit screen, by their parameter's name and unit. */
	private static Map<String, EditText> fields(Activity add) {
		Map<String, EditText> fields = new LinkedHashMap<String, EditText>();
		ListView list = (ListView) add.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only rows with a value field count; other rows in the list are skipped.
			if (row.findViewById(R.id.value) != null) {
				// The key joins title and unit with a space, as in "Haemoglobin g/l", which is how
				// the tests pick a field.
				fields.put(((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.unit)).getText(),
						(EditText) row.findViewById(R.id.value));
			}
		}
		return fields;
	}

	/** The section whose label (its sub title) is the given text. */
	private static View section(Activity screen, String label) {
		for (View section : views(screen.getWindow().getDecorView(), Section.class)) {
			TextView sub = (TextView) section.findViewById(R.id.sub_title);
			// Sections without a sub title are skipped; the first one whose sub title matches
			// exactly is returned.
			if (sub != null && sub.getText().toString().equals(label)) {
				return section;
			}
		}
		throw new AssertionError("No section " + label);
	}

	/** The titles of the groups the list shows. */
	private static List<String> groups(MainActivity main) {
		List<String> groups = new ArrayList<String>();
		for (View group : views(shown(main, R.id.content), LabTestDDSection.class)) {
			// Each LabTestDDSection under content is one group, that is one type of test on the
			// shown date.
			groups.add(((TextView) group.findViewById(R.id.title)).getText().toString());
		}
		return groups;
	}

	/** The result rows under the view: title (name or date), value, unit and reference range. */
	private static List<String> results(View root) {
		List<String> rows = new ArrayList<String>();
		for (View row : views(root, LabTestsSection.class)) {
			// A row reads as "name value unit low-high", or with the date as its title in the
			// histogram list.
			rows.add(label(row, R.id.lab_title) + " " + label(row, R.id.lab_value) + " " + label(row, R.id.lab_dimension) + " "
					+ label(row, R.id.lab_low_range) + "-" + label(row, R.id.lab_high_range));
		}
		return rows;
	}

	private static String label(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The values the server holds for the user, by date and parameter, of the last 90 days. */
	private static Map<Date, Map<Long, String>> serverValues() throws Exception {
		Map<Date, Map<Long, String>> values = new LinkedHashMap<Date, Map<Long, String>>();
		// Parameter 0L and a 90-day window ending today are passed to getAnalysesByInterval as
		// they stand; every date the tests use lies within that window.
		for (AnalysisInstanceTO value : new AnalysesService().getAnalysesByInterval(0L,
				DateUtil.initDateEx(DateUtil.addDays(today(), -90)), DateUtil.initDateEx(today()))) {
			// Each value's date is cut to its day with initDate so values from one test share a
			// key, and the inner map keeps parameter id to value string.
			values.computeIfAbsent(DateUtil.initDate(value.getDate()),
					date -> new LinkedHashMap<Long, String>()).put(value.getParamDefId(), value.getValue());
		}
		return values;
	}
}

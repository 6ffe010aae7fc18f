/*
 * Robolectric tests that drive the self-measurement tab of MainActivity through its own views
 * (typing values, arrows, menus, the calendar, the catalogue, new-parameter and comment screens)
 * and then check both what the screen shows and what the Backend server holds, read back through
 * MeasurementsService. Before each test the Backend is started and the user "anna" registered;
 * openDay then logs that user in and switches the tab to the day's values. StartApp.follow is
 * called after each action, and its return is compared with the activity expected in front. Screen
 * helpers find rows, groups and button bars by walking the Section views of the fragment container
 * and keying them by their titles. Server helpers turn the programme, values and categories into
 * plain lists and maps that assertions compare directly.
 */
package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.self.SelfAddNewGroupActivity;
import com.quabetro.izdorov.activity.self.SelfAddNewParamActivity;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.activity.self.SelfMetadataListFilterActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.component.section.SMButtonsSection;
import com.quabetro.izdorov.component.section.SMCategorySection;
import com.quabetro.izdorov.component.section.SMParametrSection;
import com.quabetro.izdorov.component.section.Section;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.model.dto.CategoryCommentTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamDefTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamListTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMValueE;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;
import com.quabetro.izdorov.model.other.SMGraphData;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.MeasurementsService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ListUtils.IndexableListView;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The self-measurement tab (month calendar and the day's values) and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelfMeasurementScreensTest extends AppTest {

	/**
	 * JUnit runs this before every test, so each test begins by starting the Backend and
	 * registering the user that openDay logs in with.
	 */
	@Before
	public void startBackend() throws Exception {
		Backend.start();
		// The login and password here must match the ones openDay passes to StartApp.logIn. The
		// "en" language matches the one the server helpers pass to loadAllMetadata and
		// getMeasurementProgram.
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void recordedValuesAreSavedAndPostedAndTheFilterRefusesTooLongOnes() throws Exception {
		MainActivity main = openDay();
		assertNoErrorAbout("measurement");
		// The registered user starts with a programme of two parameters, shown in this order.
		assertEquals(List.of("Weight (kg)", "Pulse (bpm)"), List.copyOf(rows(main).keySet()));
		EditText weight = field(main, "Weight (kg)");
		type(main, weight, "72.5");
		// The save button is checked only after the content has been shrunk, because the day view
		// tells that the keyboard is open from a smaller height.
		showKeyboard(main);
		Button save = (Button) bar(main, R.id.green_button);
		assertEquals(View.VISIBLE, save.getVisibility());
		assertEquals(text(R.string.save), save.getText().toString());
		EditText pulse = field(main, "Pulse (bpm)");
		// Six digits are more than the field's input filter accepts, and the whole text is refused
		// rather than cut short.
		type(main, pulse, "123456");
		// An empty field means the pulse is never saved, so only the weight should reach the
		// server.
		assertEquals("", pulse.getText().toString());
		save.performClick();
		StartApp.follow(main, 1500);

		// serverValues keys by parameter id, so 1 is the weight parameter. Pulse (id 2) is absent
		// because nothing valid was typed into it.
		assertEquals(Map.of(1L, 72.5), serverValues(today(), today()));
		// HPModel.restart followed by a fresh openDay shows that the saved value outlives the
		// running model.
		HPModel.restart();
		assertEquals("72.5", field(openDay(), "Weight (kg)").getText().toString());
	}

	@Test
	public void aValueChangedWhileItIsBeingSentKeepsItsNewValueAndIsSentAgain() throws Exception {
		MainActivity main = openDay();
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored after the offline step.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, nothing can be posted, so the entered value stays unsynced
		// locally.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		enter(main, "Weight (kg)", "72.5");
		// the sync job has read the unsynced values when the user changes one; then its request returns
		List<SMValueE> sent = SMValueEDao.getAllUnsyncSMValues();
		enter(main, "Weight (kg)", "73");
		// This marks the earlier copy, holding 72.5, as synced, as if its request had just
		// returned. The newer 73 must still count as unsynced, or it would never be posted.
		SMValueEDao.markAsSync(sent.get(0));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back, the sync has time to post the pending value. The server must then
		// end with 73, not 72.5.
		StartApp.follow(main, 2000);
		assertEquals(Map.of(1L, 73.0), serverValues(today(), today()));
		assertEquals("73", field(main, "Weight (kg)").getText().toString());
	}

	@Test
	public void theMonthCalendarMarksDaysWithValuesAndATapOpensThatDay() throws Exception {
		MainActivity main = openDay();
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		// The arrow has moved the day view to yesterday, so the pulse below is stored for that
		// date.
		Date yesterday = DateUtil.addDays(today(), -1);
		enter(main, "Pulse (bpm)", "64");

		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 1000);
		CalendarView calendar = (CalendarView) shown(main, R.id.calendar);
		// Only the day with a value is GREEN. The day before yesterday has none, so it is NONE.
		assertEquals(CellActivityType.GREEN, cellState(calendar, yesterday));
		assertEquals(CellActivityType.NONE, cellState(calendar, DateUtil.addDays(yesterday, -1)));
		// the bar under the calendar fills the share of the month's past days that have values
		ProgressBar progress = (ProgressBar) shown(main, R.id.undone_progress).findViewById(R.id.progress);
		// One past day of the month has values, so the progress is 1 out of getMax().
		assertEquals(1, progress.getProgress());
		Drawable filled = ((LayerDrawable) progress.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
		// The progress layer's level runs from 0 to 10000. One day out of getMax() days gives
		// 10000 / max, for example 10000 / 14 = 714 when the bar counts 14 days.
		assertEquals((int) (10000f / progress.getMax()), filled.getLevel());

		// Tapping the marked cell must return to the day fragment on that date and show its stored
		// pulse.
		tap(calendar, yesterday);
		StartApp.follow(main, 1000);
		assertEquals(MSelfMFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		// The model's current date is passed through DateUtil.initDate before it is compared with
		// yesterday.
		assertEquals(yesterday, DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
		assertEquals("64", field(main, "Pulse (bpm)").getText().toString());
	}

	@Test
	public void syncLoadsTheProgrammeAndTheValuesThatTheServerHolds() throws Exception {
		MainActivity main = openDay();
		MeasurementParamValuesTO values = new MeasurementParamValuesTO();
		// Parameter 2 is the pulse. The value is posted straight to the server for today, so only
		// a sync can bring it into the app.
		values.setMeasurementParamList(List.of(new MeasurementParamValueTO(null, 2L, null, 58.0, DateUtil.initDateEx(today()))));
		new MeasurementsService().addOrUpdateParamValues(values);
		// serverProgramEntries returns a mutable copy sorted by order. Appending to it and posting
		// the whole list keeps the two existing entries.
		List<MeasurementParamTO> programme = serverProgramEntries();
		MeasurementParamTO waist = new MeasurementParamTO();
		waist.setParamDefTO(new MeasurementParamDefTO());
		// Parameter definition 12 is the waist, as the later programme lists show (11 weight, 12
		// waist, 21 pulse).
		waist.getParamDefTO().setId(12L);
		waist.setOrder(3L);
		programme.add(waist);
		MeasurementParamListTO list = new MeasurementParamListTO();
		list.setList(programme);
		new MeasurementsService().updateMeasurementProgram(list);

		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		// Waist appears between Weight and Pulse on the screen even though its order value is 3.
		assertEquals(List.of("Weight (kg)", "Waist (cm)", "Pulse (bpm)"), List.copyOf(rows(main).keySet()));
		// The value posted straight to the server now shows in the pulse field, so the sync loaded
		// values as well as the programme.
		assertEquals("58", field(main, "Pulse (bpm)").getText().toString());
	}

	@Test
	public void aParameterPickedFromTheCatalogueJoinsTheDayAndTheProgramme() throws Exception {
		MainActivity main = openDay();
		bar(main, R.id.add_button).performClick();
		Activity list = StartApp.followTo(main, SelfMetadataListFilterActivity.class, 3000);
		StartApp.follow(list, 500);
		IndexableListView items = (IndexableListView) list.findViewById(R.id.list);
		// the catalogue offers only the parameters the user doesn't have yet
		assertEquals(List.of("D", "Diastolic pressure", "S", "Systolic pressure", "W", "Waist"), catalogue(items));
		// The section indexer's letters follow the filtered list, as the assertion after the
		// filter shows.
		assertEquals(List.of("D", "S", "W"), List.of(((SectionIndexer) items.getAdapter()).getSections()));

		((EditText) list.findViewById(R.id.list_filter)).setText("wai");
		StartApp.follow(list, 300);
		assertEquals(List.of("W", "Waist"), catalogue(items));
		assertEquals(List.of("W"), List.of(((SectionIndexer) items.getAdapter()).getSections()));
		// Tapping the first item of the filtered list picks Waist and returns to the main
		// activity.
		shadowOf(items).performItemClick(firstItem(items));
		assertEquals(main, StartApp.followTo(list, MainActivity.class, 3000));
		StartApp.follow(main, 2000);

		assertEquals(List.of("Weight (kg)", "Waist (cm)", "Pulse (bpm)"), List.copyOf(rows(main).keySet()));
		// The server programme gains definition 12 between 11 and 21, in the same place as its row
		// on the screen.
		assertEquals(List.of(11L, 12L, 21L), serverProgram());
	}

	@Test
	public void aNewParameterInANewGroupIsCreatedOnTheServerAndTakesTheServersIds() throws Exception {
		MainActivity main = openDay();
		Activity list = searchCatalogue(main, "Blood sugar");
		// The add button is checked only once the search matches nothing in the catalogue.
		assertEquals(List.of(), catalogue((ListView) list.findViewById(R.id.list)));
		View add = list.findViewById(R.id.add_button);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Activity param = StartApp.followTo(list, SelfAddNewParamActivity.class, 3000);
		// The new-parameter screen starts with the searched text as the parameter's name.
		assertEquals("Blood sugar", ((EditText) param.findViewById(R.id.name)).getText().toString());
		type(param, R.id.unit, "mmol/L");
		param.findViewById(R.id.add_group).performClick();
		Activity group = StartApp.followTo(param, SelfAddNewGroupActivity.class, 3000);
		type(group, R.id.category_name, "Diabetes");
		group.findViewById(R.id.button_ok).performClick();
		// Pressing OK on the group screen closes it and returns to the parameter screen, which now
		// shows the new group as its title.
		assertEquals(param, StartApp.follow(group, 500));
		assertEquals("Diabetes", ((TextView) param.findViewById(R.id.title)).getText().toString());
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 2000);

		// The new parameter's row comes last, titled with its unit in brackets.
		assertEquals(List.of("Weight (kg)", "Pulse (bpm)", "Blood sugar (mmol/L)"), List.copyOf(rows(main).keySet()));
		MeasurementParamTO diabetes = serverCategory("Diabetes");
		// The Diabetes category was just created, so its only definition is the new parameter.
		MeasurementParamDefTO sugar = diabetes.getParamDefList().get(0);
		assertEquals("Blood sugar mmol/L", sugar.getName() + " " + sugar.getUnit());
		// The server's programme ends with the id the server gave the new definition.
		assertEquals(List.of(11L, 21L, sugar.getId()), serverProgram());
		// the local category, parameter and user parameter carry the ids the server gave them
		assertEquals("Diabetes", SMCategoryLocEDao.getAllItemsByParent(SMCategoryEDao.getCategoryByUID(diabetes.getId()))
				.get(0).getName());
		// The third programme entry by order is the new one, so its server id must be the local
		// user parameter's id.
		assertEquals(serverProgramIds().get(2), SMUserParameterEDao.getUserParameterByUIDAndUser(sugar.getId()).getUserParameterId());
	}

	@Test
	public void theNewParameterAndGroupScreensRefuseAnEmptyName() throws Exception {
		MainActivity main = openDay();
		Activity list = searchCatalogue(main, "Blood sugar");
		list.findViewById(R.id.add_button).performClick();
		Activity param = StartApp.followTo(list, SelfAddNewParamActivity.class, 3000);
		type(param, R.id.name, "");
		bar(param, R.id.green_button).performClick();
		// The screen stays open when the name is empty, and an error dialog explains why.
		assertEquals(param, StartApp.follow(param, 500));
		assertEquals(text(R.string.dialog_er_sm_enter_parameter_name), dialogText());

		param.findViewById(R.id.add_group).performClick();
		Activity group = StartApp.followTo(param, SelfAddNewGroupActivity.class, 3000);
		group.findViewById(R.id.button_ok).performClick();
		// The group screen also stays open when OK is pressed with no name.
		assertEquals(group, StartApp.follow(group, 500));
		assertEquals(text(R.string.dialog_er_sm_group_name), dialogText());
		// Neither refusal posted anything, so the programme still holds the two starting
		// definitions.
		assertEquals(List.of(11L, 21L), serverProgram());
	}

	@Test
	public void theArrowsOfChangeOrderMoveAParameterAndAGroupAndBackPostsTheOrder() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "wai");
		assertEquals(List.of("Weight (kg)", "Waist (cm)", "Pulse (bpm)"), List.copyOf(rows(main).keySet()));

		pickMenu(main, text(R.string.menu_change));
		assertEquals(View.VISIBLE, shown(main, R.id.delete_layout_top).getVisibility());
		assertEquals(text(R.string.select_self_to_change), ((TextView) shown(main, R.id.title)).getText().toString());
		// The first row shown has no up arrow.
		assertEquals(View.GONE, rows(main).get("Weight (kg)").findViewById(R.id.arrow_up).getVisibility());
		// Moving Waist up one place puts it before Weight.
		rows(main).get("Waist (cm)").findViewById(R.id.arrow_up).performClick();
		StartApp.follow(main, 1000);
		assertEquals(List.of("Waist (cm)", "Weight (kg)", "Pulse (bpm)"), List.copyOf(rows(main).keySet()));
		// The group's arrow moves the whole Heart group, with its Pulse row, ahead of the other
		// rows.
		group(main, "Heart").findViewById(R.id.arrow_up).performClick();
		StartApp.follow(main, 1000);
		assertEquals(List.of("Pulse (bpm)", "Waist (cm)", "Weight (kg)"), List.copyOf(rows(main).keySet()));
		// the order reaches the server when Back ends the mode
		assertEquals(List.of(11L, 12L, 21L), serverProgram());

		main.onBackPressed();
		StartApp.follow(main, 2000);
		assertEquals(View.GONE, shown(main, R.id.delete_layout_top).getVisibility());
		// After Back, the server order matches the rows: 21 pulse, 12 waist, 11 weight.
		assertEquals(List.of(21L, 12L, 11L), serverProgram());
		// After a restart the new order is still shown, so it was stored as well as posted.
		HPModel.restart();
		assertEquals(List.of("Pulse (bpm)", "Waist (cm)", "Weight (kg)"), List.copyOf(rows(openDay()).keySet()));
	}

	@Test
	public void deletingAParameterRemovesItsRowAndItFromTheProgrammeWithItsValues() throws Exception {
		MainActivity main = openDay();
		enter(main, "Weight (kg)", "72.5");
		enter(main, "Pulse (bpm)", "64");
		// Values are keyed by parameter id (1 weight, 2 pulse), unlike the programme, which lists
		// definition ids (11, 21).
		assertEquals(Map.of(1L, 72.5, 2L, 64.0), serverValues(today(), today()));

		pickMenu(main, text(R.string.menu_delete));
		assertEquals(text(R.string.select_self_to_delete), ((TextView) shown(main, R.id.title)).getText().toString());
		// Tapping a row's background selects it for deletion. Delete then removes the selected
		// rows.
		rows(main).get("Pulse (bpm)").findViewById(R.id.background).performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 2000);

		assertEquals(List.of("Weight (kg)"), List.copyOf(rows(main).keySet()));
		// The deleted parameter's entry leaves the server programme.
		assertEquals(List.of(11L), serverProgram());
		// The deleted parameter's value leaves the server too, while the weight value stays.
		assertEquals(Map.of(1L, 72.5), serverValues(today(), today()));
	}

	@Test
	public void aDeleteNeedsASelectedRowAndTheDeletedParameterIsOfferedAgain() throws Exception {
		MainActivity main = openDay();
		// The catalogue is visited once and left with Back before delete mode is entered.
		searchCatalogue(main, "").onBackPressed();
		StartApp.follow(main, 500);

		pickMenu(main, text(R.string.menu_delete));
		// a second tap on the selected row deselects it, so nothing is deleted
		rows(main).get("Pulse (bpm)").findViewById(R.id.background).performClick();
		rows(main).get("Pulse (bpm)").findViewById(R.id.background).performClick();
		// Delete with no row selected must leave both rows in place.
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 1000);
		assertEquals(List.of("Weight (kg)", "Pulse (bpm)"), List.copyOf(rows(main).keySet()));
		rows(main).get("Pulse (bpm)").findViewById(R.id.background).performClick();
		shown(main, R.id.delete_button).performClick();
		StartApp.follow(main, 2000);
		assertEquals(List.of("Weight (kg)"), List.copyOf(rows(main).keySet()));

		main.onBackPressed();
		StartApp.follow(main, 500);
		Activity list = searchCatalogue(main, "");
		// Once Pulse has been deleted, the catalogue offers it again under its own letter P.
		assertEquals(List.of("D", "Diastolic pressure", "P", "Pulse", "S", "Systolic pressure", "W", "Waist"),
				catalogue((ListView) list.findViewById(R.id.list)));
	}

	@Test
	public void aNewParameterInTheDefaultGroupIsPostedWithoutACategory() throws Exception {
		MainActivity main = openDay();
		Activity list = searchCatalogue(main, "Steps");
		list.findViewById(R.id.add_button).performClick();
		Activity param = StartApp.followTo(list, SelfAddNewParamActivity.class, 3000);
		// With no group chosen, the new-parameter screen shows the default group's title.
		assertEquals(text(R.string.self_def_group), ((TextView) param.findViewById(R.id.title)).getText().toString());
		type(param, R.id.name, "Steps");
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 2000);

		// A parameter with no unit is shown by its name alone. rows() trims the trailing space the
		// title may keep.
		assertEquals(List.of("Weight (kg)", "Pulse (bpm)", "Steps"), List.copyOf(rows(main).keySet()));
		// The server files a parameter without a category under the category whose name is null,
		// which serverCategory matches with a null name.
		MeasurementParamTO general = serverCategory(null);
		MeasurementParamDefTO steps = general.getParamDefList().get(0);
		assertEquals("Steps", steps.getName());
		assertEquals(List.of(11L, 21L, steps.getId()), serverProgram());
		// The local parameter keeps a null category, as the server has none for it.
		assertEquals(null, SMParameterEDao.getSMParameterByUID(steps.getId()).getCategory());
	}

	@Test
	public void aCommentOnACategoryIsStoredShownAgainAndPosted() throws Exception {
		MainActivity main = openDay();
		Activity comment = openComment(main, "Pulse (bpm)");
		assertEquals(CommentActivity.class, comment.getClass());
		// The comment screen is titled with the group of the parameter's row, not with the
		// parameter itself.
		assertEquals("Heart", ((TextView) comment.findViewById(R.id.title)).getText().toString());
		assertEquals("", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
		type(comment, R.id.client_comm, "After the stairs");
		bar(comment, R.id.green_button).performClick();
		// Saving the comment closes its screen and returns to the main activity.
		assertEquals(main, StartApp.follow(comment, 3000));

		// Only the group that has a comment shows the filled icon. Weight's group keeps the empty
		// one.
		assertEquals(R.drawable.selector_comment_filled, commentIcon(main, "Pulse (bpm)"));
		assertEquals(R.drawable.selector_comment_empty, commentIcon(main, "Weight (kg)"));
		comment = openComment(main, "Pulse (bpm)");
		assertEquals("After the stairs", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
		List<String> posted = new ArrayList<String>();
		for (CategoryCommentTO sent : new MeasurementsService()
				.getAllParamsValues(DateUtil.initDateEx(today()), DateUtil.initDateEx(today())).getCategoryCommentList()) {
			posted.add(sent.getCategoryId() + " " + sent.getClientComment());
		}
		// The posted comment carries category id 2 and the typed text.
		assertEquals(List.of("2 After the stairs"), posted);
	}

	@Test
	public void theChartShowsTheMonthEndingOnTheShownDayAndTheSevenDaysPeriodNarrowsIt() throws Exception {
		MainActivity main = openDay();
		// Today's 64 lies after the shown day, so it must stay off a chart that ends on yesterday.
		enter(main, "Pulse (bpm)", "64");
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		Date yesterday = DateUtil.addDays(today(), -1);
		// The arrow has moved to yesterday, so 70 is stored for that date.
		enter(main, "Pulse (bpm)", "70");
		Date tenDaysAgo = DateUtil.addDays(today(), -10);
		pickDate(main, tenDaysAgo);
		enter(main, "Pulse (bpm)", "61");
		Date threeDaysAgo = DateUtil.addDays(today(), -3);
		MeasurementParamValuesTO values = new MeasurementParamValuesTO();
		// The 58 three days ago exists only on the server until the sync below.
		values.setMeasurementParamList(List.of(new MeasurementParamValueTO(null, 2L, null, 58.0, DateUtil.initDateEx(threeDaysAgo))));
		new MeasurementsService().addOrUpdateParamValues(values);
		pickDate(main, threeDaysAgo);
		// The sync brings the server's 58 into the app before the chart is opened.
		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		pickDate(main, yesterday);

		// first_layout is the Chart button of the buttons that close the pulse's group.
		buttons(main, "Pulse (bpm)").findViewById(R.id.first_layout).performClick();
		Activity graph = StartApp.follow(main, 2000);
		assertEquals(SelfGraphActivity.class, graph.getClass());
		assertEquals("Heart", graph.getTitle().toString());
		assertEquals(text(R.string.period_1_month), ((TextView) graph.findViewById(R.id.graph_interval)).getText().toString());
		assertEquals(View.GONE, graph.findViewById(R.id.no_data).getVisibility());
		// Map equality ignores order, so the order of the dates is checked separately on the next
		// line.
		assertEquals(Map.of(tenDaysAgo, 61f, threeDaysAgo, 58f, yesterday, 70f), chart(graph));
		// chart returns a LinkedHashMap, so its keys keep the series' order, oldest first.
		assertEquals(List.of(tenDaysAgo, threeDaysAgo, yesterday), List.copyOf(chart(graph).keySet()));

		graph.findViewById(R.id.select_interval).performClick();
		ListView periods = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < periods.getCount(); i++) {
			offered.add(periods.getItemAtPosition(i).toString());
		}
		// The period dialog offers seven choices, listed from shortest to longest.
		assertEquals(List.of("7 days", "14 days", "1 month", "3 months", "6 months", "1 year", "3 years"), offered);
		shadowOf(periods).performItemClick(offered.indexOf(text(R.string.period_7_days)));
		StartApp.follow(graph, 2000);
		assertEquals(text(R.string.period_7_days), ((TextView) graph.findViewById(R.id.graph_interval)).getText().toString());
		// With 7 days ending on yesterday, the day ten days ago drops out while the day three days
		// ago stays.
		assertEquals(Map.of(threeDaysAgo, 58f, yesterday, 70f), chart(graph));
	}

	@Test
	public void aCommentBelongsToItsDayEachDayKeepsItsOwnAndPostsIt() throws Exception {
		MainActivity main = openDay();
		Activity comment = openComment(main, "Pulse (bpm)");
		type(comment, R.id.client_comm, "After the stairs");
		bar(comment, R.id.green_button).performClick();
		StartApp.follow(comment, 3000);
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);

		// The comment saved today does not mark yesterday's icon, so comments are kept per day.
		assertEquals(R.drawable.selector_comment_empty, commentIcon(main, "Pulse (bpm)"));
		comment = openComment(main, "Pulse (bpm)");
		assertEquals("", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
		type(comment, R.id.client_comm, "Slept badly");
		bar(comment, R.id.green_button).performClick();
		StartApp.follow(comment, 3000);
		pickDate(main, today());
		comment = openComment(main, "Pulse (bpm)");
		assertEquals("After the stairs", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
		Map<Date, String> posted = new LinkedHashMap<Date, String>();
		for (CategoryCommentTO sent : new MeasurementsService().getAllParamsValues(
				DateUtil.initDateEx(DateUtil.addDays(today(), -1)), DateUtil.initDateEx(today())).getCategoryCommentList()) {
			// Each comment's date is passed through DateUtil.initDate so that it can be compared
			// with today() and addDays.
			posted.put(DateUtil.initDate(sent.getDate()), sent.getCategoryId() + " " + sent.getClientComment());
		}
		// Both days' comments reach the server, each under its own date.
		assertEquals(Map.of(today(), "2 After the stairs", DateUtil.addDays(today(), -1), "2 Slept badly"), posted);
	}

	@Test
	public void theChartOfADayBeforeTheValuesSaysThereIsNoData() throws Exception {
		MainActivity main = openDay();
		enter(main, "Weight (kg)", "72.5");
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);

		buttons(main, "Weight (kg)").findViewById(R.id.first_layout).performClick();
		Activity graph = StartApp.follow(main, 2000);
		assertEquals("Body", graph.getTitle().toString());
		// With no points in the month ending yesterday, the no-data text replaces the graph.
		assertEquals(View.VISIBLE, graph.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, graph.findViewById(R.id.graphView).getVisibility());
	}

	/** The points the chart view holds, by date, of its one series. */
	private static Map<Date, Float> chart(Activity graph) {
		// The chart view's private "fullData" field is read by reflection. It must hold exactly
		// one series.
		List<SMGraphData> series = ReflectionHelpers.getField(graph.findViewById(R.id.graphView), "fullData");
		assertEquals(1, series.size());
		Map<Date, Float> points = new LinkedHashMap<Date, Float>();
		// Points are put in the series' order. A repeated date would keep the last value.
		for (GraphData point : series.get(0).getGraphDataList()) {
			points.put(point.getDate(), point.getValue());
		}
		return points;
	}

	/** Taps Comment in the buttons under the group of the parameter's row. */
	private static Activity openComment(MainActivity main, String parameter) throws Exception {
		// second_layout is the Comment button. follow returns whatever activity the tap opened.
		buttons(main, parameter).findViewById(R.id.second_layout).performClick();
		return StartApp.follow(main, 1000);
	}

	private static int commentIcon(MainActivity main, String parameter) {
		ImageView icon = (ImageView) buttons(main, parameter).findViewById(R.id.second_image);
		// The Robolectric shadow gives the resource the icon's drawable was made from, which tests
		// compare with drawable ids.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** The Chart / Comment / Sensors buttons that close the group of the parameter's row. */
	private static View buttons(MainActivity main, String parameter) {
		// If no row has this title, row is null, no section matches it, and the error below is
		// thrown.
		View row = rows(main).get(parameter);
		boolean after = false;
		for (View section : views(main.findViewById(R.id.fragment_container), Section.class)) {
			// The flag becomes true at the row's own section and stays true, so the search starts
			// at the row and goes on through the sections after it in the order views() gives
			// them.
			after |= section == row;
			// The first shown button bar after the row closes the row's group. Hidden bars are
			// skipped.
			if (after && section instanceof SMButtonsSection && section.isShown()) {
				return section;
			}
		}
		throw new AssertionError("No buttons under " + parameter);
	}

	/** Logs in, opens the self-measurement tab and switches it to the day's values with the Day button. */
	private static MainActivity openDay() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		openTab(main, Constants.MODULE_SELFM_CALENDAR);
		bar(main, R.id.day_button).performClick();
		// This lets the switch to the day view finish before callers look for rows.
		StartApp.follow(main, 1000);
		return main;
	}

	/** Types a value into a parameter's field and saves it with the keyboard's Done. */
	private static void enter(MainActivity main, String parameter, String value) throws Exception {
		EditText field = field(main, parameter);
		type(main, field, value);
		// The Done action saves the value. follow then gives the save and any posting time to run.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		StartApp.follow(main, 1500);
	}

	/**
	 * The keyboard opens as the system opens it: the screen's content is given less height (the day
	 * view tells a keyboard from a smaller height).
	 */
	private static void showKeyboard(MainActivity main) throws Exception {
		View screen = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		// This is a fixed height of 150, smaller than the screen, which stands for the space left
		// beside an open keyboard.
		screen.getLayoutParams().height = 150;
		// The new height has no effect until a new layout pass runs, which the follow below lets
		// happen.
		screen.requestLayout();
		StartApp.follow(main, 300);
	}

	private static EditText field(MainActivity main, String parameter) {
		return (EditText) rows(main).get(parameter).findViewById(R.id.input_field);
	}

	/** The parameter rows of the day, by their titles (as shown, without the space that ends one without a unit). */
	private static Map<String, View> rows(MainActivity main) {
		Map<String, View> rows = new LinkedHashMap<String, View>();
		for (View row : views(main.findViewById(R.id.fragment_container), SMParametrSection.class)) {
			// Only shown rows count, so rows hidden on the screen do not appear in the results.
			if (row.isShown()) {
				// Titles are the keys, so two rows with the same title would keep only the later
				// one. The LinkedHashMap keeps the screen order that the assertions compare.
				rows.put(((TextView) row.findViewById(R.id.title)).getText().toString().trim(), row);
			}
		}
		return rows;
	}

	/** The values the server holds for the user's parameters, by parameter id. */
	private static Map<Long, Double> serverValues(Date from, Date to) throws Exception {
		Map<Long, Double> values = new LinkedHashMap<Long, Double>();
		for (MeasurementParamValueTO value : new MeasurementsService()
				.getAllParamsValues(DateUtil.initDateEx(from), DateUtil.initDateEx(to)).getMeasurementParamList()) {
			// A second value for the same parameter id replaces the first in the map.
			values.put(value.getParamId(), value.getValue());
		}
		return values;
	}

	/** The rows of the catalogue list: its letters and its parameters. */
	private static List<String> catalogue(ListView items) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Letter headers are items too, which is why callers expect them between the names.
			names.add(((MetadataListItem) items.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** From the day view's add button to the catalogue, searched for the text. */
	private static Activity searchCatalogue(MainActivity main, String search) throws Exception {
		bar(main, R.id.add_button).performClick();
		Activity list = StartApp.followTo(main, SelfMetadataListFilterActivity.class, 3000);
		// Both follows let the catalogue load and then apply the filter text before the list is
		// read.
		StartApp.follow(list, 500);
		((EditText) list.findViewById(R.id.list_filter)).setText(search);
		StartApp.follow(list, 300);
		return list;
	}

	/** From the day view's add button: searches the catalogue and picks the first match. */
	private static void addFromCatalogue(MainActivity main, String search) throws Exception {
		Activity list = searchCatalogue(main, search);
		ListView items = (ListView) list.findViewById(R.id.list);
		// Picking from the catalogue returns to main, and the longer follow lets the new row and
		// the programme update.
		shadowOf(items).performItemClick(firstItem(items));
		assertEquals(main, StartApp.followTo(list, MainActivity.class, 3000));
		StartApp.follow(main, 2000);
	}

	/** The header of a group of parameters on the day view, by its title. */
	private static View group(MainActivity main, String title) {
		for (View group : views(main.findViewById(R.id.fragment_container), SMCategorySection.class)) {
			// The title must match exactly. Only shown group headers are considered.
			if (group.isShown() && ((TextView) group.findViewById(R.id.category)).getText().toString().equals(title)) {
				return group;
			}
		}
		throw new AssertionError("No group " + title);
	}

	/** A category of the server's measurement metadata, by its name (none for the group of those without a category). */
	private static MeasurementParamTO serverCategory(String name) throws Exception {
		for (MeasurementParamTO category : new MeasurementsService().loadAllMetadata("en").getList()) {
			// Objects.equals lets a null name find the category that has no name. The first match
			// wins.
			if (Objects.equals(name, category.getName())) {
				return category;
			}
		}
		throw new AssertionError("No category " + name + " on the server");
	}

	/** The parameter definitions of the server's measurement programme, in its order. */
	private static List<Long> serverProgram() throws Exception {
		List<Long> paramDefs = new ArrayList<Long>();
		for (MeasurementParamTO entry : serverProgramEntries()) {
			// The programme's definition ids, not its entry ids, are collected here.
			paramDefs.add(entry.getParamDefTO().getId());
		}
		return paramDefs;
	}

	/** The ids of the server's measurement programme entries, in its order. */
	private static List<Long> serverProgramIds() throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (MeasurementParamTO entry : serverProgramEntries()) {
			// These are entry ids, which the local user parameters are compared against.
			ids.add(entry.getId());
		}
		return ids;
	}

	private static List<MeasurementParamTO> serverProgramEntries() throws Exception {
		// The list is copied so that sorting, or a caller's add, does not touch the service's own
		// list.
		List<MeasurementParamTO> entries = new ArrayList<MeasurementParamTO>(
				new MeasurementsService().getMeasurementProgram("en").getMeasurementParamList());
		// Entries are sorted by their order field, ascending, so list position matches the
		// programme's order.
		entries.sort((a, b) -> Long.compare(a.getOrder(), b.getOrder()));
		return entries;
	}
}

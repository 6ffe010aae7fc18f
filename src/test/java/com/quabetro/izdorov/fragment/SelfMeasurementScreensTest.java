package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.component.section.SMButtonsSection;
import com.quabetro.izdorov.component.section.SMParametrSection;
import com.quabetro.izdorov.component.section.Section;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MSelfMFragment;
import com.quabetro.izdorov.model.dto.CategoryCommentTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValueTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementParamValuesTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;
import com.quabetro.izdorov.model.other.SMGraphData;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.MeasurementsService;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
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

/** The self-measurement tab (month calendar and the day's values) and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SelfMeasurementScreensTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void recordedValuesAreSavedAndPostedAndTheFilterRefusesTooLongOnes() throws Exception {
		MainActivity main = openDay();
		assertEquals(List.of("Weight (kg)", "Pulse (bpm)"), List.copyOf(rows(main).keySet()));
		EditText weight = field(main, "Weight (kg)");
		type(main, weight, "72.5");
		showKeyboard(main);
		Button save = (Button) bar(main, R.id.green_button);
		assertEquals(View.VISIBLE, save.getVisibility());
		assertEquals(text(R.string.save), save.getText().toString());
		EditText pulse = field(main, "Pulse (bpm)");
		type(main, pulse, "123456");
		assertEquals("", pulse.getText().toString());
		save.performClick();
		StartApp.follow(main, 1500);

		assertEquals(Map.of(1L, 72.5), serverValues(today(), today()));
		HPModel.restart();
		assertEquals("72.5", field(openDay(), "Weight (kg)").getText().toString());
	}

	@Test
	public void theMonthCalendarMarksDaysWithValuesAndATapOpensThatDay() throws Exception {
		MainActivity main = openDay();
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		Date yesterday = DateUtil.addDays(today(), -1);
		enter(main, "Pulse (bpm)", "64");

		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 1000);
		CalendarView calendar = (CalendarView) shown(main, R.id.calendar);
		assertEquals(CellActivityType.GREEN, cellState(calendar, yesterday));
		assertEquals(CellActivityType.NONE, cellState(calendar, DateUtil.addDays(yesterday, -1)));

		tap(calendar, yesterday);
		StartApp.follow(main, 1000);
		assertEquals(MSelfMFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		assertEquals(yesterday, DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
		assertEquals("64", field(main, "Pulse (bpm)").getText().toString());
	}

	@Test
	public void syncLoadsTheValuesThatTheServerHolds() throws Exception {
		MainActivity main = openDay();
		MeasurementParamValuesTO values = new MeasurementParamValuesTO();
		values.setMeasurementParamList(List.of(new MeasurementParamValueTO(null, 2L, null, 58.0, DateUtil.initDateEx(today()))));
		new MeasurementsService().addOrUpdateParamValues(values);

		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		assertEquals("58", field(main, "Pulse (bpm)").getText().toString());
	}

	@Test
	public void aCommentOnACategoryIsStoredShownAgainAndPosted() throws Exception {
		MainActivity main = openDay();
		Activity comment = openComment(main, "Pulse (bpm)");
		assertEquals(CommentActivity.class, comment.getClass());
		assertEquals("Heart", ((TextView) comment.findViewById(R.id.title)).getText().toString());
		assertEquals("", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
		type(comment, R.id.client_comm, "After the stairs");
		bar(comment, R.id.green_button).performClick();
		assertEquals(main, StartApp.follow(comment, 3000));

		assertEquals(R.drawable.selector_comment_filled, commentIcon(main, "Pulse (bpm)"));
		assertEquals(R.drawable.selector_comment_empty, commentIcon(main, "Weight (kg)"));
		comment = openComment(main, "Pulse (bpm)");
		assertEquals("After the stairs", ((TextView) comment.findViewById(R.id.client_comm)).getText().toString());
		List<String> posted = new ArrayList<String>();
		for (CategoryCommentTO sent : new MeasurementsService()
				.getAllParamsValues(DateUtil.initDateEx(today()), DateUtil.initDateEx(today())).getCategoryCommentList()) {
			posted.add(sent.getCategoryId() + " " + sent.getClientComment());
		}
		assertEquals(List.of("2 After the stairs"), posted);
	}

	@Test
	public void theChartShowsTheMonthEndingOnTheShownDayAndTheSevenDaysPeriodNarrowsIt() throws Exception {
		MainActivity main = openDay();
		enter(main, "Pulse (bpm)", "64");
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		Date yesterday = DateUtil.addDays(today(), -1);
		enter(main, "Pulse (bpm)", "70");
		Date tenDaysAgo = DateUtil.addDays(today(), -10);
		pickDate(main, tenDaysAgo);
		enter(main, "Pulse (bpm)", "61");
		Date threeDaysAgo = DateUtil.addDays(today(), -3);
		MeasurementParamValuesTO values = new MeasurementParamValuesTO();
		values.setMeasurementParamList(List.of(new MeasurementParamValueTO(null, 2L, null, 58.0, DateUtil.initDateEx(threeDaysAgo))));
		new MeasurementsService().addOrUpdateParamValues(values);
		pickDate(main, threeDaysAgo);
		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		pickDate(main, yesterday);

		buttons(main, "Pulse (bpm)").findViewById(R.id.first_layout).performClick();
		Activity graph = StartApp.follow(main, 2000);
		assertEquals(SelfGraphActivity.class, graph.getClass());
		assertEquals("Heart", graph.getTitle().toString());
		assertEquals(text(R.string.period_1_month), ((TextView) graph.findViewById(R.id.graph_interval)).getText().toString());
		assertEquals(View.GONE, graph.findViewById(R.id.no_data).getVisibility());
		assertEquals(Map.of(tenDaysAgo, 61f, threeDaysAgo, 58f, yesterday, 70f), chart(graph));
		assertEquals(List.of(tenDaysAgo, threeDaysAgo, yesterday), List.copyOf(chart(graph).keySet()));

		graph.findViewById(R.id.select_interval).performClick();
		ListView periods = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		List<String> offered = new ArrayList<String>();
		for (int i = 0; i < periods.getCount(); i++) {
			offered.add(periods.getItemAtPosition(i).toString());
		}
		assertEquals(List.of("7 days", "14 days", "1 month", "3 months", "6 months", "1 year", "3 years"), offered);
		shadowOf(periods).performItemClick(offered.indexOf(text(R.string.period_7_days)));
		StartApp.follow(graph, 2000);
		assertEquals(text(R.string.period_7_days), ((TextView) graph.findViewById(R.id.graph_interval)).getText().toString());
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
			posted.put(DateUtil.initDate(sent.getDate()), sent.getCategoryId() + " " + sent.getClientComment());
		}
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
		assertEquals(View.VISIBLE, graph.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, graph.findViewById(R.id.graphView).getVisibility());
	}

	/** The points the chart view holds, by date, of its one series. */
	private static Map<Date, Float> chart(Activity graph) {
		List<SMGraphData> series = ReflectionHelpers.getField(graph.findViewById(R.id.graphView), "fullData");
		assertEquals(1, series.size());
		Map<Date, Float> points = new LinkedHashMap<Date, Float>();
		for (GraphData point : series.get(0).getGraphDataList()) {
			points.put(point.getDate(), point.getValue());
		}
		return points;
	}

	/** Taps Comment in the buttons under the group of the parameter's row. */
	private static Activity openComment(MainActivity main, String parameter) throws Exception {
		buttons(main, parameter).findViewById(R.id.second_layout).performClick();
		return StartApp.follow(main, 1000);
	}

	private static int commentIcon(MainActivity main, String parameter) {
		ImageView icon = (ImageView) buttons(main, parameter).findViewById(R.id.second_image);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** The Chart / Comment / Sensors buttons that close the group of the parameter's row. */
	private static View buttons(MainActivity main, String parameter) {
		View row = rows(main).get(parameter);
		boolean after = false;
		for (View section : views(main.findViewById(R.id.fragment_container), Section.class)) {
			after |= section == row;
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
		StartApp.follow(main, 1000);
		return main;
	}

	/** Types a value into a parameter's field and saves it with the keyboard's Done. */
	private static void enter(MainActivity main, String parameter, String value) throws Exception {
		EditText field = field(main, parameter);
		type(main, field, value);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		StartApp.follow(main, 1500);
	}

	/**
	 * The keyboard opens as the system opens it: the screen's content is given less height (the day
	 * view tells a keyboard from a smaller height).
	 */
	private static void showKeyboard(MainActivity main) throws Exception {
		View screen = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		screen.getLayoutParams().height = 150;
		screen.requestLayout();
		StartApp.follow(main, 300);
	}

	private static EditText field(MainActivity main, String parameter) {
		return (EditText) rows(main).get(parameter).findViewById(R.id.input_field);
	}

	/** The parameter rows of the day, by their titles. */
	private static Map<String, View> rows(MainActivity main) {
		Map<String, View> rows = new LinkedHashMap<String, View>();
		for (View row : views(main.findViewById(R.id.fragment_container), SMParametrSection.class)) {
			if (row.isShown()) {
				rows.put(((TextView) row.findViewById(R.id.title)).getText().toString(), row);
			}
		}
		return rows;
	}

	/** The values the server holds for the user's parameters, by parameter id. */
	private static Map<Long, Double> serverValues(Date from, Date to) throws Exception {
		Map<Long, Double> values = new LinkedHashMap<Long, Double>();
		for (MeasurementParamValueTO value : new MeasurementsService()
				.getAllParamsValues(DateUtil.initDateEx(from), DateUtil.initDateEx(to)).getMeasurementParamList()) {
			values.put(value.getParamId(), value.getValue());
		}
		return values;
	}
}

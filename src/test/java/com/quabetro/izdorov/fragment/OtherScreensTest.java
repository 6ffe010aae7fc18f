/*
 * Exercises, under Robolectric, the main-screen modules that have no tab of their own and several
 * activities launched directly by class. Each test logs the registered user in, opens a module or
 * activity, and reads the outcome from views, from the DAOs or from the backend services. The
 * weather test runs the sync jobs itself and compares what they stored with what WeatherService
 * returns for the same parameters and days. Module drags are fed to a TabSection as hand-built
 * DragEvents in the order started, drop, ended.
 */
package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.WelcomActivity;
import com.quabetro.izdorov.activity.help.HelpDescriptionActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestShowGistogramActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentAddMedicamentActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataListFilterActivity;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.section.MoreSection;
import com.quabetro.izdorov.component.section.SMParameterDialogSection;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTestTO;
import com.quabetro.izdorov.model.dto.paramvalue.ParamValuePairTO;
import com.quabetro.izdorov.model.dto.paramvalue.ParamValueTO;
import com.quabetro.izdorov.model.dto.paramvalue.ParamValuesTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParameterValueTO;
import com.quabetro.izdorov.model.entity.other.DeviceE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameters;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.model.entity.weather.WeatherValueE;
import com.quabetro.izdorov.persistence.dao.DeviceEDao;
import com.quabetro.izdorov.persistence.dao.ModuleEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.weather.WeatherParameterEDao;
import com.quabetro.izdorov.persistence.dao.weather.WeatherValueEDao;
import com.quabetro.izdorov.service.backend.AnalysesService;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.WeatherService;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.weather.GetWeatherParamsJob;
import com.quabetro.izdorov.sync.job.sync.weather.GetWeatherValuesJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * The modules that the tab bar does not offer (weather, sensors, more, correlation, session log,
 * feedback, reminder), shown in the main screen as ModuleUtils makes them, and the screens that no
 * code opens, started by their Intents, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		// The registration below goes through AuthorizationService, so the Backend has to be
		// running first; every test depends on this account existing, because logIn uses the same
		// credentials.
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void theWeatherJobsStoreTheParametersAndTheValuesOfTheAskedDaysThatTheParameterDialogOffers() throws Exception {
		MainActivity main = logIn();
		MBaseFragment weather = showModule(main, Constants.MODULE_WEATHER);
		assertTrue(weather.isVisible());
		// Right after it is shown, before any weather job has run, the weather fragment's root
		// view has no children.
		assertEquals(0, ((ViewGroup) weather.getView()).getChildCount());

		// GetWeatherParamsJob must report 0 and leave three parameters in the DAO; the map is
		// keyed by name with the hex colour as value.
		assertEquals(0, new GetWeatherParamsJob(null).execute());
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (WeatherParameterE parameter : WeatherParameterEDao.getAllWeatherParametersList()) {
			parameters.put(parameter.getName(), parameter.getColor());
		}
		// Map equality ignores order, so this checks each name and colour but not the order in
		// which the DAO lists them.
		assertEquals(Map.of("Air temperature", "E53935", "Atmospheric pressure", "1E88E5", "Humidity", "43A047"), parameters);

		// The range runs from two days before today through today, which is three days, so each
		// asked parameter gets three stored values.
		Date from = DateUtil.addDays(today(), -2);
		// Only parameters 1 and 3 are requested, so parameter 2 must end up with no stored values.
		// The job also stamps each fetched parameter's last-updated date with today.
		assertEquals(0, new GetWeatherValuesJob(List.of(1L, 3L), from, today()).execute());
		WeatherParameterE temperature = WeatherParameterEDao.getParamByUID(1L);
		assertEquals(today(), temperature.getLastUpdatedDate());
		// serverValues asks WeatherService for the same id and range, so the stored per-day values
		// must equal the server's exactly, keyed by date.
		assertEquals(serverValues(1L, from, today()), storedValues(temperature));
		assertEquals(serverValues(3L, from, today()), storedValues(WeatherParameterEDao.getParamByUID(3L)));
		assertEquals(3, storedValues(temperature).size());
		assertEquals(Map.of(), storedValues(WeatherParameterEDao.getParamByUID(2L)));

		// a weather row of the parameter dialog, as DialogUtils adds it: a tap on the row ticks it
		SMParameterDialogSection row = new SMParameterDialogSection(0, main, new SMParameters(false, temperature), null);
		// The row's title is the parameter name, and its colour strip is the stored hex colour
		// with "#" prefixed, so "E53935" becomes Color.parseColor("#E53935").
		assertEquals("Air temperature", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals(Color.parseColor("#E53935"), ((ColorDrawable) row.findViewById(R.id.colour_layout).getBackground()).getColor());
		assertEquals(false, row.isChecked());
		// The tap goes to the inner layout view, and that view's click toggles the row's checked
		// state.
		row.findViewById(R.id.layout).performClick();
		assertTrue(row.isChecked());
	}

	@Test
	public void theSensorsModuleShowsItsTitleAndTheLoginStoresTheDevices() throws Exception {
		MainActivity main = logIn();
		// The devices are read back in the order getAllSMDevices returns them, and List.equals
		// compares in order, so this fixes both the set of devices and their sequence.
		List<String> devices = new ArrayList<String>();
		// No job is run in this test, so logging in alone must have filled the device table with
		// these five devices.
		for (DeviceE device : DeviceEDao.getAllSMDevices()) {
			// DeviceE's name field is read through reflection.
			devices.add(ReflectionHelpers.getField(device, "name"));
		}
		assertEquals(List.of(text(R.string.blood_pressure_hr), text(R.string.weight_scale), text(R.string.heartrate),
				text(R.string.blood_pressure_lp), text(R.string.blood_pressure_hp)), devices);

		MBaseFragment sensors = showModule(main, Constants.MODULE_SENSORS);
		assertTrue(sensors.isVisible());
		// Showing the sensors module sets the activity title to the module_6 string.
		assertEquals(text(R.string.module_6), main.getTitle().toString());
		// the fragment never sets its adapter
		assertNull(((ExpandableListView) sensors.getView().findViewById(R.id.list)).getExpandableListAdapter());
	}

	@Test
	public void droppingAModuleOfMoreOnATabPutsItThere() throws Exception {
		MainActivity main = logIn();
		// The More module lists the modules that are available but sit on no tab; its title is the
		// module_1001 string.
		MBaseFragment more = showModule(main, Constants.MODULE_MORE);
		assertEquals(text(R.string.module_1001), main.getTitle().toString());
		// the modules that are available but on no tab
		Map<String, MoreSection> sections = new LinkedHashMap<String, MoreSection>();
		// A LinkedHashMap keeps the sections in screen order, so the key list below checks their
		// order as well as their titles.
		for (View section : views(more.getView(), MoreSection.class)) {
			sections.put(((TextView) section.findViewById(R.id.title)).getText().toString(), (MoreSection) section);
		}
		assertEquals(List.of("Medicaments", "Self-measurements", "Lab tests", "Other tests"), List.copyOf(sections.keySet()));
		MoreSection section = sections.get("Lab tests");
		// A MoreSection's data is the UID of its module, boxed as a Long.
		long module = (Long) section.getData();

		// getViews()[1] is the second tab. Its data, saved in old, is the UID of the module that
		// sat there before the drop.
		TabSection tab = main.getTabFragment().getViews()[1];
		long old = tab.getData();
		// The long click starts the drag inside the app. The events below then reach the tab in
		// the order the system sends them during a drag.
		section.performLongClick();
		StartApp.follow(main, 300);
		drag(tab, DragEvent.ACTION_DRAG_STARTED, section);
		drag(tab, DragEvent.ACTION_DROP, section);
		drag(tab, DragEvent.ACTION_DRAG_ENDED, section);
		StartApp.follow(main, 500);

		// After the drop, the tab holds the dragged module's UID and title. The module's stored
		// tab index becomes 1, the tab's position, and the module that was there gets -1.
		assertEquals(module, (long) tab.getData());
		assertEquals("Lab tests", ((TextView) tab.findViewById(R.id.text)).getText().toString());
		assertEquals(1, ModuleEDao.findByUID(module).getTabIndex());
		assertEquals(-1, ModuleEDao.findByUID(old).getTabIndex());
	}

	@Test
	public void correlationSessionLogFeedbackAndReminderShowWhatTheyBuild() throws Exception {
		MainActivity main = logIn();
		MBaseFragment correlation = showModule(main, Constants.MODULE_CORRELATION);
		// Each module sets its own string as the activity title when shown, here module_12.
		assertEquals(text(R.string.module_12), main.getTitle().toString());
		// the fragment builds an adapter of its items but never sets it
		assertNull(((ListView) correlation.getView().findViewById(R.id.list)).getAdapter());

		MBaseFragment sessionLog = showModule(main, Constants.MODULE_SESSION_LOG);
		assertTrue(sessionLog.isVisible());
		// The session log fragment's root, like the reminder's further down, has no children when
		// shown.
		assertEquals(0, ((ViewGroup) sessionLog.getView()).getChildCount());

		MBaseFragment feedback = showModule(main, Constants.MODULE_FEEDBACK);
		assertTrue(feedback.isVisible());
		assertEquals(text(R.string.module_1009), main.getTitle().toString());

		MBaseFragment reminder = showModule(main, Constants.MODULE_REMINDER);
		assertTrue(reminder.isVisible());
		assertEquals(0, ((ViewGroup) reminder.getView()).getChildCount());
	}

	@Test
	public void theScreensThatNoCodeOpensShowWhatTheirCodeSays() throws Exception {
		MainActivity main = logIn();

		// WelcomActivity is launched directly by class; its decor view must contain the
		// welcome_dairy text, and the back key finishes it.
		Activity welcome = StartApp.launch(WelcomActivity.class);
		assertTrue(find(welcome.getWindow().getDecorView(), text(R.string.welcome_dairy)) != null);
		welcome.onBackPressed();
		assertTrue(welcome.isFinishing());

		// The help button id is set on the runtime model before launch. With id 1, the screen
		// shows the creating_programs title and text.
		HPRuntimeModel.getInstance().setHelpButtonId(1);
		Activity help = StartApp.launch(HelpDescriptionActivity.class);
		assertEquals(text(R.string.creating_programs), help.getTitle().toString());
		assertEquals(text(R.string.creating_programs_text), ((TextView) help.findViewById(R.id.description)).getText().toString());

		// A lab test for today, with one instance whose value is "112", is stored on the server.
		// SyncLabAnalysisDataJob then pulls it into the local database.
		AnalysisTestTO test = new AnalysisTestTO();
		test.setDate(DateUtil.initDateEx(today()));
		test.setAnalyseTypeId(1L);
		test.setAnalysisInstanceList(List.of(new AnalysisInstanceTO(101L, "112")));
		new AnalysesService().createOrUpdateAnalysisTest(test);
		assertEquals(0, new SyncLabAnalysisDataJob().execute());
		// The histogram screen reads the selected analysis from HPRuntimeModel, so the first of
		// today's user analyses must be selected before it is launched.
		HPRuntimeModel.getInstance().setSelectUserLabAnalisys(UserLabAnalysisEDao.getAllUserLAByDateAndUser(today()).get(0));
		Activity histogram = StartApp.follow(StartApp.launch(LabTestShowGistogramActivity.class), 500);
		assertEquals("112", ((TextView) histogram.findViewById(R.id.lab_value)).getText().toString());

		Activity add = StartApp.launch(MedicamentAddMedicamentActivity.class);
		assertEquals(text(R.string.add_medicament), add.getTitle().toString());
		assertEquals(text(R.string.new_medicament_name), ((EditText) add.findViewById(R.id.metadata_name)).getHint().toString());
		// Tapping OK with the name field left empty still finishes the screen, with
		// RESULT_CANCELED as its result.
		add.findViewById(R.id.button_ok).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());

		Activity categories = StartApp.follow(StartApp.launch(MedicamentMetadataActivity.class), 500);
		assertEquals(text(R.string.select_category), categories.getTitle().toString());
		// Tapping the add_medicament row in the category screen leads to
		// MedicamentMetadataListFilterActivity, with the all-metadata flag set on the runtime
		// model.
		tapText(categories.getWindow().getDecorView(), text(R.string.add_medicament));
		Activity all = StartApp.follow(categories, 1000);
		assertEquals(MedicamentMetadataListFilterActivity.class, all.getClass());
		assertTrue(HPRuntimeModel.getInstance().getIsAllMetadata());
	}

	private static MainActivity logIn() throws Exception {
		// These credentials must match the ones registered in startBackend.
		return (MainActivity) StartApp.logIn("anna", "secret1", false);
	}

	/** Hands the tab the drag event that the system sends while the section is dragged over it. */
	private static void drag(TabSection tab, int action, MoreSection section) {
		// DragEvent has no public constructor, so one is made through reflection. Its action is
		// set, and mLocalState is set to the section, as getLocalState would return it during a
		// real drag.
		DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
		ReflectionHelpers.setField(event, "mAction", action);
		ReflectionHelpers.setField(event, "mLocalState", section);
		tab.onDrag(tab, event);
	}

	/** The values the server gives for the parameter, by day. */
	private static Map<Date, Double> serverValues(long parameter, Date from, Date to) throws Exception {
		// The request names one parameter id and a date range, with both ends converted by
		// DateUtil.initDateEx.
		ParamValueTO range = new ParamValueTO();
		range.setId(parameter);
		range.setFromDate(DateUtil.initDateEx(from));
		range.setToDate(DateUtil.initDateEx(to));
		Map<Date, Double> values = new LinkedHashMap<Date, Double>();
		// The response may hold several parameter entries, each with its own list of day/value
		// pairs; all of them are merged into one map.
		for (WeatherParameterValueTO item : new WeatherService().getParameterValues(new ParamValuesTO(List.of(range)))
				.getWeatherParameterList()) {
			for (ParamValuePairTO pair : item.getWeatherValueList()) {
				// Each day is converted with DateUtil.initDate so the keys compare equal to
				// WeatherValueE dates; a later pair for the same day overwrites an earlier one.
				values.put(DateUtil.initDate(pair.getD()), pair.getV());
			}
		}
		return values;
	}

	private static Map<Date, Double> storedValues(WeatherParameterE parameter) throws Exception {
		// The map is empty when the DAO holds nothing for the parameter, as for parameter 2 in the
		// weather test.
		Map<Date, Double> values = new LinkedHashMap<Date, Double>();
		for (WeatherValueE value : WeatherValueEDao.getAllWeatherValues(parameter)) {
			values.put(value.getDate(), value.getValue());
		}
		return values;
	}
}

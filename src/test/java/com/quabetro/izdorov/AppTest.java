/*
 * Shared base for the Robolectric app tests. After each test it ends every java.util.Timer thread,
 * clears the cached application context and the models, stops Backend and forgets the intents sent
 * to other apps, so the next test starts as a fresh process would. The static helpers drive
 * screens as a user does: tapping views, typing, turning wheels and picking menu items. They then
 * let StartApp.follow run the looper so the app can react and open the next screen. A few helpers
 * post data to the server through the app's own services, as another device would.
 */
package com.quabetro.izdorov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.component.ext.Cell;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.dto.client.MedicamentEntryListTO;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisInstanceTO;
import com.quabetro.izdorov.model.dto.labanalysis.AnalysisTestTO;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;
import com.quabetro.izdorov.service.MedicamentNotificationBrodcastReciver;
import com.quabetro.izdorov.service.backend.AnalysesService;
import com.quabetro.izdorov.service.backend.MedicamentsService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.Backend;

/**
 * Base of the tests that run the app under Robolectric. Robolectric makes a new application for each
 * test but keeps the classes loaded, so the app's process-wide state (the cached application context
 * and the models) is dropped after each test, as a new process would start without it. The app's
 * timers (the screens' polling timers, which their own onStop doesn't all cancel) would outlive the
 * test and rebuild that state, so they end first, as they would with the process. The backend
 * stand-in stops too, so that a test in another Robolectric sandbox can start its own. The screen
 * helpers below act on what a user sees and touches.
 */
public abstract class AppTest {

	@After
	public void dropProcessState() throws Exception {
		// Timer threads are found by class name, since the Timer objects that own them cannot be
		// reached from here; ending them first keeps a late timer task from refilling the state
		// cleared below.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("java.util.TimerThread")) {
				endTimer(thread);
			}
		}
		// HPApplication keeps its context in a static field that outlives the test's application,
		// so the field is nulled directly by reflection.
		ReflectionHelpers.setStaticField(HPApplication.class, "context", null);
		HPModel.restart();
		HPRuntimeModel.getInstance().cleanUp();
		Backend.stop();
		// OUTSIDE is a static list, so without clearing it the next test would see this test's
		// outgoing intents.
		StartApp.OUTSIDE.clear();
	}

	protected static CellActivityType cellState(CalendarView calendar, Date date) {
		// The cell is looked up by day of month through ReflectionHelpers and its type field is
		// read the same way, so only the day of the date matters, not its month or year.
		Object cell = ReflectionHelpers.callInstanceMethod(calendar, "getCell",
				ClassParameter.from(int.class, DateUtil.getDayFromDate(date)));
		return ReflectionHelpers.getField(cell, "type");
	}

	/** Touches the day's cell of the calendar. */
	protected static void tap(CalendarView calendar, Date date) {
		Cell cell = ReflectionHelpers.callInstanceMethod(calendar, "getCell",
				ClassParameter.from(int.class, DateUtil.getDayFromDate(date)));
		Rect bound = cell.getBound();
		// Only an ACTION_UP at the cell's centre is dispatched, with no down before it; its times
		// and meta state are zero.
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bound.centerX(), bound.centerY(), 0));
	}

	/** The position of the first parameter or medicament of a catalogue list (past its letter rows). */
	protected static int firstItem(ListView items) {
		int i = 0;
		// Rows before the first one of type Item are the letter headers, and the loop steps past
		// them.
		while (((MetadataListItem) items.getAdapter().getItem(i)).getType() != ListSectionType.Item) {
			i++;
		}
		return i;
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The text of the latest dialog that has a text view (a progress dialog shown after it has none). */
	protected static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Starts from the latest dialog and, if it has no R.id.text view, walks the shown dialogs
		// from newest back until one has it.
		for (int i = shown.size() - 1; dialog != null && dialog.findViewById(R.id.text) == null && i >= 0; i--) {
			dialog = shown.get(i);
		}
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.text)).getText().toString();
	}

	/** Taps the main screen's date and sets the day in the date picker that it opens. */
	protected static void pickDate(MainActivity main, Date date) throws Exception {
		main.findViewById(R.id.date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a 0-based month, so DateUtil's month is lowered by one.
		picker.updateDate(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1, DateUtil.getDayFromDate(date));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// follow runs the looper for one second, so the app handles the new date and any screen it
		// opens.
		StartApp.follow(main, 1000);
	}

	/** No error dialog shown so far names the resource (the endpoints of an area share a prefix). */
	protected static void assertNoErrorAbout(String resource) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.text);
			// Only dialogs with an R.id.text view are checked; matching is by substring, so one
			// resource prefix covers all its endpoints.
			assertFalse(message != null && message.getText().toString().contains(resource));
		}
	}

	/** Taps the clickable view that holds the given text. */
	protected static void tapText(View root, String text) {
		View view = find(root, text);
		// Climbs from the text view through its parents to the first one with a click listener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	protected static View find(View view, String text) {
		// Depth-first search in child order: the first TextView whose whole text equals the
		// argument wins, and null comes back when none does.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Turns the wheel of a wheel dialog to the item with the given text and taps its positive button;
	 * returns the screen that shows then.
	 */
	protected static Activity spin(Activity wheel, String item) throws Exception {
		NumberPicker picker = (NumberPicker) wheel.findViewById(R.id.day);
		// The item is matched against the wheel's displayed labels; a missing label fails with the
		// full list in the message.
		int index = List.of(picker.getDisplayedValues()).indexOf(item);
		if (index < 0) {
			throw new AssertionError("No " + item + " in " + List.of(picker.getDisplayedValues()));
		}
		picker.setValue(index);
		wheel.findViewById(R.id.positive_button).performClick();
		return StartApp.follow(wheel, 300);
	}

	/** On the period screen: picks Daily, sets the end that many days after the start and saves. */
	protected static void repeatDaily(Activity period, int days) throws Exception {
		assertEquals(PeriodActivity.class, period.getClass());
		ListView kinds = (ListView) period.findViewById(R.id.list);
		// Daily is the second row of the kinds list, at position 1.
		shadowOf(kinds).performItemClick(1);
		tapText(period.findViewById(R.id.content), "End");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar end = Calendar.getInstance();
		// The end day counts from the app's current date in HPModel, not from the system date;
		// e.g. 3 days after the 10th is the 13th.
		end.setTime(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), days));
		picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		bar(period, R.id.green_button).performClick();
		StartApp.follow(period, 300);
		// Saving closes the period screen, which this checks once the looper has run.
		assertTrue(period.isFinishing());
	}

	/** Taps a field and types into it. */
	protected static void type(Activity screen, int id, String text) {
		type(screen, (EditText) screen.findViewById(id), text);
	}

	protected static void type(Activity screen, EditText field, String text) {
		field.requestFocus();
		// Robolectric's activity reports the focus it is told of.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	/** A view of the action bar (the screen's content may hold views with the same ids). */
	protected static View bar(Activity screen, int id) {
		// The container id is looked up by name among the android package's ids at run time.
		int container = screen.getResources().getIdentifier("action_bar_container", "id", "android");
		return screen.getWindow().getDecorView().findViewById(container).findViewById(id);
	}

	/**
	 * Opens the action bar's spinner and touches the item with the given text, as a user picks it;
	 * returns the screen shown then (the one the item opens, if any).
	 */
	protected static Activity pickMenu(Activity screen, String text) throws Exception {
		Spinner spinner = (Spinner) bar(screen, R.id.spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Each drop-down row is built fresh from the adapter rather than taken from an open
			// popup; the first whose item_text matches gets an ACTION_DOWN at 1,1.
			View item = spinner.getAdapter().getDropDownView(i, null, spinner);
			if (((TextView) item.findViewById(R.id.item_text)).getText().toString().equals(text)) {
				item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
				return StartApp.follow(screen, 1000);
			}
		}
		throw new AssertionError("No menu item " + text);
	}

	/** Taps the tab that holds the module. */
	protected static void openTab(MainActivity main, long module) throws Exception {
		for (TabSection tab : main.getTabFragment().getViews()) {
			// Every tab that holds the module is clicked, not only the first; the looper then runs
			// once for all of them.
			if (tab.getData() == module) {
				tab.performClick();
			}
		}
		StartApp.follow(main, 1000);
	}

	/**
	 * Shows the fragment of a module that the tab bar doesn't offer, as the tab bar shows a module's
	 * fragment, and makes it the one the action bar acts on.
	 */
	protected static MBaseFragment showModule(MainActivity main, long module) throws Exception {
		MBaseFragment fragment = ModuleUtils.getFragmentByModule(module);
		// The tab fragment's currentFragment field is written by reflection before the fragment is
		// shown.
		ReflectionHelpers.setField(main.getTabFragment(), "currentFragment", fragment);
		main.getTabFragment().showMenuFragment(fragment, String.valueOf(module), true);
		StartApp.follow(main, 1000);
		return fragment;
	}

	/** A view of the module shown in the main screen (hidden modules hold views with the same ids). */
	protected static View shown(MainActivity main, int id) {
		return main.getTabFragment().getCurrentFragment().getView().findViewById(id);
	}

	protected static List<View> views(View root, Class<? extends View> type) {
		List<View> found = new ArrayList<View>();
		// Adds the root itself when it matches, then every matching descendant in depth-first
		// order.
		if (type.isInstance(root)) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Posts a lab test of a type on a date, as the app of another device would. */
	protected static void postLabTest(Date date, long type, AnalysisInstanceTO... values) throws Exception {
		AnalysisTestTO test = new AnalysisTestTO();
		// Posts through the app's own AnalysesService, so the request reaches Backend by the same
		// path as the app's.
		test.setDate(DateUtil.initDateEx(date));
		test.setAnalyseTypeId(type);
		test.setAnalysisInstanceList(Arrays.asList(values));
		new AnalysesService().createOrUpdateAnalysisTest(test);
	}

	/** An entry that the server holds and the app doesn't: one dose of the product at the given time of day. */
	protected static void storeOnServer(Date date, Long productId, String dayTime) throws Exception {
		ClientMedicationItemTO dose = new ClientMedicationItemTO();
		// The entry and its schedule both start on the given date, and the entry holds one dose
		// that is not yet taken.
		dose.setOrder(0);
		dose.setAmount(1.0);
		dose.setDayTime(dayTime);
		dose.setTakeType("B");
		dose.setExecuted(false);
		ScheduleTO schedule = new ScheduleTO();
		schedule.setStartDate(DateUtil.initDateEx(date));
		MedicamentEntryListTO entry = new MedicamentEntryListTO();
		entry.setDate(DateUtil.initDateEx(date));
		entry.setProductId(productId);
		entry.setUnitId(1L);
		entry.setLanguage("en");
		entry.setScheduleTO(schedule);
		entry.setClientMedicationItemList(List.of(dose));
		new MedicamentsService().createOrUpdateClientHealthProgramItems(entry);
	}

	protected static Date today() {
		return DateUtil.initDate(new Date());
	}

	/** The time of day of the medication alarm of that time of day that AlarmManager holds, or null. */
	protected static String alarm(String dayTime) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Scans the shadow's scheduled alarms for a PendingIntent whose saved intent carries the
		// matching DAY_TIME extra; the first match's trigger time is formatted in the default time
		// zone.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (dayTime.equals(intent.getStringExtra(MedicamentNotificationBrodcastReciver.DAY_TIME))) {
				return new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime));
			}
		}
		return null;
	}

	/** Answers the "whole period or this one" dialog with the given button. */
	protected static void answerScope(Activity screen, String title, int button) throws Exception {
		// The looper runs for 300 ms first so the dialog can appear; the assertions then check
		// that the latest dialog is showing and has the expected title.
		StartApp.follow(screen, 300);
		AlertDialog scope = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(scope.isShowing());
		assertEquals(title, shadowOf(scope).getTitle().toString());
		scope.findViewById(button).performClick();
	}

	/** The texts of the day list's rows: each time of day, then its doses as name and amount. */
	protected static List<String> dayList(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView amount = (TextView) row.findViewById(R.id.amount_title);
			// Rows without an R.id.title view are skipped; a row without amount_title gives its
			// title alone, e.g. a time of day, while a dose gives "name amount".
			if (title != null) {
				rows.add(amount == null ? title.getText().toString() : title.getText() + " " + amount.getText());
			}
		}
		return rows;
	}

	/** The day list's row of a dose, shown as name and amount. */
	protected static View doseRow(MainActivity main, String dose) {
		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows come from getView with a null convert view, not from the list's children on
			// screen.
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView amount = (TextView) row.findViewById(R.id.amount_title);
			if (amount != null && dose.equals(title.getText() + " " + amount.getText())) {
				return row;
			}
		}
		throw new AssertionError("No row " + dose + " in " + dayList(main));
	}

	/** Does what Timer.cancel does, for a timer whose Timer object nothing holds any more. */
	private static void endTimer(Thread thread) throws Exception {
		// Reaches java.util.TimerThread's private queue and newTasksMayBeScheduled fields by
		// reflection, which relies on those JDK field names.
		Field queueField = thread.getClass().getDeclaredField("queue");
		queueField.setAccessible(true);
		Object queue = queueField.get(thread);
		Field open = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
		open.setAccessible(true);
		Method clear = queue.getClass().getDeclaredMethod("clear");
		clear.setAccessible(true);
		// As in Timer.cancel, under the queue's lock: the thread is told no new tasks will come,
		// the queue is emptied and the thread is woken, so its loop finds the closed, empty queue
		// and returns.
		synchronized (queue) {
			open.setBoolean(thread, false);
			clear.invoke(queue);
			queue.notify();
		}
		// Waits at most a second for the thread to end; a task still running past that is left to
		// finish.
		thread.join(1000);
	}
}

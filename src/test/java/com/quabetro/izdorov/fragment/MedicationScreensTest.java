package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PeriodActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentEditParamActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentInsideViewActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataListFilterActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.MedicamentsService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ListUtils.MetadataListItem;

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

/** The medication tab (month calendar and day list) and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MedicationScreensTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void addingFromTheCatalogueShowsTheDosesInTheDayListAndPostsThem() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "2");

		assertEquals(List.of("Morning", "Paracetamol 1", "Evening", "Paracetamol 2"), dayList(main));
		ClientMedicationsItemsTO posted = serverProgram(today(), today());
		assertEquals(1, posted.getClientMedicationsItems().size());
		assertEquals(Long.valueOf(101), posted.getClientMedicationsItems().get(0).getProductId());
		List<String> doses = new ArrayList<String>();
		for (ClientMedicationItemTO dose : posted.getClientMedicationsItems().get(0).getClientMedicationItems()) {
			doses.add(dose.getDayTime() + " " + dose.getAmount());
		}
		assertEquals(List.of("M 1.0", "E 2.0"), doses);
	}

	@Test
	public void markingDosesTakenInTheDayListAndTheDetailScreenPostsThem() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "2");

		row(main, "Paracetamol 1").findViewById(R.id.check_box).performClick();
		StartApp.follow(main, 1500);
		// all of the morning is taken, so its group folds away
		assertEquals(List.of("Morning", "Evening", "Paracetamol 2"), dayList(main));
		assertEquals(List.of("M true", "E false"), serverDoses(today()));

		row(main, "Paracetamol 2").performClick();
		Activity inside = StartApp.follow(main, 500);
		assertEquals(MedicamentInsideViewActivity.class, inside.getClass());
		assertEquals("Paracetamol", ((TextView) inside.findViewById(R.id.medicament_name)).getText().toString());
		CheckBox taken = (CheckBox) inside.findViewById(R.id.checkbox);
		assertFalse(taken.isChecked());
		taken.performClick();
		assertTrue(taken.isChecked());
		inside.onBackPressed();
		assertEquals(main, StartApp.follow(inside, 1500));

		assertEquals(List.of("Morning", "Evening"), dayList(main));
		assertEquals(List.of("M true", "E true"), serverDoses(today()));
	}

	@Test
	public void editingAPeriodicEntryForAllItsDaysChangesTheSeriesFromTheShownDate() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "", 2);
		assertEquals(List.of("M 1.0", "M 1.0", "M 1.0"), serverAmounts(today(), 3));

		Activity edit = openEdit(main, "Paracetamol 1");
		type(edit, R.id.morning, "3");
		bar(edit, R.id.green_button).performClick();
		answerScope(edit, "Change the whole period?", R.id.all);
		Activity inside = StartApp.follow(edit, 1000);
		assertEquals("3", ((TextView) inside.findViewById(R.id.amount)).getText().toString());
		inside.onBackPressed();
		StartApp.follow(inside, 1500);

		assertEquals(List.of("Morning", "Paracetamol 3"), dayList(main));
		assertEquals(List.of("M 3.0", "M 3.0", "M 3.0"), serverAmounts(today(), 3));
	}

	@Test
	public void deletingAnEntryInEditModeRemovesItFromTheDayAndTheServer() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "2");
		addFromCatalogue(main, "Ibup", "", "1", "");

		pickMenu(main, 0);
		assertEquals(View.VISIBLE, medication(main).findViewById(R.id.delete_layout_bottom).getVisibility());
		row(main, "Ibuprofen 1").performClick();
		medication(main).findViewById(R.id.delete_button).performClick();
		StartApp.follow(main, 1500);

		assertEquals(List.of("Morning", "Paracetamol 1", "Evening", "Paracetamol 2"), dayList(main));
		assertEquals(List.of("M 1.0 E 2.0"), serverAmounts(today(), 1));
	}

	// The rules of a periodic series

	@Test
	public void editingThisOneOfAPeriodicEntryChangesOnlyTheShownDate() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "", 2);

		Activity edit = openEdit(main, "Paracetamol 1");
		type(edit, R.id.morning, "3");
		bar(edit, R.id.green_button).performClick();
		answerScope(edit, "Change the whole period?", R.id.cur);
		Activity inside = StartApp.follow(edit, 1000);
		inside.onBackPressed();
		StartApp.follow(inside, 1500);

		assertEquals(List.of("Morning", "Paracetamol 3"), dayList(main));
		assertEquals(List.of("M 3.0", "M 1.0", "M 1.0"), serverAmounts(today(), 3));
	}

	@Test
	public void deletingAPeriodicSeriesFromTheShownDateKeepsTheEarlierDates() throws Exception {
		MainActivity main = openDay();
		bar(main, R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		addFromCatalogue(main, "Parac", "1", "", "", 3);
		bar(main, R.id.arrow_right).performClick();
		StartApp.follow(main, 500);
		assertEquals(List.of("M 1.0", "M 1.0", "M 1.0", "M 1.0"), serverAmounts(DateUtil.addDays(today(), -1), 4));

		pickMenu(main, 0);
		row(main, "Paracetamol 1").performClick();
		medication(main).findViewById(R.id.delete_button).performClick();
		answerScope(main, "Delete the whole period?", R.id.all);
		StartApp.follow(main, 1500);

		assertEquals(List.of(), dayList(main));
		assertEquals(View.VISIBLE, medication(main).findViewById(R.id.no_medicaments).getVisibility());
		assertEquals(List.of("M 1.0", "", "", ""), serverAmounts(DateUtil.addDays(today(), -1), 4));
	}

	@Test
	public void deletingThisOneOfAPeriodicSeriesKeepsItsOtherDates() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "", 2);

		pickMenu(main, 0);
		row(main, "Paracetamol 1").performClick();
		medication(main).findViewById(R.id.delete_button).performClick();
		answerScope(main, "Delete the whole period?", R.id.cur);
		StartApp.follow(main, 1500);

		assertEquals(List.of(), dayList(main));
		assertEquals(List.of("", "M 1.0", "M 1.0"), serverAmounts(today(), 3));
	}

	/** Logs in and switches the medication tab to its day list with the action bar's Day button. */
	private static MainActivity openDay() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		bar(main, R.id.day_button).performClick();
		StartApp.follow(main, 500);
		return main;
	}

	/** From the day list's add button: searches the catalogue, picks the first match and enters the amounts. */
	private static void addFromCatalogue(MainActivity main, String search, String morning, String noon, String evening)
			throws Exception {
		addFromCatalogue(main, search, morning, noon, evening, 0);
	}

	/** As above, repeated daily up to the given number of days after the shown date when that is not 0. */
	private static void addFromCatalogue(MainActivity main, String search, String morning, String noon, String evening,
			int repeatDays) throws Exception {
		bar(main, R.id.add_button).performClick();
		Activity list = StartApp.follow(main, 500);
		assertEquals(MedicamentMetadataListFilterActivity.class, list.getClass());
		((EditText) list.findViewById(R.id.list_filter)).setText(search);
		StartApp.follow(list, 300);
		ListView items = (ListView) list.findViewById(R.id.list);
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.follow(list, 500);
		assertEquals(MedicamentParamActivity.class, param.getClass());
		if (repeatDays > 0) {
			param.findViewById(R.id.period_button).performClick();
			repeatDaily(StartApp.follow(param, 500), repeatDays);
			assertEquals(param, StartApp.follow(param, 500));
			assertEquals("Daily", ((TextView) param.findViewById(R.id.period_sub_title)).getText().toString());
		}
		type(param, R.id.noon, noon);
		type(param, R.id.evening, evening);
		type(param, R.id.morning, morning);
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.follow(param, 3000));
	}

	private static int firstItem(ListView items) {
		int i = 0;
		while (((MetadataListItem) items.getAdapter().getItem(i)).getType() != ListSectionType.Item) {
			i++;
		}
		return i;
	}

	/** The texts of the day list's rows: each time of day, then its doses as name and amount. */
	private static List<String> dayList(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView amount = (TextView) row.findViewById(R.id.amount_title);
			if (title != null) {
				rows.add(amount == null ? title.getText().toString() : title.getText() + " " + amount.getText());
			}
		}
		return rows;
	}

	/** On the period screen: picks Daily, sets the end that many days after the start and saves. */
	private static void repeatDaily(Activity period, int days) throws Exception {
		assertEquals(PeriodActivity.class, period.getClass());
		ListView kinds = (ListView) period.findViewById(R.id.list);
		shadowOf(kinds).performItemClick(1);
		tapText(period.findViewById(R.id.content), "End");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar end = Calendar.getInstance();
		end.setTime(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), days));
		picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		bar(period, R.id.green_button).performClick();
		StartApp.follow(period, 300);
		assertTrue(period.isFinishing());
	}

	/** Taps the clickable view that holds the given text. */
	private static void tapText(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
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

	/** Taps a dose row to open its detail screen, then the detail screen's edit button. */
	private static Activity openEdit(MainActivity main, String dose) throws Exception {
		row(main, dose).performClick();
		Activity inside = StartApp.follow(main, 500);
		assertEquals(MedicamentInsideViewActivity.class, inside.getClass());
		bar(inside, R.id.edit_button).performClick();
		Activity edit = StartApp.follow(inside, 500);
		assertEquals(MedicamentEditParamActivity.class, edit.getClass());
		return edit;
	}

	/** Answers the "whole period or this one" dialog with the given button. */
	private static void answerScope(Activity screen, String title, int button) throws Exception {
		StartApp.follow(screen, 300);
		AlertDialog scope = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(scope.isShowing());
		assertEquals(title, shadowOf(scope).getTitle().toString());
		scope.findViewById(button).performClick();
	}

	/**
	 * Picks an item of the action bar's menu spinner as a finger does: the touch goes to the item's
	 * row of the opened list (the rest of the gesture only when the row takes its start), then the
	 * list selects it.
	 */
	private static void pickMenu(MainActivity main, int index) throws Exception {
		Spinner spinner = (Spinner) bar(main, R.id.spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		View item = spinner.getAdapter().getDropDownView(index, null, spinner);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		if (item.dispatchTouchEvent(down)) {
			item.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		spinner.setSelection(index);
		StartApp.follow(main, 500);
	}

	/** The medication fragment's own view. */
	private static View medication(MainActivity main) {
		return main.getTabFragment().getCurrentFragment().getView();
	}

	/** The day list's row of a dose, shown as name and amount. */
	private static View row(MainActivity main, String dose) {
		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView amount = (TextView) row.findViewById(R.id.amount_title);
			if (amount != null && dose.equals(title.getText() + " " + amount.getText())) {
				return row;
			}
		}
		throw new AssertionError("No row " + dose + " in " + dayList(main));
	}

	/** Taps a field and types into it. */
	private static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		// Robolectric's activity reports the focus it is told of.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	private static View bar(Activity screen, int id) {
		return screen.getWindow().getDecorView().findViewById(id);
	}

	private static Date today() {
		return DateUtil.initDate(new Date());
	}

	private static ClientMedicationsItemsTO serverProgram(Date from, Date to) throws Exception {
		return new MedicamentsService().loadHealthProgram(DateUtil.initDateEx(from), DateUtil.initDateEx(to));
	}

	/** The doses the server has for a date, as day time and whether taken. */
	private static List<String> serverDoses(Date date) throws Exception {
		List<String> doses = new ArrayList<String>();
		for (ClientMedicationsItemTO item : serverProgram(date, date).getClientMedicationsItems()) {
			for (ClientMedicationItemTO dose : item.getClientMedicationItems()) {
				doses.add(dose.getDayTime() + " " + dose.getExecuted());
			}
		}
		return doses;
	}

	/** The doses the server has for each of that many days from a date: their day times and amounts. */
	private static List<String> serverAmounts(Date from, int days) throws Exception {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < days; i++) {
			Date date = DateUtil.addDays(from, i);
			StringBuilder doses = new StringBuilder();
			for (ClientMedicationsItemTO item : serverProgram(date, date).getClientMedicationsItems()) {
				for (ClientMedicationItemTO dose : item.getClientMedicationItems()) {
					doses.append(' ').append(dose.getDayTime()).append(' ').append(dose.getAmount());
				}
			}
			result.add(doses.toString().trim());
		}
		return result;
	}
}

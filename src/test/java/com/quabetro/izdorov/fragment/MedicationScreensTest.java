package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentInsideViewActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataListFilterActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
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
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		bar(main, R.id.add_button).performClick();
		Activity list = StartApp.follow(main, 500);
		assertEquals(MedicamentMetadataListFilterActivity.class, list.getClass());
		((EditText) list.findViewById(R.id.list_filter)).setText(search);
		StartApp.follow(list, 300);
		ListView items = (ListView) list.findViewById(R.id.list);
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.follow(list, 500);
		assertEquals(MedicamentParamActivity.class, param.getClass());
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
}

package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataListFilterActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.fragment.tab.MMedicamentCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MMedicationFragment;
import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.dto.client.MedicamentEntryListTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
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
	public void theMonthCalendarMarksStoredDaysAndATapOpensThatDay() throws Exception {
		MainActivity main = openDay();
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		Date yesterday = DateUtil.addDays(today(), -1);
		addFromCatalogue(main, "Ibu", "1", "", "");

		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 1000);
		assertEquals(MMedicamentCalendarFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		CalendarView calendar = (CalendarView) main.findViewById(R.id.calendar);
		assertEquals(CellActivityType.RED, cellState(calendar, yesterday));
		assertEquals(CellActivityType.NONE, cellState(calendar, DateUtil.addDays(yesterday, -1)));
		assertEquals(text(R.string.cal_title_med_1), ((TextView) main.findViewById(R.id.title)).getText().toString());

		HPModel.getInstance().setCurrentDate(today());
		tap(calendar, yesterday);
		StartApp.follow(main, 1000);
		assertEquals(MMedicationFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		assertEquals(yesterday, HPModel.getInstance().getCurrentDate());
		assertEquals(List.of("Morning", "Ibuprofen 1"), dayList(main));
	}

	@Test
	public void theDayListMovesThroughDatesAndBackToToday() throws Exception {
		MainActivity main = openDay();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) dialog.findViewById(R.id.text);
			assertFalse(message != null && message.getText().toString().contains("medicaments"));
		}
		assertEquals(View.VISIBLE, bar(main, R.id.spinner).getVisibility());
		addFromCatalogue(main, "Vitamin C", "", "1", "");
		assertEquals(List.of("Afternoon", "Vitamin C 1"), dayList(main));

		for (int i = 0; i < 4; i++) {
			main.findViewById(R.id.arrow_right).performClick();
			StartApp.follow(main, 300);
		}
		assertEquals(DateUtil.addDays(today(), 4), DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
		assertEquals(List.of(), dayList(main));
		View toToday = main.findViewById(R.id.fragment_container).findViewById(R.id.cur_day_button);
		assertEquals(View.VISIBLE, toToday.getVisibility());
		toToday.performClick();
		StartApp.follow(main, 500);
		assertEquals(today(), HPModel.getInstance().getCurrentDate());
		assertEquals(List.of("Afternoon", "Vitamin C 1"), dayList(main));
	}

	@Test
	public void aCustomMedicamentIsCreatedOnTheServerAndItsDosesFollow() throws Exception {
		MainActivity main = openDay();
		main.findViewById(R.id.fragment_container).findViewById(R.id.add_button).performClick();
		Activity list = StartApp.followTo(main, MedicamentMetadataListFilterActivity.class, 3000);
		((EditText) list.findViewById(R.id.list_filter)).setText("Grandma's tea");
		StartApp.follow(list, 300);
		View add = list.findViewById(R.id.add_button);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		type(param, R.id.evening, "3");
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 2000);

		assertEquals(List.of("Evening", "Grandma's tea 3"), dayList(main));
		ClientMedicationsItemTO posted = serverProgram(today(), today()).getClientMedicationsItems().get(0);
		MedicamentE custom = MedicamentEDao.getMedicamentByUID(posted.getProductId());
		assertEquals(SyncStatus.SYNC, custom.getSyncStatus());
		assertEquals("Grandma's tea", new MedicamentsService().loadMetadataById("en", posted.getProductId())
				.getResponse().getItems().get(0).getName());
	}

	@Test
	public void theDoseScreenRefusesNoAmountAndNoName() throws Exception {
		MainActivity main = openDay();
		main.findViewById(R.id.fragment_container).findViewById(R.id.add_button).performClick();
		Activity list = StartApp.followTo(main, MedicamentMetadataListFilterActivity.class, 3000);
		((EditText) list.findViewById(R.id.list_filter)).setText("Para");
		StartApp.follow(list, 300);
		ListView items = (ListView) list.findViewById(R.id.list);
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		bar(param, R.id.green_button).performClick();
		assertEquals(param, StartApp.follow(param, 500));
		assertEquals(text(R.string.dialog_er_medicament_enter_amount), dialogText());

		param.onBackPressed();
		((EditText) list.findViewById(R.id.list_filter)).setText("");
		StartApp.follow(param, 500);
		list.findViewById(R.id.add_button).performClick();
		Activity create = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		type(create, R.id.morning, "1");
		bar(create, R.id.green_button).performClick();
		assertEquals(create, StartApp.follow(create, 500));
		assertEquals(text(R.string.dialog_er_medicament_enter_name), dialogText());
	}

	@Test
	public void syncLoadsTheDayAndTheMonthThatTheServerHolds() throws Exception {
		MainActivity main = openDay();
		Date first = DateUtil.initDate(DateUtil.getYearFromDate(today()), DateUtil.getMonthFromDate(today()), 1);
		Date last = DateUtil.addDays(DateUtil.addMonth(first, 1), -1);
		for (Date date : List.of(today(), first, last)) {
			storeOnServer(date, 102L, "N");
		}
		pickMenu(main, text(R.string.menu_sync));
		assertEquals(List.of("Afternoon", "Ibuprofen 1"), dayList(main));

		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 500);
		pickMenu(main, text(R.string.menu_sync));
		bar(main, R.id.day_button).performClick();
		StartApp.follow(main, 500);
		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 1000);
		CalendarView calendar = (CalendarView) main.findViewById(R.id.calendar);
		for (Date date : List.of(first, last)) {
			assertTrue(cellState(calendar, date) != CellActivityType.NONE);
		}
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
		Activity list = StartApp.followTo(main, MedicamentMetadataListFilterActivity.class, 3000);
		((EditText) list.findViewById(R.id.list_filter)).setText(search);
		StartApp.follow(list, 300);
		ListView items = (ListView) list.findViewById(R.id.list);
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		type(param, R.id.noon, noon);
		type(param, R.id.evening, evening);
		type(param, R.id.morning, morning);
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 1000);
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

	/** An entry that the server holds and the app doesn't: one dose of the product at the given time of day. */
	private static void storeOnServer(Date date, Long productId, String dayTime) throws Exception {
		ClientMedicationItemTO dose = new ClientMedicationItemTO();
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

	private static ClientMedicationsItemsTO serverProgram(Date from, Date to) throws Exception {
		return new MedicamentsService().loadHealthProgram(DateUtil.initDateEx(from), DateUtil.initDateEx(to));
	}
}

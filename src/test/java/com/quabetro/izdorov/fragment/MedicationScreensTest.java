/*
 * Drives the medication tab through Robolectric: the day list, the catalogue with its letter
 * index, the dose screen, the detail, edit, comment and clarification screens, the month calendar
 * and sync. Every test registers a fresh user, then openDay logs in and switches to the day list;
 * most add doses with addFromCatalogue, which runs the catalogue, dose and optional period screens
 * and returns to main. Results are checked on screen with dayList and on the server with
 * serverProgram and the helpers built on it, which fetch the stored program of a date range.
 * Periodic entries are checked one day at a time with serverAmounts, so a test can see which dates
 * an edit or delete reached.
 */
package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentAboutTextActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentEditParamActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentGraphActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentInsideViewActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataListFilterActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentParamActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentShopInfoActivity;
import com.quabetro.izdorov.activity.other.ClarificationActivity;
import com.quabetro.izdorov.activity.other.CommentActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.CalendarView;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MMedicamentCalendarFragment;
import com.quabetro.izdorov.fragment.tab.MMedicationFragment;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.controller.DatabaseManager;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.enums.ext.CellActivityType;
import com.quabetro.izdorov.model.other.BarGraphData;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.MedicamentsService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ListUtils.IndexableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** The medication tab (month calendar and day list) and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MedicationScreensTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		// Each test starts the backend and registers the user anew, so nothing stored on the
		// server carries over between tests.
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void addingFromTheCatalogueShowsTheDosesInTheDayListAndPostsThem() throws Exception {
		MainActivity main = openDay();
		bar(main, R.id.add_button).performClick();
		// followTo waits until a screen of that class is in front.
		Activity list = StartApp.followTo(main, MedicamentMetadataListFilterActivity.class, 3000);
		IndexableListView items = (IndexableListView) list.findViewById(R.id.list);
		StartApp.follow(list, 500);
		// The index letters come from the adapter as a SectionIndexer, one per first letter
		// present in the catalogue.
		List<Object> letters = List.of(((SectionIndexer) items.getAdapter()).getSections());
		assertEquals(List.of("A", "I", "P", "V"), letters);
		// the short catalogue scrolls by one row at most: the letters move the list down and back
		assertEquals(0, items.getFirstVisiblePosition());
		// Touching the last letter scrolls the list so its first visible row moves from 0 to 1,
		// the most this short catalogue allows.
		touchIndex(items, letters.indexOf("V"));
		StartApp.follow(list, 300);
		assertEquals(1, items.getFirstVisiblePosition());
		touchIndex(items, letters.indexOf("A"));
		StartApp.follow(list, 300);
		assertEquals(0, items.getFirstVisiblePosition());

		((EditText) list.findViewById(R.id.list_filter)).setText("Parac");
		StartApp.follow(list, 300);
		// firstItem picks the first row that the filter "Parac" leaves.
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		// Choice rows are MetadataParamSpinnerTextSection views under the content title, in layout
		// order.
		List<View> choices = views(param.findViewById(R.id.content_title), MetadataParamSpinnerTextSection.class);
		// Index 1 takes the form and index 2 the time relative to meals, which this test sets to
		// tablet and after.
		choose(param, choices.get(1), "tablet");
		choose(param, choices.get(2), text(R.string.after));
		type(param, R.id.morning, "1");
		type(param, R.id.evening, "2");
		bar(param, R.id.green_button).performClick();
		StartApp.followTo(param, MainActivity.class, 3000);
		StartApp.follow(main, 1000);

		// The day list shows a header for each time of day that has a dose, then each dose as name
		// and amount.
		assertEquals(List.of("Morning", "Paracetamol 1", "Evening", "Paracetamol 2"), dayList(main));
		ClientMedicationsItemsTO posted = serverProgram(today(), today());
		assertEquals(1, posted.getClientMedicationsItems().size());
		assertEquals(Long.valueOf(101), posted.getClientMedicationsItems().get(0).getProductId());
		List<String> doses = new ArrayList<String>();
		for (ClientMedicationItemTO dose : posted.getClientMedicationsItems().get(0).getClientMedicationItems()) {
			doses.add(dose.getDayTime() + " " + dose.getAmount() + " " + dose.getTakeType() + " " + dose.getUnitId());
		}
		// Each dose is day time, amount, take type and unit id, so morning 1 and evening 2 are
		// posted as "M 1.0" and "E 2.0" with the same take type and unit.
		assertEquals(List.of("M 1.0 A 1", "E 2.0 A 1"), doses);
	}

	@Test
	public void markingDosesTakenInTheDayListAndTheDetailScreenPostsThem() throws Exception {
		MainActivity main = openDay();
		// The arguments are morning, noon and evening amounts, so this adds 1 in the morning and 2
		// in the evening with no noon dose.
		addFromCatalogue(main, "Parac", "1", "", "2");

		doseRow(main, "Paracetamol 1").findViewById(R.id.check_box).performClick();
		StartApp.follow(main, 1500);
		// all of the morning is taken, so its group folds away
		assertEquals(List.of("Morning", "Evening", "Paracetamol 2"), dayList(main));
		// The server marks the morning dose taken and the evening one still open.
		assertEquals(List.of("M true", "E false"), serverDoses(today()));

		doseRow(main, "Paracetamol 2").performClick();
		Activity inside = StartApp.follow(main, 500);
		assertEquals(MedicamentInsideViewActivity.class, inside.getClass());
		assertEquals("Paracetamol", ((TextView) inside.findViewById(R.id.medicament_name)).getText().toString());
		CheckBox taken = (CheckBox) inside.findViewById(R.id.checkbox);
		assertFalse(taken.isChecked());
		// Checking the box on the detail screen marks this dose taken before going back.
		taken.performClick();
		assertTrue(taken.isChecked());
		inside.onBackPressed();
		assertEquals(main, StartApp.follow(inside, 1500));

		// With both doses taken, both groups fold and only their headers remain.
		assertEquals(List.of("Morning", "Evening"), dayList(main));
		assertEquals(List.of("M true", "E true"), serverDoses(today()));
	}

	@Test
	public void editingAPeriodicEntryForAllItsDaysChangesTheSeriesFromTheShownDate() throws Exception {
		MainActivity main = openDay();
		// A repeat of 2 days after today gives three daily entries, today included.
		addFromCatalogue(main, "Parac", "1", "", "", 2);
		assertEquals(List.of("M 1.0", "M 1.0", "M 1.0"), serverAmounts(today(), 3));

		Activity edit = openEdit(main, "Paracetamol 1");
		type(edit, R.id.morning, "3");
		bar(edit, R.id.green_button).performClick();
		// answerScope answers the period question; R.id.all applies the change to the whole
		// series.
		answerScope(edit, "Change the whole period?", R.id.all);
		// After saving, the edit screen closes and the detail screen shows the new amount.
		Activity inside = StartApp.follow(edit, 1000);
		assertEquals("3", ((TextView) inside.findViewById(R.id.amount)).getText().toString());
		inside.onBackPressed();
		StartApp.follow(inside, 1500);

		assertEquals(List.of("Morning", "Paracetamol 3"), dayList(main));
		// All three days now hold 3.0, from the shown date onward.
		assertEquals(List.of("M 3.0", "M 3.0", "M 3.0"), serverAmounts(today(), 3));
	}

	@Test
	public void deletingAnEntryInEditModeRemovesItFromTheDayAndTheServer() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "2");
		// A second medicament is added so the delete can be shown to remove only the selected one.
		addFromCatalogue(main, "Ibup", "", "1", "");

		pickMenu(main, text(R.string.menu_medicament_delete));
		// The delete menu item puts the list into a delete mode whose bottom bar shows the delete
		// button.
		assertEquals(View.VISIBLE, medication(main).findViewById(R.id.delete_layout_bottom).getVisibility());
		// In delete mode, tapping a row selects it for deletion rather than opening its detail
		// screen.
		doseRow(main, "Ibuprofen 1").performClick();
		medication(main).findViewById(R.id.delete_button).performClick();
		StartApp.follow(main, 1500);

		assertEquals(List.of("Morning", "Paracetamol 1", "Evening", "Paracetamol 2"), dayList(main));
		// Only Paracetamol's doses remain on the server for today.
		assertEquals(List.of("M 1.0 E 2.0"), serverAmounts(today(), 1));
	}

	@Test
	public void editingThisOneOfAPeriodicEntryChangesOnlyTheShownDate() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "", 2);

		Activity edit = openEdit(main, "Paracetamol 1");
		type(edit, R.id.morning, "3");
		bar(edit, R.id.green_button).performClick();
		// R.id.cur limits the change to the shown date.
		answerScope(edit, "Change the whole period?", R.id.cur);
		Activity inside = StartApp.follow(edit, 1000);
		inside.onBackPressed();
		StartApp.follow(inside, 1500);

		assertEquals(List.of("Morning", "Paracetamol 3"), dayList(main));
		// Only today changes to 3.0; the next two days keep 1.0.
		assertEquals(List.of("M 3.0", "M 1.0", "M 1.0"), serverAmounts(today(), 3));
	}

	@Test
	public void deletingAPeriodicSeriesFromTheShownDateKeepsTheEarlierDates() throws Exception {
		MainActivity main = openDay();
		// The series starts yesterday so that deleting from today can be shown to keep an earlier
		// day.
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		// Yesterday plus three repeat days gives four entries, through the day after tomorrow.
		addFromCatalogue(main, "Parac", "1", "", "", 3);
		main.findViewById(R.id.arrow_right).performClick();
		StartApp.follow(main, 500);
		// Four days from yesterday all hold the morning dose of 1.0.
		assertEquals(List.of("M 1.0", "M 1.0", "M 1.0", "M 1.0"), serverAmounts(DateUtil.addDays(today(), -1), 4));

		pickMenu(main, text(R.string.menu_medicament_delete));
		doseRow(main, "Paracetamol 1").performClick();
		medication(main).findViewById(R.id.delete_button).performClick();
		// Deleting the whole period from the shown date is answered with R.id.all.
		answerScope(main, "Delete the whole period?", R.id.all);
		StartApp.follow(main, 1500);

		assertEquals(List.of(), dayList(main));
		assertEquals(View.VISIBLE, medication(main).findViewById(R.id.no_medicaments).getVisibility());
		// Yesterday keeps its dose while today and the two days after it are empty.
		assertEquals(List.of("M 1.0", "", "", ""), serverAmounts(DateUtil.addDays(today(), -1), 4));
	}

	@Test
	public void deletingThisOneOfAPeriodicSeriesKeepsItsOtherDates() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "", 2);

		pickMenu(main, text(R.string.menu_medicament_delete));
		doseRow(main, "Paracetamol 1").performClick();
		medication(main).findViewById(R.id.delete_button).performClick();
		answerScope(main, "Delete the whole period?", R.id.cur);
		StartApp.follow(main, 1500);

		assertEquals(List.of(), dayList(main));
		// Only today is emptied; the two following days keep their doses.
		assertEquals(List.of("", "M 1.0", "M 1.0"), serverAmounts(today(), 3));
	}

	@Test
	public void inRussianTheDoseShowsTheShopInfoItsTextsTheVideoAndTheBasket() throws Exception {
		// as SettingsLanguageActivity stores a chosen language, before the app starts
		HPController.savePreference(0, Constants.KEY_SETTINGS_LANGUAGE, LocaleType.RU.getNum());
		// HPModel is cleaned up between storing the language and logging in, so the login that
		// follows runs with the stored preference.
		HPModel.getInstance().cleanUp();
		MainActivity main = openDay();
		// The catalogue is searched in Russian, so its names are shown in the chosen language.
		addFromCatalogue(main, "Парац", "1", "", "");
		Activity inside = tapDose(main, "Парацетамол");
		assertEquals(MedicamentInsideViewActivity.class, inside.getClass());
		assertEquals("Парацетамол", text(inside, R.id.medicament_name));
		assertEquals(View.VISIBLE, inside.findViewById(R.id.about).getVisibility());
		assertEquals(View.VISIBLE, inside.findViewById(R.id.basket_button).getVisibility());

		inside.findViewById(R.id.basket_button).performClick();
		StartApp.follow(inside, 300);
		// StartApp.OUTSIDE is expected to hold the intents that leave the app, and the basket tap
		// puts an ACTION_VIEW into it.
		Intent basket = StartApp.OUTSIDE.remove(0);
		assertEquals(Intent.ACTION_VIEW, basket.getAction());
		assertEquals("http://127.0.0.1:18080/shop/product/5?from=app", basket.getDataString());

		inside.findViewById(R.id.about).performClick();
		Activity info = StartApp.follow(inside, 500);
		assertEquals(MedicamentShopInfoActivity.class, info.getClass());
		assertEquals("Парацетамол", text(info, R.id.title));
		assertTrue(text(info, R.id.reason).endsWith("Жар, головная боль, зубная и мышечная боль."));
		// Each of these sections is shown for this medicament in Russian.
		for (int section : new int[] { R.id.video, R.id.description, R.id.content, R.id.additional, R.id.how_to_use }) {
			assertEquals(View.VISIBLE, info.findViewById(section).getVisibility());
		}
		info.findViewById(R.id.description).performClick();
		Activity about = StartApp.follow(info, 500);
		assertEquals(MedicamentAboutTextActivity.class, about.getClass());
		// The text screen's title is the section name and its body is that section's text.
		assertEquals(info.getString(R.string.med_about_description), about.getTitle().toString());
		assertEquals("Парацетамол снижает температуру и снимает боль умеренной силы.", text(about, R.id.text));
		about.onBackPressed();
		assertEquals(info, StartApp.follow(about, 300));

		info.findViewById(R.id.video).performClick();
		// The video tap leaves the info screen in front and hands the link to an outside
		// ACTION_VIEW intent.
		assertEquals(info, StartApp.follow(info, 500));
		Intent video = StartApp.OUTSIDE.remove(0);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("pRc3tAm0l5x", video.getDataString());
	}

	@Test
	public void inEnglishTheDoseOffersTheBasketButNoShopInfo() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "");
		Activity inside = tapDose(main, "Paracetamol");
		assertEquals(View.VISIBLE, inside.findViewById(R.id.basket_button).getVisibility());
		// In English the basket button shows but the about entry that opens the shop info is GONE.
		assertEquals(View.GONE, inside.findViewById(R.id.about).getVisibility());
	}

	@Test
	public void theChartOfADoseShowsTheTakenAndTheNotTakenAmountsOfTheDay() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "2");
		Activity inside = tapDose(main, "Paracetamol");
		assertEquals("1", text(inside, R.id.amount));
		// Tapping the check layout marks the morning dose taken, so the day has 1 taken and 2 not
		// taken.
		inside.findViewById(R.id.check_layout).performClick();
		assertTrue(((CheckBox) inside.findViewById(R.id.checkbox)).isChecked());

		inside.findViewById(R.id.graph).performClick();
		Activity graph = StartApp.follow(inside, 1500);
		assertEquals(MedicamentGraphActivity.class, graph.getClass());
		assertEquals("Paracetamol", graph.getTitle().toString());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.bar_chart).getVisibility());
		assertEquals(View.GONE, graph.findViewById(R.id.no_data).getVisibility());
		// The bars are read from the chart view's private fullBarData field.
		List<BarGraphData> bars = ReflectionHelpers.getField(graph.findViewById(R.id.bar_chart), "fullBarData");
		assertEquals(1, bars.size());
		assertEquals(today(), bars.get(0).getDate());
		assertEquals(1f, bars.get(0).getExecutedValue(), 0f);
		// Today's single bar splits into 1 executed (the taken morning dose) and 2 unexecuted (the
		// open evening dose).
		assertEquals(2f, bars.get(0).getUnExecutedValue(), 0f);
	}

	@Test
	public void aClarificationOfADoseIsStoredShownOnItsRowsAndPosted() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "2");
		Activity inside = tapDose(main, "Paracetamol");
		inside.findViewById(R.id.comment).performClick();
		Activity clarification = StartApp.follow(inside, 500);
		assertEquals(ClarificationActivity.class, clarification.getClass());
		assertEquals("Paracetamol", text(clarification, R.id.title));
		// The clarification is written once on the detail screen of one medicament.
		type(clarification, R.id.clarification, "After a meal");
		bar(clarification, R.id.green_button).performClick();
		assertEquals(inside, StartApp.follow(clarification, 3000));
		inside.onBackPressed();
		assertEquals(main, StartApp.follow(inside, 1500));

		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		int icons = 0;
		// Rows are built from the adapter with no view to reuse, so every item is counted and not
		// only those on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View icon = list.getAdapter().getView(i, null, list).findViewById(R.id.comment_image);
			icons += icon != null && icon.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		// Both dose rows, morning and evening, show the comment icon, so the clarification applies
		// to all doses of this medicament.
		assertEquals(2, icons);
		List<String> comments = new ArrayList<String>();
		for (ClientMedicationItemTO dose : serverProgram(today(), today()).getClientMedicationsItems().get(0)
				.getClientMedicationItems()) {
			comments.add(dose.getDayTime() + " " + dose.getExpertComment());
		}
		// The server stores the text as the expert comment of each dose.
		assertEquals(List.of("M After a meal", "E After a meal"), comments);
	}

	@Test
	public void aCommentOnADoseIsStoredShownAgainAndPosted() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "");
		Activity inside = tapDose(main, "Paracetamol");
		bar(inside, R.id.edit_button).performClick();
		Activity edit = StartApp.follow(inside, 500);
		assertEquals(MedicamentEditParamActivity.class, edit.getClass());
		// No layout wires the screen's comment callback to a view (its time sections are never
		// built), so the test runs the callback with the dose the screen edits.
		MedicamentEntryE dose = HPRuntimeModel.getInstance().getSelectMedicamentEntry();
		((MedicamentEditParamActivity) edit).commentCallback.run(dose);
		Activity comment = StartApp.follow(edit, 500);
		assertEquals(CommentActivity.class, comment.getClass());
		assertEquals("Paracetamol", text(comment, R.id.title));
		type(comment, R.id.client_comm, "Made me sleepy");
		bar(comment, R.id.green_button).performClick();
		assertEquals(edit, StartApp.follow(comment, 3000));

		// The stored entry is refreshed from the database to see the saved comment, since this
		// object was read before the comment screen saved.
		MedicamentEntryEDao.refresh(dose);
		assertEquals("Made me sleepy", dose.getClientComment());
		((MedicamentEditParamActivity) edit).commentCallback.run(dose);
		comment = StartApp.follow(edit, 500);
		assertEquals("Made me sleepy", text(comment, R.id.client_comm));
		ClientMedicationItemTO posted = serverProgram(today(), today()).getClientMedicationsItems().get(0)
				.getClientMedicationItems().get(0);
		assertEquals("M", posted.getDayTime());
		// The morning dose on the server carries the text as the client comment.
		assertEquals("Made me sleepy", posted.getClientComment());
	}	@Test
	public void theMonthCalendarMarksStoredDaysAndATapOpensThatDay() throws Exception {
		MainActivity main = openDay();
		// The dose is added for yesterday so the calendar has one marked day before today.
		main.findViewById(R.id.arrow_left).performClick();
		StartApp.follow(main, 500);
		Date yesterday = DateUtil.addDays(today(), -1);
		addFromCatalogue(main, "Ibu", "1", "", "");

		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 1000);
		assertEquals(MMedicamentCalendarFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		CalendarView calendar = (CalendarView) shown(main, R.id.calendar);
		// A day with a stored dose reads RED and the day before it NONE.
		assertEquals(CellActivityType.RED, cellState(calendar, yesterday));
		assertEquals(CellActivityType.NONE, cellState(calendar, DateUtil.addDays(yesterday, -1)));
		assertEquals(text(R.string.cal_title_med_1), ((TextView) shown(main, R.id.title)).getText().toString());

		// The current date is set back to today first, so the assertion after the tap proves that
		// the tap changed it.
		HPModel.getInstance().setCurrentDate(today());
		tap(calendar, yesterday);
		StartApp.follow(main, 1000);
		assertEquals(MMedicationFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		// Tapping a cell switches back to the day list for that date.
		assertEquals(yesterday, HPModel.getInstance().getCurrentDate());
		assertEquals(List.of("Morning", "Ibuprofen 1"), dayList(main));
	}

	@Test
	public void theDayListMovesThroughDatesAndBackToToday() throws Exception {
		MainActivity main = openDay();
		// Checks that opening the day list logged no error about medicaments.
		assertNoErrorAbout("medicaments");
		assertEquals(View.VISIBLE, bar(main, R.id.spinner).getVisibility());
		addFromCatalogue(main, "Vitamin C", "", "1", "");
		assertEquals(List.of("Afternoon", "Vitamin C 1"), dayList(main));

		// Each arrow tap moves the shown date one day forward, four days in all.
		for (int i = 0; i < 4; i++) {
			main.findViewById(R.id.arrow_right).performClick();
			StartApp.follow(main, 300);
		}
		assertEquals(DateUtil.addDays(today(), 4), DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
		// Away from today, the date panel shows the date formatted with
		// R.string.date_format_date_panel in the model's locale.
		assertEquals(new SimpleDateFormat(text(R.string.date_format_date_panel), HPModel.getInstance().getLocale())
				.format(DateUtil.addDays(today(), 4)), ((TextView) main.findViewById(R.id.date)).getText().toString());
		assertEquals(List.of(), dayList(main));
		View toToday = main.findViewById(R.id.fragment_container).findViewById(R.id.cur_day_button);
		assertEquals(View.VISIBLE, toToday.getVisibility());
		// The to-today button shows only when another day is shown and brings back today and its
		// doses.
		toToday.performClick();
		StartApp.follow(main, 500);
		assertEquals(today(), HPModel.getInstance().getCurrentDate());
		assertEquals(text(R.string.label_today), ((TextView) main.findViewById(R.id.date)).getText().toString());
		assertEquals(List.of("Afternoon", "Vitamin C 1"), dayList(main));
	}

	@Test
	public void aCustomMedicamentIsCreatedOnTheServerAndItsDosesFollow() throws Exception {
		MainActivity main = openDay();
		// No catalogue entry matches the filter, so the list offers its add button to create a
		// medicament with that name.
		Activity list = filteredList(main, "Grandma's tea");
		View add = list.findViewById(R.id.add_button);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		bar(param, R.id.green_button).performClick();
		// The first save has no amount, so it is refused with a dialog and the dose screen stays.
		assertEquals(param, StartApp.follow(param, 500));
		assertEquals(text(R.string.dialog_er_medicament_enter_amount), dialogText());
		type(param, R.id.evening, "3");
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 2000);

		assertEquals(List.of("Evening", "Grandma's tea 3"), dayList(main));
		// the save that asked for an amount and the one that took it store one medicament
		assertEquals(main.getResources().getStringArray(R.array.lang).length, DatabaseManager.getInstance().getDbHelper()
				.getDao(MedicamentLocE.class).queryForFieldValuesArgs(Map.<String, Object>of(LocalizedE.FIELD_NAME, "Grandma's tea")).size());
		ClientMedicationsItemTO posted = serverProgram(today(), today()).getClientMedicationsItems().get(0);
		MedicamentE custom = MedicamentEDao.getMedicamentByUID(posted.getProductId());
		// The custom medicament is marked SYNC, meaning it reached the server.
		assertEquals(SyncStatus.SYNC, custom.getSyncStatus());
		// The server returns the custom medicament's metadata by the id the program posted, with
		// its name in English.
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
		// The first match for "Para" opens the dose screen without any amount entered.
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		bar(param, R.id.green_button).performClick();
		assertEquals(param, StartApp.follow(param, 500));
		// Saving with no amount is refused with the enter-amount message.
		assertEquals(text(R.string.dialog_er_medicament_enter_amount), dialogText());

		param.onBackPressed();
		((EditText) list.findViewById(R.id.list_filter)).setText("");
		StartApp.follow(param, 500);
		list.findViewById(R.id.add_button).performClick();
		Activity create = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		type(create, R.id.morning, "1");
		bar(create, R.id.green_button).performClick();
		assertEquals(create, StartApp.follow(create, 500));
		// A new medicament with no name is refused even though it has an amount.
		assertEquals(text(R.string.dialog_er_medicament_enter_name), dialogText());
	}

	@Test
	public void aCustomMedicamentNamedWithSpacesOnlyLeavesTheListOpening() throws Exception {
		MainActivity main = openDay();
		// A name of spaces only is let through this add flow, which returns to main.
		Activity list = filteredList(main, "   ");
		list.findViewById(R.id.add_button).performClick();
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		type(param, R.id.evening, "1");
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));

		main.findViewById(R.id.fragment_container).findViewById(R.id.add_button).performClick();
		list = StartApp.followTo(main, MedicamentMetadataListFilterActivity.class, 3000);
		// Opening the catalogue again still lists items, so the spaces-only entry does not leave
		// it empty.
		assertTrue(((ListView) list.findViewById(R.id.list)).getCount() > 0);
	}

	/** Opens the day's medicament list and filters it by the given text. */
	private static Activity filteredList(MainActivity main, String filter) throws Exception {
		// Opens the catalogue from the add button inside the fragment container.
		main.findViewById(R.id.fragment_container).findViewById(R.id.add_button).performClick();
		Activity list = StartApp.followTo(main, MedicamentMetadataListFilterActivity.class, 3000);
		((EditText) list.findViewById(R.id.list_filter)).setText(filter);
		StartApp.follow(list, 300);
		return list;
	}

	@Test
	public void syncLoadsTheDayAndTheMonthThatTheServerHolds() throws Exception {
		MainActivity main = openDay();
		// The month's first day is built from today's year and month, in the same month counting
		// that getMonthFromDate returns.
		Date first = DateUtil.initDate(DateUtil.getYearFromDate(today()), DateUtil.getMonthFromDate(today()), 1);
		// The last day is the next month's first day minus one, so months of any length are
		// covered.
		Date last = DateUtil.addDays(DateUtil.addMonth(first, 1), -1);
		for (Date date : List.of(today(), first, last)) {
			// Each of the three dates gets the same program entry on the server, under id 102 and
			// code "N".
			storeOnServer(date, 102L, "N");
		}
		pickMenu(main, text(R.string.menu_sync));
		// Syncing in the day view loads today's entry, shown as one afternoon Ibuprofen dose.
		assertEquals(List.of("Afternoon", "Ibuprofen 1"), dayList(main));

		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 500);
		// The sync is repeated in the month view so that it loads the whole month and not only the
		// shown day.
		pickMenu(main, text(R.string.menu_sync));
		bar(main, R.id.day_button).performClick();
		StartApp.follow(main, 500);
		// Going to the day view and back rebuilds the calendar from the data the sync stored.
		bar(main, R.id.month_button).performClick();
		StartApp.follow(main, 1000);
		CalendarView calendar = (CalendarView) shown(main, R.id.calendar);
		for (Date date : List.of(first, last)) {
			// The first and last days of the month are both marked, so the month sync covered its
			// edges.
			assertTrue(cellState(calendar, date) != CellActivityType.NONE);
		}
	}

	/** Logs in and switches the medication tab to its day list with the action bar's Day button. */
	private static MainActivity openDay() throws Exception {
		// Logs in with the user that each test registers before it runs.
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		// The day button in the action bar switches the tab from the month calendar to the day
		// list.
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
		Activity list = StartApp.followTo(main, MedicamentMetadataListFilterActivity.class, 3000);
		((EditText) list.findViewById(R.id.list_filter)).setText(search);
		StartApp.follow(list, 300);
		ListView items = (ListView) list.findViewById(R.id.list);
		// The first row the filter leaves is the medicament picked.
		shadowOf(items).performItemClick(firstItem(items));
		Activity param = StartApp.followTo(list, MedicamentParamActivity.class, 3000);
		// Only a positive repeat opens the period screen; 0 or less keeps the single-day entry.
		if (repeatDays > 0) {
			param.findViewById(R.id.period_button).performClick();
			repeatDaily(StartApp.follow(param, 500), repeatDays);
			assertEquals(param, StartApp.follow(param, 500));
			// After the period screen closes, the dose screen's period shows Daily.
			assertEquals("Daily", ((TextView) param.findViewById(R.id.period_sub_title)).getText().toString());
		}
		// An empty string leaves that time of day without a dose.
		type(param, R.id.noon, noon);
		type(param, R.id.evening, evening);
		type(param, R.id.morning, morning);
		// Saving returns to main, whose list then reloads for the shown date.
		bar(param, R.id.green_button).performClick();
		assertEquals(main, StartApp.followTo(param, MainActivity.class, 3000));
		StartApp.follow(main, 1000);
	}

	/** Touches the letter of the list's index bar. */
	private static void touchIndex(IndexableListView items, int letter) {
		int sections = ((SectionIndexer) items.getAdapter()).getSections().length;
		// The y coordinate is the middle of the letter's band; with 4 letters and a height of 400,
		// letter 3 gives 400 × 3.5 / 4 = 350.
		float y = items.getHeight() * (letter + 0.5f) / sections;
		// x lies 10 pixels from the right edge, where the index bar is drawn, and a down then up
		// event makes one tap.
		items.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, items.getWidth() - 10, y, 0));
		items.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, items.getWidth() - 10, y, 0));
	}

	/** Opens a choice row's list dialog and picks the item with the given text. */
	private static void choose(Activity screen, View row, String item) throws Exception {
		row.performClick();
		StartApp.follow(screen, 300);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are matched on their toString text, and the first exact match is clicked.
			if (list.getAdapter().getItem(i).toString().equals(item)) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		// Failing here names the missing choice instead of leaving the dialog open.
		throw new AssertionError("No choice " + item);
	}

	private static ClientMedicationsItemsTO serverProgram(Date from, Date to) throws Exception {
		// Dates are passed through initDateEx before the request, and both ends of the range are
		// included, so a single day is from equal to to.
		return new MedicamentsService().loadHealthProgram(DateUtil.initDateEx(from), DateUtil.initDateEx(to));
	}

	/** Taps a dose row to open its detail screen, then the detail screen's edit button. */
	private static Activity openEdit(MainActivity main, String dose) throws Exception {
		doseRow(main, dose).performClick();
		Activity inside = StartApp.follow(main, 500);
		assertEquals(MedicamentInsideViewActivity.class, inside.getClass());
		bar(inside, R.id.edit_button).performClick();
		Activity edit = StartApp.follow(inside, 500);
		assertEquals(MedicamentEditParamActivity.class, edit.getClass());
		return edit;
	}


	/** The medication fragment's own view. */
	private static View medication(MainActivity main) {
		// Delete-mode views are looked up here rather than in the whole activity, within the
		// fragment now shown in the tab.
		return main.getTabFragment().getCurrentFragment().getView();
	}

	/** The doses the server has for a date, as day time and whether taken. */
	private static List<String> serverDoses(Date date) throws Exception {
		List<String> doses = new ArrayList<String>();
		for (ClientMedicationsItemTO item : serverProgram(date, date).getClientMedicationsItems()) {
			for (ClientMedicationItemTO dose : item.getClientMedicationItems()) {
				// Each dose reads as its day time and its executed flag, as in "M true".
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
			// Doses of one day are joined with spaces and trimmed, so a day without doses gives ""
			// and a day with two gives "M 1.0 E 2.0".
			result.add(doses.toString().trim());
		}
		return result;
	}

	/** Taps the day list's row of that medicament and follows to the screen it opens. */
	private static Activity tapDose(MainActivity main, String name) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter so that rows off screen can be tapped as well.
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			// Rows without amount_title, such as time-of-day headers, are skipped, and the first
			// dose whose title equals the name is tapped.
			if (row.findViewById(R.id.amount_title) != null && title.getText().toString().equals(name)) {
				row.performClick();
				return StartApp.follow(main, 1500);
			}
		}
		// The failure message lists the day's rows so a missing dose can be seen against what was
		// shown.
		throw new AssertionError("No dose of " + name + " in " + dayList(main));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}

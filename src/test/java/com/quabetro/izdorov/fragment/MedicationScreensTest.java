package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.dto.client.ClientMedicationItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemTO;
import com.quabetro.izdorov.model.dto.client.ClientMedicationsItemsTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.ListSectionType;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.model.other.BarGraphData;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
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
import org.robolectric.util.ReflectionHelpers;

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
	public void inRussianTheDoseShowsTheShopInfoItsTextsTheVideoAndTheBasket() throws Exception {
		// as SettingsLanguageActivity stores a chosen language, before the app starts
		HPController.savePreference(0, Constants.KEY_SETTINGS_LANGUAGE, LocaleType.RU.getNum());
		HPModel.getInstance().cleanUp();
		MainActivity main = openDay();
		addFromCatalogue(main, "Парац", "1", "", "");
		Activity inside = tapDose(main, "Парацетамол");
		assertEquals(MedicamentInsideViewActivity.class, inside.getClass());
		assertEquals("Парацетамол", text(inside, R.id.medicament_name));
		assertEquals(View.VISIBLE, inside.findViewById(R.id.about).getVisibility());
		assertEquals(View.VISIBLE, inside.findViewById(R.id.basket_button).getVisibility());

		inside.findViewById(R.id.basket_button).performClick();
		StartApp.follow(inside, 300);
		Intent basket = StartApp.OUTSIDE.remove(0);
		assertEquals(Intent.ACTION_VIEW, basket.getAction());
		assertEquals("http://127.0.0.1:18080/shop/product/5?from=app", basket.getDataString());

		inside.findViewById(R.id.about).performClick();
		Activity info = StartApp.follow(inside, 500);
		assertEquals(MedicamentShopInfoActivity.class, info.getClass());
		assertEquals("Парацетамол", text(info, R.id.title));
		assertTrue(text(info, R.id.reason).endsWith("Жар, головная боль, зубная и мышечная боль."));
		for (int section : new int[] { R.id.video, R.id.description, R.id.content, R.id.additional, R.id.how_to_use }) {
			assertEquals(View.VISIBLE, info.findViewById(section).getVisibility());
		}
		info.findViewById(R.id.description).performClick();
		Activity about = StartApp.follow(info, 500);
		assertEquals(MedicamentAboutTextActivity.class, about.getClass());
		assertEquals(info.getString(R.string.med_about_description), about.getTitle().toString());
		assertEquals("Парацетамол снижает температуру и снимает боль умеренной силы.", text(about, R.id.text));
		about.onBackPressed();
		assertEquals(info, StartApp.follow(about, 300));

		info.findViewById(R.id.video).performClick();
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
		assertEquals(View.GONE, inside.findViewById(R.id.about).getVisibility());
	}

	@Test
	public void theChartOfADoseShowsTheTakenAndTheNotTakenAmountsOfTheDay() throws Exception {
		MainActivity main = openDay();
		addFromCatalogue(main, "Parac", "1", "", "2");
		Activity inside = tapDose(main, "Paracetamol");
		assertEquals("1", text(inside, R.id.amount));
		inside.findViewById(R.id.check_layout).performClick();
		assertTrue(((CheckBox) inside.findViewById(R.id.checkbox)).isChecked());

		inside.findViewById(R.id.graph).performClick();
		Activity graph = StartApp.follow(inside, 1500);
		assertEquals(MedicamentGraphActivity.class, graph.getClass());
		assertEquals("Paracetamol", graph.getTitle().toString());
		assertEquals(View.VISIBLE, graph.findViewById(R.id.bar_chart).getVisibility());
		assertEquals(View.GONE, graph.findViewById(R.id.no_data).getVisibility());
		List<BarGraphData> bars = ReflectionHelpers.getField(graph.findViewById(R.id.bar_chart), "fullBarData");
		assertEquals(1, bars.size());
		assertEquals(today(), bars.get(0).getDate());
		assertEquals(1f, bars.get(0).getExecutedValue(), 0f);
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
		type(clarification, R.id.clarification, "After a meal");
		bar(clarification, R.id.green_button).performClick();
		assertEquals(inside, StartApp.follow(clarification, 3000));
		inside.onBackPressed();
		assertEquals(main, StartApp.follow(inside, 1500));

		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		int icons = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View icon = list.getAdapter().getView(i, null, list).findViewById(R.id.comment_image);
			icons += icon != null && icon.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, icons);
		List<String> comments = new ArrayList<String>();
		for (ClientMedicationItemTO dose : serverProgram(today(), today()).getClientMedicationsItems().get(0)
				.getClientMedicationItems()) {
			comments.add(dose.getDayTime() + " " + dose.getExpertComment());
		}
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

		MedicamentEntryEDao.refresh(dose);
		assertEquals("Made me sleepy", dose.getClientComment());
		((MedicamentEditParamActivity) edit).commentCallback.run(dose);
		comment = StartApp.follow(edit, 500);
		assertEquals("Made me sleepy", text(comment, R.id.client_comm));
		ClientMedicationItemTO posted = serverProgram(today(), today()).getClientMedicationsItems().get(0)
				.getClientMedicationItems().get(0);
		assertEquals("M", posted.getDayTime());
		assertEquals("Made me sleepy", posted.getClientComment());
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

	/** Taps the day list's row of that medicament and follows to the screen it opens. */
	private static Activity tapDose(MainActivity main, String name) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.fragment_container).findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.title);
			if (row.findViewById(R.id.amount_title) != null && title.getText().toString().equals(name)) {
				row.performClick();
				return StartApp.follow(main, 1500);
			}
		}
		throw new AssertionError("No dose of " + name + " in " + dayList(main));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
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
}

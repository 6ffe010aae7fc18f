/*
 * Drives the other-tests screens of the app end to end under Robolectric with native graphics, so
 * bitmaps really compress and keep their pixels. Each test logs in, opens the Other tests section
 * of the health card tab, and acts through views, dialogs, wheels and activity results. It then
 * checks both what the screens show and what OtherTestsService and ImageService read back from the
 * server. Before each test, Backend is started, a user is registered and the MediaScanner provider
 * is installed so the camera flow can write a photo. The helpers below are shared: add, addChest,
 * edit and save navigate; list, attachments and sectionTexts read the screen; serverTests,
 * serverFiles and serverBytes read the server; png, jpeg and pdf build the files that are
 * attached.
 */
package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.WheelDialogOTActivity;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.activity.other_test.OTAddOrEditActivity;
import com.quabetro.izdorov.activity.other_test.OTAttachAndDescrActivity;
import com.quabetro.izdorov.component.section.DateSection;
import com.quabetro.izdorov.component.section.HealthCardSection;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.OTDDListItemSection;
import com.quabetro.izdorov.component.section.OTDDSection;
import com.quabetro.izdorov.component.section.Section;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.fragment.tab.MHealthCardFragment;
import com.quabetro.izdorov.fragment.tab.MLabTestsFragment;
import com.quabetro.izdorov.fragment.tab.MOtherTestsFragment;
import com.quabetro.izdorov.model.dto.othertest.OtherTestAttachedFileTO;
import com.quabetro.izdorov.model.dto.othertest.OtherTestTO;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationBitmap;
import com.quabetro.izdorov.model.enums.ImageType;
import com.quabetro.izdorov.service.FileManagerService;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.service.backend.ImageService;
import com.quabetro.izdorov.service.backend.OtherTestsService;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The health card tab, the other tests it opens and the screens they open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherTestScreensTest extends AppTest {

	/**
	 * Runs before each test. The registration gives openOtherTests and StartApp.logIn an account
	 * to log in with. The provider is registered under the media store authority so that the
	 * content Uris built by MediaScanner.call resolve back to it.
	 */
	@Before
	public void startBackend() throws Exception {
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The three files arrive by two routes: the album twice and the camera once. The server's
	 * files are keyed by extension in a TreeMap, so the order in which the server lists them does
	 * not matter.
	 */
	@Test
	public void addingAnExaminationWithAPictureAPdfAndAPhotoStoresItPostsItAndUploadsItsFiles() throws Exception {
		MainActivity main = openOtherTests();
		bar(main, R.id.add_button).performClick();
		Activity add = StartApp.followTo(main, OTAddOrEditActivity.class, 3000);
		pickCategory(add, "Ultrasound");
		Date day = DateUtil.addDays(today(), -2);
		pickDay(add, day);
		type(add, R.id.name, "Heart scan");
		type(add, R.id.comment, "All fine");
		byte[] png = png(Color.RED);
		attach(add, "scan.png", png);
		byte[] pdf = pdf();
		attach(add, "report.pdf", pdf);
		byte[] jpeg = jpeg(Color.BLUE);
		photograph(add, jpeg);
		// sectionTexts reads the value of the type row and the date row, so the chosen category
		// and the day formatted with format_date are expected.
		assertEquals(List.of("Ultrasound", DateUtil.formatDate(day, R.string.format_date)), sectionTexts(add));
		// On this screen the tiles come in the reverse of the attach order: png, pdf and jpg were
		// attached, and jpg, pdf and png follow the add tile.
		assertEquals(List.of("", ".jpg", ".pdf", ".png"), attachments(add));
		bar(add, R.id.green_button).performClick();
		// Saving must return to this same MainActivity instance, not a new one.
		assertEquals(main, StartApp.followTo(add, MainActivity.class, 5000));
		StartApp.follow(main, 1000);

		// After the save, the tab's title shows the new examination's day in the long date format.
		assertEquals(DateFormat.getLongDateFormat(main).format(day), ((TextView) shown(main, R.id.title)).getText().toString());
		assertEquals(List.of("Ultrasound", "Heart scan"), list(main));
		List<OtherTestTO> posted = serverTests();
		assertEquals(1, posted.size());
		OtherTestTO test = posted.get(0);
		// The server's date is turned back into a Date with DateUtil.initDate so that it compares
		// equal to day.
		assertEquals(List.of(2L, "Heart scan", "All fine", day), List.of(test.getTypeId(), test.getTitle(), test.getDescription(), DateUtil.initDate(test.getDate())));
		Map<String, byte[]> files = new TreeMap<String, byte[]>();
		for (OtherTestAttachedFileTO file : test.getAttachedFiles()) {
			// Each file is keyed by the text from its last dot, so "scan.png" gives ".png". Its
			// bytes are downloaded by id for the byte-for-byte checks below.
			files.put(file.getName().substring(file.getName().lastIndexOf('.')), serverBytes(file.getId()));
		}
		assertEquals(List.of(".jpg", ".pdf", ".png"), List.copyOf(files.keySet()));
		assertArrayEquals(jpeg, files.get(".jpg"));
		assertArrayEquals(pdf, files.get(".pdf"));
		assertArrayEquals(png, files.get(".png"));
	}

	@Test
	public void deletingAnExaminationDropsItFromTheListAndTheServer() throws Exception {
		MainActivity main = openOtherTests();
		add(main, "X-ray", "Chest", "Clear");
		add(main, "ECG", "Rest ECG", "Normal");
		// Each category row is followed by the titles of its examinations.
		assertEquals(List.of("ECG", "Rest ECG", "X-ray", "Chest"), list(main));
		assertEquals(2, serverTests().size());

		Activity edit = edit(main, "Chest");
		// The delete block shows when an existing examination is opened for editing.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.delete_layout).getVisibility());
		assertEquals("Chest", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		assertEquals("Clear", ((TextView) edit.findViewById(R.id.comment)).getText().toString());
		edit.findViewById(R.id.delete_button).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(text(R.string.ot_delete_dialog_text), shadowOf(ask).getMessage().toString());
		// Confirming the dialog deletes the examination and closes the edit screen.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(main, StartApp.followTo(edit, MainActivity.class, 3000));
		StartApp.follow(main, 2000);

		assertEquals(List.of("ECG", "Rest ECG"), list(main));
		List<String> left = new ArrayList<String>();
		for (OtherTestTO test : serverTests()) {
			left.add(test.getTitle());
		}
		// serverTests skips inactive entries, so only the examination that was kept is left.
		assertEquals(List.of("Rest ECG"), left);
	}

	@Test
	public void deletingAFileInTheGalleryDropsItFromTheExaminationAndTheServer() throws Exception {
		MainActivity main = openOtherTests();
		byte[] pdf = pdf();
		addChest(main, null, pdf);
		assertEquals(List.of(".pdf", ".png"), List.copyOf(serverFiles(serverTests().get(0)).keySet()));

		Activity edit = edit(main, "Chest");
		// On the edit screen the saved files come back in the order they were attached, after the
		// add tile at index 0.
		assertEquals(List.of("", ".png", ".pdf"), attachments(edit));
		// Index 1 is the PNG, the first tile after the add tile.
		deleteTile(edit, 1, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("", ".pdf"), attachments(edit));
		save(edit, main);

		// Reopening the edit screen shows that the deletion was stored. The server keeps only the
		// PDF, whose bytes still match.
		assertEquals(List.of("", ".pdf"), attachments(edit(main, "Chest")));
		Map<String, Long> files = serverFiles(serverTests().get(0));
		assertEquals(List.of(".pdf"), List.copyOf(files.keySet()));
		assertArrayEquals(pdf, serverBytes(files.get(".pdf")));
	}

	@Test
	public void editingAnExaminationsTextStoresItAndSendsIt() throws Exception {
		MainActivity main = openOtherTests();
		add(main, "X-ray", "Chest", "Clear");
		Activity edit = edit(main, "Chest");
		type(edit, R.id.name, "Chest, side");
		type(edit, R.id.comment, "Shadow on the left");
		save(edit, main);

		assertEquals(List.of("X-ray", "Chest, side"), list(main));
		edit = edit(main, "Chest, side");
		assertEquals("Shadow on the left", ((TextView) edit.findViewById(R.id.comment)).getText().toString());
		List<OtherTestTO> tests = serverTests();
		assertEquals(1, tests.size());
		assertEquals(List.of(1L, "Chest, side", "Shadow on the left"),
				List.of(tests.get(0).getTypeId(), tests.get(0).getTitle(), tests.get(0).getDescription()));
	}

	@Test
	public void theAttachmentsScreenShowsAPictureThatZoomsAndHandsAPdfToAViewer() throws Exception {
		MainActivity main = openOtherTests();
		addChest(main, null, pdf());

		// addChest attached the red PNG first, so the screen opens on it.
		Activity view = attachments(main, "Chest");
		assertEquals("Chest", ((TextView) view.findViewById(R.id.title)).getText().toString());
		ImageView picture = (ImageView) view.findViewById(R.id.zoom_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(List.of(40, 30, Color.RED), List.of(shown.getWidth(), shown.getHeight(), shown.getPixel(20, 15)));
		// pinch spreads the fingers from 50 to 100 pixels apart, a ratio of 2. The scale must
		// therefore double from the fitted one, within 0.01.
		float fit = scale(picture);
		pinch(picture, 50, 100);
		assertEquals(2 * fit, scale(picture), 0.01);

		// The next page after the picture is the PDF, which the screen hands to another app
		// through a chooser instead of drawing it.
		view.findViewById(R.id.arrow_right).performClick();
		StartApp.follow(view, 1000);
		Intent chooser = StartApp.OUTSIDE.get(StartApp.OUTSIDE.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		assertEquals("file", pdf.getData().getScheme());
		// The file the viewer gets must hold exactly the bytes of pdf(), which builds the same
		// bytes on every call.
		assertArrayEquals(pdf(), Files.readAllBytes(new File(pdf.getData().getPath()).toPath()));
	}

	@Test
	public void theAttachmentsScreenDownloadsAFileThatOnlyTheServerHoldsAndShowsIt() throws Exception {
		MainActivity main = openOtherTests();
		// The examination and its file are created directly on the server, so the app knows of
		// neither until the sync below.
		long id = serverTest(3L, "Holter", "24 hours");
		byte[] png = png(Color.GREEN);
		upload(id, "holter.png", png);
		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		File file = new File(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator
				+ ImageType.IMAGE_OTHER_TESTS.getName(), "holter.png");
		// After the sync the picture is not yet on the device; opening the attachments screen must
		// download it under its server name.
		assertFalse(file.exists());

		Activity view = attachments(main, "Holter");
		assertArrayEquals(png, Files.readAllBytes(file.toPath()));
		ImageView picture = (ImageView) view.findViewById(R.id.zoom_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(List.of(40, 30, Color.GREEN), List.of(shown.getWidth(), shown.getHeight(), shown.getPixel(20, 15)));
	}

	@Test
	public void dateAndTestFiltersTheListByDateAndByCategory() throws Exception {
		MainActivity main = openOtherTests();
		Date first = DateUtil.addDays(today(), -3);
		Date second = DateUtil.addDays(today(), -1);
		// The three days fall across two categories. With the list on today, only the Knee X-ray
		// shows.
		add(main, "X-ray", "Chest", "Clear", first);
		add(main, "ECG", "Rest ECG", "Normal", second);
		add(main, "X-ray", "Knee", "Fine", today());
		assertEquals(List.of("X-ray", "Knee"), list(main));

		Activity filter = dateAndTest(main);
		assertEquals(text(R.string.all_tests), ((TextView) filter.findViewById(R.id.content_type1).findViewById(R.id.title)).getText().toString());
		// The date list starts with All dates, then lists each day that has an examination, newest
		// first.
		assertEquals(List.of(text(R.string.all_dates), longDate(today()), longDate(second), longDate(first)), dates(filter));
		// Picking a day returns to the list with that day as the title and only that day's
		// examinations.
		tapText(filter.getWindow().getDecorView(), longDate(first));
		assertEquals(main, StartApp.followTo(filter, MainActivity.class, 3000));
		StartApp.follow(main, 1000);
		assertEquals(longDate(first), ((TextView) shown(main, R.id.title)).getText().toString());
		assertEquals(List.of("X-ray", "Chest"), list(main));

		filter = dateAndTest(main);
		tapText(filter.getWindow().getDecorView(), text(R.string.all_tests));
		Activity wheel = StartApp.followTo(filter, WheeelDialogActivity.class, 2000);
		StartApp.follow(wheel, 500);
		// spin returns the activity the wheel hands back to, which here must be the filter screen.
		assertEquals(filter, spin(wheel, "ECG"));
		StartApp.follow(filter, 500);
		assertEquals("ECG", ((TextView) filter.findViewById(R.id.content_type1).findViewById(R.id.title)).getText().toString());
		// With ECG chosen, the date list keeps only the day that has an ECG.
		assertEquals(List.of(text(R.string.all_dates), longDate(second)), dates(filter));
		tapText(filter.getWindow().getDecorView(), text(R.string.all_dates));
		assertEquals(main, StartApp.followTo(filter, MainActivity.class, 3000));
		StartApp.follow(main, 1000);
		assertEquals(text(R.string.all_dates), ((TextView) shown(main, R.id.title)).getText().toString());
		// All dates with the ECG filter shows every ECG examination, and the title becomes All
		// dates.
		assertEquals(List.of("ECG", "Rest ECG"), list(main));
	}

	@Test
	public void aFileDeletedInTheGalleryStaysWhenTheDeletionIsCancelledOrNotSaved() throws Exception {
		MainActivity main = openOtherTests();
		addChest(main, null, null);

		Activity edit = edit(main, "Chest");
		// Cancelling keeps the PNG; confirming then drops it, but only from the screen so far.
		deleteTile(edit, 1, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("", ".png"), attachments(edit));
		deleteTile(edit, 1, DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(""), attachments(edit));
		// Leaving with back discards the unsaved deletion: reopening shows the PNG again and the
		// server still holds it.
		edit.onBackPressed();
		assertEquals(main, StartApp.followTo(edit, MainActivity.class, 3000));
		StartApp.follow(main, 1000);

		assertEquals(List.of("", ".png"), attachments(edit(main, "Chest")));
		assertEquals(List.of(".png"), List.copyOf(serverFiles(serverTests().get(0)).keySet()));
	}

	@Test
	public void aRowOffersTheAttachmentsOnlyWithFilesAndItsDescriptionOpensTheCommentBesideThePictures() throws Exception {
		MainActivity main = openOtherTests();
		add(main, "ECG", "Rest ECG", "Normal");
		addChest(main, "Clear", null);
		// Without files the attachments button is gone. The description button shows on both rows,
		// since both have a comment.
		assertEquals(List.of(View.GONE, View.VISIBLE), buttons(main, "Rest ECG"));
		assertEquals(List.of(View.VISIBLE, View.VISIBLE), buttons(main, "Chest"));

		row(main, "Chest").findViewById(R.id.description_layout).performClick();
		// The description button opens the same attachments screen as the attachments button, but
		// on the comment page.
		Activity view = StartApp.follow(StartApp.followTo(main, OTAttachAndDescrActivity.class, 3000), 2000);
		assertEquals(View.VISIBLE, view.findViewById(R.id.container_log_layout).getVisibility());
		assertEquals("Clear", ((TextView) view.findViewById(R.id.container_log)).getText().toString());
		// On the comment page the picture view is hidden.
		assertEquals(View.GONE, view.findViewById(R.id.zoom_image).getVisibility());
		// from the comment, the last page, the next page is the first picture
		view.findViewById(R.id.arrow_right).performClick();
		StartApp.follow(view, 1000);
		assertEquals(View.GONE, view.findViewById(R.id.container_log_layout).getVisibility());
		ImageView picture = (ImageView) view.findViewById(R.id.zoom_image);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(Color.RED, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(20, 15));
	}

	@Test
	public void leavingDateAndTestWithBackKeepsTheFilterAndRowsShowTheirDatesOnlyUnderAllDates() throws Exception {
		MainActivity main = openOtherTests();
		// The X-ray is three days old, so the default list holds only today's ECG, and that row
		// hides its date.
		add(main, "X-ray", "Chest", "Clear", DateUtil.addDays(today(), -3));
		add(main, "ECG", "Rest ECG", "Normal");
		assertEquals(List.of("ECG", "Rest ECG"), list(main));
		assertEquals(View.GONE, row(main, "Rest ECG").findViewById(R.id.date).getVisibility());

		Activity filter = dateAndTest(main);
		tapText(filter.getWindow().getDecorView(), text(R.string.all_tests));
		Activity wheel = StartApp.followTo(filter, WheeelDialogActivity.class, 2000);
		StartApp.follow(wheel, 500);
		// X-ray is spun in the wheel, but the filter screen is then left with back. The list keeps
		// its earlier filter and still shows only today's ECG.
		assertEquals(filter, spin(wheel, "X-ray"));
		StartApp.follow(filter, 500);
		filter.onBackPressed();
		assertEquals(main, StartApp.followTo(filter, MainActivity.class, 3000));
		StartApp.follow(main, 1000);
		assertEquals(List.of("ECG", "Rest ECG"), list(main));

		filter = dateAndTest(main);
		// Back also dropped the category choice, so reopening the filter shows All tests again.
		assertEquals(text(R.string.all_tests), ((TextView) filter.findViewById(R.id.content_type1).findViewById(R.id.title)).getText().toString());
		tapText(filter.getWindow().getDecorView(), text(R.string.all_dates));
		StartApp.followTo(filter, MainActivity.class, 3000);
		StartApp.follow(main, 1000);
		assertEquals(List.of("ECG", "Rest ECG", "X-ray", "Chest"), list(main));
		// Under All dates, each row shows its date.
		assertEquals(View.VISIBLE, row(main, "Chest").findViewById(R.id.date).getVisibility());
		assertEquals(View.VISIBLE, row(main, "Rest ECG").findViewById(R.id.date).getVisibility());
	}

	@Test
	public void savingAsksForANameAndThenForACommentOrAnAttachment() throws Exception {
		MainActivity main = openOtherTests();
		bar(main, R.id.add_button).performClick();
		Activity add = StartApp.followTo(main, OTAddOrEditActivity.class, 3000);
		pickCategory(add, "ECG");
		// With no name, the save is refused with the name dialog.
		bar(add, R.id.green_button).performClick();
		StartApp.follow(add, 300);
		assertEquals(text(R.string.dialog_er_ot_test_name), dialogText());
		type(add, R.id.name, "Rest ECG");
		// With a name but neither a comment nor an attachment, the save is refused again with a
		// second dialog.
		bar(add, R.id.green_button).performClick();
		StartApp.follow(add, 300);
		assertEquals(text(R.string.dialog_er_ot_comm_and_att), dialogText());
		// The add screen stays open and nothing reaches the server.
		assertEquals(add, StartApp.follow(add, 500));
		assertEquals(List.of(), serverTests());
	}

	@Test
	public void theHealthCardOpensTheLabTestsAndTheOtherTests() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		openTab(main, Constants.MODULE_HEALTH_CARD);
		// getCurrentFragment reports which screen the tab shows, so the class check tells which
		// section a tap opened.
		assertEquals(MHealthCardFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		assertEquals(List.of(text(R.string.module_8_long), text(ModuleUtils.getModuleStringID(Constants.MODULE_OTHER_TESTS))),
				List.copyOf(healthCard(main).keySet()));
		healthCard(main).get(text(R.string.module_8_long)).performClick();
		StartApp.follow(main, 1000);
		assertEquals(MLabTestsFragment.class, main.getTabFragment().getCurrentFragment().getClass());

		// The tab is opened again to get back to the health card before the second tap.
		openTab(main, Constants.MODULE_HEALTH_CARD);
		healthCard(main).get(text(ModuleUtils.getModuleStringID(Constants.MODULE_OTHER_TESTS))).performClick();
		StartApp.follow(main, 1000);
		assertEquals(MOtherTestsFragment.class, main.getTabFragment().getCurrentFragment().getClass());
		// A fresh account has no other tests, so the empty-state view shows.
		assertEquals(View.VISIBLE, shown(main, R.id.no_tests).getVisibility());
	}

	@Test
	public void syncLoadsAnExaminationOfTheServerWhoseFileTheEditScreenDownloads() throws Exception {
		MainActivity main = openOtherTests();
		long id = serverTest(3L, "Holter", "24 hours");
		byte[] png = png(Color.GREEN);
		upload(id, "holter.png", png);

		pickMenu(main, text(R.string.menu_sync));
		StartApp.follow(main, 2000);
		// After the sync, the server's examination is listed under its category row.
		assertEquals(List.of("ECG", "Holter"), list(main));

		Activity edit = edit(main, "Holter");
		// a file attached while the screen downloads the server's file stays
		attach(edit, "note.pdf", pdf());
		StartApp.follow(edit, 2000);
		// The attached PDF and the downloaded PNG both show as tiles after the add tile.
		assertEquals(List.of("", ".pdf", ".png"), attachments(edit));
		OtherExaminationBitmap tile = (OtherExaminationBitmap) ((Gallery) edit.findViewById(R.id.gallery)).getAdapter().getItem(2);
		// The server's file is stored on the device and read back from the tile's image path.
		assertArrayEquals(png, Files.readAllBytes(new File(tile.getImagePath()).toPath()));
	}

	/** Stores an examination of yesterday on the server as the app posts one; returns its id. */
	private static long serverTest(long category, String title, String description) throws Exception {
		OtherTestTO to = new OtherTestTO();
		to.setTypeId(category);
		to.setTitle(title);
		to.setDescription(description);
		to.setDate(DateUtil.initDateEx(DateUtil.addDays(today(), -1)));
		// A new transaction token is fetched for the create call, and the id of the new
		// examination is taken from the response.
		return new OtherTestsService().createOtherTest(to, ServerServiceManager.getInstance()
				.getTransactionTokenService().getTransactionToken().getTransactionToken()).getId();
	}

	/** Taps the attachments button of the examination's row. */
	private static Activity attachments(MainActivity main, String title) throws Exception {
		row(main, title).findViewById(R.id.attachment_layout).performClick();
		Activity view = StartApp.followTo(main, OTAttachAndDescrActivity.class, 3000);
		return StartApp.follow(view, 2000);
	}

	/** The scale the picture is drawn at. */
	private static float scale(ImageView picture) {
		// getValues fills the nine entries of the 3x3 image matrix, and MSCALE_X picks the
		// horizontal scale out of them.
		float[] values = new float[9];
		picture.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Spreads two fingers on the view from one distance apart to another. */
	private static void pinch(View view, float from, float to) {
		// Both fingers stay on the view's centre row. The first rests at the centre; the second
		// moves from `from` to `to` pixels right of it, so the spread changes by the ratio to /
		// from.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// The second finger has pointer index 1, which is shifted into the action bits so that the
		// pointer-down and pointer-up events name that finger.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + from, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, x + to, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, x + to, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
	}

	/** A touch event with a finger at each pair of coordinates. */
	private static MotionEvent touch(int action, float... xy) {
		// Each finger takes two values, x then y, so four values give two fingers. Pointer ids run
		// 0, 1 and so on, in the order the pairs are given.
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < fingers.length; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			points[i] = new MotionEvent.PointerCoords();
			points[i].x = xy[2 * i];
			points[i].y = xy[2 * i + 1];
		}
		// Down time and event time are both 0. There is no meta or button state, the precision is
		// 1, and the device id, edge flags, source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, fingers.length, fingers, points, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Uploads a file to an examination as the app does, with a new transaction token. */
	private static void upload(long id, String name, byte[] bytes) throws Exception {
		// Each upload fetches its own transaction token, passed as a query parameter beside the
		// token header taken from HPModel.
		String token = ServerServiceManager.getInstance().getTransactionTokenService().getTransactionToken().getTransactionToken();
		HttpURLConnection post = (HttpURLConnection) new URL(HPController.getServerUrl() + text(R.string.url_other_tests_items)
				+ "/" + id + "/files?" + text(R.string.transaction_token) + "=" + token).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty(text(R.string.settinge_header_token), HPModel.getInstance().getToken());
		// The file's name is sent in the disposition header. The download test later looks for a
		// local file of that same name.
		post.setRequestProperty(text(R.string.settinge_header_disposition), "filename=\"" + name + "\"");
		post.getOutputStream().write(bytes);
		// Any status other than 200 fails the test here, before the file is looked for.
		assertEquals(200, post.getResponseCode());
	}

	/** The sections of the health card by their titles. */
	private static Map<String, View> healthCard(MainActivity main) {
		// The LinkedHashMap keeps the sections in the order views finds them, which the health
		// card test compares as a list.
		Map<String, View> sections = new LinkedHashMap<String, View>();
		for (View section : views(main.findViewById(R.id.fragment_container), HealthCardSection.class)) {
			// Hidden sections are skipped, so only sections the user can see count.
			if (section.isShown()) {
				sections.put(((TextView) section.findViewById(R.id.title)).getText().toString(), section);
			}
		}
		return sections;
	}

	/** Adds an examination of today with a comment and no attachments. */
	private static void add(MainActivity main, String category, String name, String comment) throws Exception {
		add(main, category, name, comment, today());
	}

	/** Adds an examination of the day with a comment and no attachments. */
	private static void add(MainActivity main, String category, String name, String comment, Date day) throws Exception {
		bar(main, R.id.add_button).performClick();
		Activity add = StartApp.followTo(main, OTAddOrEditActivity.class, 3000);
		pickCategory(add, category);
		// For today the date row is left untouched; any other day is set through the date picker.
		if (!day.equals(today())) {
			pickDay(add, day);
		}
		type(add, R.id.name, name);
		type(add, R.id.comment, comment);
		bar(add, R.id.green_button).performClick();
		// Unlike save, this does not check that the same MainActivity comes back.
		StartApp.followTo(add, MainActivity.class, 5000);
		StartApp.follow(main, 1000);
	}

	/** Adds an X-ray of the chest with a comment, when given, a red picture and, when given, a PDF report. */
	private static void addChest(MainActivity main, String comment, byte[] pdf) throws Exception {
		bar(main, R.id.add_button).performClick();
		Activity add = StartApp.followTo(main, OTAddOrEditActivity.class, 3000);
		pickCategory(add, "X-ray");
		type(add, R.id.name, "Chest");
		// A null comment leaves the field empty. The red PNG is always attached, and that alone
		// lets the save be accepted.
		if (comment != null) {
			type(add, R.id.comment, comment);
		}
		attach(add, "chest.png", png(Color.RED));
		if (pdf != null) {
			attach(add, "report.pdf", pdf);
		}
		save(add, main);
	}

	/** Taps the save button and comes back to the list once the examination is sent. */
	private static void save(Activity add, MainActivity main) throws Exception {
		bar(add, R.id.green_button).performClick();
		// Fails unless the add or edit screen returns to this same MainActivity.
		assertEquals(main, StartApp.followTo(add, MainActivity.class, 5000));
		StartApp.follow(main, 1000);
	}

	/** Taps the delete button of the gallery's tile and one of the buttons of the dialog it opens. */
	private static void deleteTile(Activity edit, int position, int button) throws Exception {
		Gallery gallery = (Gallery) edit.findViewById(R.id.gallery);
		// The tile's view is built fresh from the adapter at that position rather than looked up
		// among the gallery's children, and then its delete button is clicked.
		gallery.getAdapter().getView(position, null, gallery).findViewById(R.id.delete_btn).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checks that this is the file-deletion dialog, not the examination-deletion dialog, whose
		// text is ot_delete_dialog_text.
		assertEquals(text(R.string.ot_delete_image_dialog_text), shadowOf(ask).getMessage().toString());
		ask.getButton(button).performClick();
		StartApp.follow(edit, 300);
	}

	/** The ids of the examination's files that the server still holds, by their extensions. */
	private static Map<String, Long> serverFiles(OtherTestTO test) {
		Map<String, Long> files = new TreeMap<String, Long>();
		for (OtherTestAttachedFileTO file : test.getAttachedFiles()) {
			// Files whose getActive is false are skipped, so a file deleted from an examination no
			// longer counts.
			if (file.getActive()) {
				// Keys are the text from the last dot. If two files share an extension, the later
				// one replaces the earlier one.
				files.put(file.getName().substring(file.getName().lastIndexOf('.')), file.getId());
			}
		}
		return files;
	}

	/** Picks Select date and test in the tab's menu. */
	private static Activity dateAndTest(MainActivity main) throws Exception {
		// pickMenu returns the activity the menu item opened, which must be DateAndTestActivity.
		Activity filter = pickMenu(main, text(R.string.menu_select_date_and_test));
		assertEquals(DateAndTestActivity.class, filter.getClass());
		return filter;
	}

	/** The rows of the date list of Select date and test. */
	private static List<String> dates(Activity filter) {
		List<String> dates = new ArrayList<String>();
		// Only the DateSection rows under content_type2 are read, in screen order; the category
		// row sits under content_type1.
		for (View row : views(filter.findViewById(R.id.content_type2), DateSection.class)) {
			dates.add(((TextView) row.findViewById(R.id.date)).getText().toString());
		}
		return dates;
	}

	private static String longDate(Date day) {
		// Formats with the application's long date format, the same form the list title is
		// compared against.
		return DateFormat.getLongDateFormat(RuntimeEnvironment.getApplication()).format(day);
	}

	/** Taps the edit button of the examination's row. */
	private static Activity edit(MainActivity main, String title) throws Exception {
		row(main, title).findViewById(R.id.edit_layout).performClick();
		Activity edit = StartApp.followTo(main, OTAddOrEditActivity.class, 3000);
		// the window gives its first field the focus, as Android does
		shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.name));
		return edit;
	}

	private static View row(MainActivity main, String title) {
		// Only rows in the visible content view are searched. The first row whose title matches is
		// returned; if none matches, the test fails with the missing title.
		for (View row : views(shown(main, R.id.content), OTDDListItemSection.class)) {
			if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
				return row;
			}
		}
		throw new AssertionError("No row " + title);
	}

	/** The visibilities of the attachments and the description buttons of the examination's row. */
	private static List<Integer> buttons(MainActivity main, String title) {
		View row = row(main, title);
		return List.of(row.findViewById(R.id.attachment_layout).getVisibility(),
				row.findViewById(R.id.description_layout).getVisibility());
	}

	/** The categories and, under each, the titles of its examinations, as the list holds them. */
	private static List<String> list(MainActivity main) {
		List<String> rows = new ArrayList<String>();
		// Only category rows and examination rows are kept, in screen order; other kinds of
		// section are skipped.
		for (View row : views(shown(main, R.id.content), Section.class)) {
			if (row instanceof OTDDSection || row instanceof OTDDListItemSection) {
				rows.add(((TextView) row.findViewById(R.id.title)).getText().toString());
			}
		}
		return rows;
	}

	/** The texts of the type and date rows. */
	private static List<String> sectionTexts(Activity add) {
		List<String> texts = new ArrayList<String>();
		// The first section is the type row and the second is the date row, as pickCategory and
		// pickDay rely on.
		for (View section : sections(add)) {
			List<View> labels = views(section, TextView.class);
			// The value is taken from the section's last TextView, the one after any label.
			texts.add(((TextView) labels.get(labels.size() - 1)).getText().toString());
		}
		return texts;
	}

	/** The gallery's tiles: the add tile first, then the attachments by their extensions. */
	private static List<String> attachments(Activity add) {
		Gallery gallery = (Gallery) add.findViewById(R.id.gallery);
		List<String> tiles = new ArrayList<String>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			OtherExaminationBitmap tile = (OtherExaminationBitmap) gallery.getAdapter().getItem(i);
			// The add tile has no file name and becomes "". Every other tile gives the text from
			// its last dot, so "report.pdf" gives ".pdf".
			tiles.add(tile.getFileName() == null ? "" : tile.getFileName().substring(tile.getFileName().lastIndexOf('.')));
		}
		return tiles;
	}

	/** The user's examinations that the server holds. */
	private static List<OtherTestTO> serverTests() throws Exception {
		List<OtherTestTO> tests = new ArrayList<OtherTestTO>();
		// Inactive entries are dropped, so deleted examinations are not counted.
		for (OtherTestTO test : new OtherTestsService().getOtherTestsData("0").getResponse()) {
			if (test.getActive()) {
				tests.add(test);
			}
		}
		return tests;
	}

	/** The bytes of a file the server holds, downloaded as the app downloads them. */
	private static byte[] serverBytes(long id) throws Exception {
		// The file is saved as "server-" followed by the id, a name with no extension, so it
		// cannot match an attachment's own name such as holter.png. It is then read back from the
		// other tests images folder.
		new ImageService().downloadBitmap(HPController.getServerUrl() + text(R.string.url_other_tests_files) + "/" + id,
				"server-" + id, ImageType.IMAGE_OTHER_TESTS, null);
		return Files.readAllBytes(new File(FileManagerService.getInstance().getAbsolutePathToImages() + File.separator
				+ ImageType.IMAGE_OTHER_TESTS.getName(), "server-" + id).toPath());
	}

	/** Logs in, opens the health card tab and taps its Other tests section. */
	private static MainActivity openOtherTests() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		openTab(main, Constants.MODULE_HEALTH_CARD);
		for (View section : views(main.findViewById(R.id.fragment_container), HealthCardSection.class)) {
			// Every section whose title is the Other tests module name is clicked.
			if (((TextView) section.findViewById(R.id.title)).getText().toString().equals(text(ModuleUtils.getModuleStringID(Constants.MODULE_OTHER_TESTS)))) {
				section.performClick();
			}
		}
		StartApp.follow(main, 1000);
		return main;
	}

	/** Taps the type of test and picks the category in the wheel it opens. */
	private static void pickCategory(Activity add, String category) throws Exception {
		// The first section is the type row. The wheel it opens must hand back to this same add
		// screen once the category is spun.
		sections(add).get(0).performClick();
		Activity wheel = StartApp.followTo(add, WheelDialogOTActivity.class, 2000);
		StartApp.follow(wheel, 500);
		assertEquals(add, spin(wheel, category));
	}

	/** Taps the date and sets the day in the date picker that it opens. */
	private static void pickDay(Activity add, Date day) throws Exception {
		sections(add).get(1).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so one is taken off the month DateUtil gives.
		picker.updateDate(DateUtil.getYearFromDate(day), DateUtil.getMonthFromDate(day) - 1, DateUtil.getDayFromDate(day));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.follow(add, 300);
	}

	/** The type and date rows of the add or edit screen. */
	private static List<View> sections(Activity add) {
		return views(add.findViewById(R.id.container), MetadataParamSpinnerTextSection.class);
	}

	/** Taps the gallery's add tile and one of the two ways of the dialog it opens (album or camera). */
	private static Intent addTile(Activity add, int way) throws Exception {
		Gallery gallery = (Gallery) add.findViewById(R.id.gallery);
		// Position 0 is the add tile. Clicking it opens a dialog holding the album and camera
		// buttons, whose id is passed as way.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		StartApp.follow(add, 300);
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
		StartApp.follow(add, 300);
		// The request the app sent is the last entry of StartApp.OUTSIDE, which is returned for
		// the caller to check and answer.
		return StartApp.OUTSIDE.get(StartApp.OUTSIDE.size() - 1);
	}

	/** Picks a file from the album: the picker hands back a file:// Uri of a file the test writes. */
	private static void attach(Activity add, String name, byte[] bytes) throws Exception {
		Intent chooser = addTile(add, R.id.album_btn);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The file is written to the cache directory under the given name, so its extension is the
		// one the gallery and the server later show.
		File file = new File(add.getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		shadowOf(add).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		StartApp.follow(add, 500);
	}

	/** Takes a photo: the camera writes it to the Uri the app asked for. */
	private static void photograph(Activity add, byte[] bytes) throws Exception {
		Intent camera = addTile(add, R.id.camera_btn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// openOutputStream on this content Uri reaches MediaScanner.openFile, which opens the path
		// carried in the Uri's query parameter.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = add.getContentResolver().openOutputStream(output);
		out.write(bytes);
		out.close();
		// The camera hands back a null data intent, so the photo exists only in the file the
		// output Uri points to.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		StartApp.follow(add, 500);
	}

	private static byte[] png(int color) {
		return image(color, Bitmap.CompressFormat.PNG);
	}

	private static byte[] jpeg(int color) {
		return image(color, Bitmap.CompressFormat.JPEG);
	}

	private static byte[] image(int color, Bitmap.CompressFormat format) {
		// Every pixel gets the one colour at 40 by 30, so tests can check the size and the centre
		// pixel (20, 15). Quality 90 matters only for JPEG, since PNG compression is lossless.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 90, out);
		return out.toByteArray();
	}

	/** A small valid PDF of one empty page. */
	private static byte[] pdf() {
		// The header "%PDF-1.4\n" is 9 characters, so the first object starts at offset 9.
		String body = "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n"
				+ "2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1>> endobj\n"
				+ "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 200 200]>> endobj\n";
		// Entry 0 is the free head of the list. With the three objects, that makes the 4 used in
		// the subsection and in /Size.
		String xref = "xref\n0 4\n0000000000 65535 f \n";
		int offset = 9;
		// Splitting after each "endobj\n" keeps that text with its object, giving three pieces.
		// Each piece's length moves the offset on, so entry n points at object n.
		for (String object : body.substring(9).split("(?<=endobj\n)")) {
			// Each entry is a 10-digit zero-padded offset, the generation 00000 and n for in use:
			// 20 characters in all, counting the space and newline at the end.
			xref += String.format("%010d 00000 n \n", offset);
			offset += object.length();
		}
		// The cross-reference table starts right after the objects, so startxref is body.length().
		// US-ASCII makes each character one byte, so character counts are byte offsets.
		return (body + xref + "trailer <</Size 4 /Root 1 0 R>>\nstartxref\n" + body.length() + "\n%%EOF\n")
				.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * The system's media provider as far as the camera intent needs it: the system hands a file://
	 * output of an app of this era's target to the media scanner, which gives a content Uri of the
	 * file in its place; the camera writes through that Uri.
	 */
	public static class MediaScanner extends ContentProvider {

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// The Uri carries the file path in its path query parameter, under the media store
			// authority, so the resolver routes it back to this provider.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY)
					.path("external/file").appendQueryParameter("path", path).build());
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The mode string, such as "w" from openOutputStream, is turned into
			// ParcelFileDescriptor flags before the file at that path is opened.
			return ParcelFileDescriptor.open(new File(uri.getQueryParameter("path")), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		/**
		 * The remaining operations do nothing: query, getType and insert return null, and delete
		 * and update report 0 rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}

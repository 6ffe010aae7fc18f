/*
 * Robolectric tests drive the settings tab of the main screen and each screen its rows open. Every
 * test logs in as the user registered in startBackend, taps views and follows the activity
 * switches with timeouts. It then checks local state (the user record, HPController preferences,
 * alarms, dialogs) and, where the server is involved, logs in again directly through
 * AuthorizationService. openSettings, open, changePassword and logInOnServer wrap the steps the
 * tests repeat, and each relies on the account registered before the test.
 */
package com.quabetro.izdorov.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.activity.other.VideoPlayerActivity;
import com.quabetro.izdorov.activity.settings.SettingsAboutAndLegalActivity;
import com.quabetro.izdorov.activity.settings.SettingsAppSettingsActivity;
import com.quabetro.izdorov.activity.settings.SettingsLanguageActivity;
import com.quabetro.izdorov.activity.settings.SettingsPasswordActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.activity.settings.SettingsVideoActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.ProfileParameterSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationRequestTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.service.backend.AuthorizationService;
import com.quabetro.izdorov.utils.NotificationSoundUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import backend.Backend;

/** The settings tab and the screens its rows open, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends AppTest {

	/**
	 * Runs before every test, so each one starts with a fresh backend holding the same account:
	 * "anna", password "secret1", language "en".
	 */
	@Before
	public void startBackend() throws Exception {
		Backend.start();
		// The "en" chosen here is what the video address ("en.mp4"), the review address ("&hl=en")
		// and the English dialog text further down expect.
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void anEditedProfileIsStoredAndPosted() throws Exception {
		MainActivity main = openSettings();
		Activity profile = open(main, R.id.profile, SettingsProfileActivity.class);
		StartApp.follow(profile, 300);
		assertNotNull(find(profile.getWindow().getDecorView(), "anna"));
		List<View> values = views(profile.getWindow().getDecorView(), ProfileParameterSection.class);
		// The sections are picked by their position in the view tree, so reordering the profile
		// layout changes which field gets 181 and which gets 77.5.
		type(profile, (EditText) values.get(1).findViewById(R.id.input_field_number), "181");
		type(profile, (EditText) values.get(2).findViewById(R.id.input_field_number), "77.5");
		bar(profile, R.id.green_button).performClick();
		// Saving goes back to the same MainActivity instance that opened the profile, not to a new
		// one.
		assertEquals(main, StartApp.followTo(profile, MainActivity.class, 3000));

		// The values are checked twice: in the local user record and on the server after a fresh
		// login. A delta of 0 demands exact values, which 181 and 77.5 are as doubles.
		UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		assertEquals(181.0, user.getHeight(), 0);
		assertEquals(77.5, user.getWeight(), 0);
		TokenAuthenticationTO account = logInOnServer("secret1");
		assertEquals(181.0, account.getHeight(), 0);
		assertEquals(77.5, account.getWeight(), 0);
	}

	@Test
	public void aChangedPasswordIsTheOneTheNextLoginTakes() throws Exception {
		MainActivity main = openSettings();
		Activity profile = open(main, R.id.profile, SettingsProfileActivity.class);
		tapText(profile.getWindow().getDecorView(), text(R.string.settings_profile_password));
		Activity password = StartApp.followTo(profile, SettingsPasswordActivity.class, 3000);
		// A successful change returns to the profile screen that opened the password screen.
		assertEquals(profile, changePassword(password, "secret1", "secret9", "secret9"));

		// The local record is compared with HPController.encode of the new password, not with the
		// typed text.
		assertEquals(HPController.encode("secret9"), UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getPassword());
		assertEquals("anna", logInOnServer("secret9").getUsername());
		// If the old password is still accepted, the AssertionError escapes the catch, which only
		// takes HttpResponceException, and the test fails.
		try {
			logInOnServer("secret1");
			throw new AssertionError("the old password was taken");
		} catch (HttpResponceException refused) {
			// the server refuses it
		}
	}

	@Test
	public void thePasswordScreenRefusesAWrongOldPasswordAShortOneAndADifferentRepeat() throws Exception {
		MainActivity main = openSettings();
		Activity profile = open(main, R.id.profile, SettingsProfileActivity.class);
		tapText(profile.getWindow().getDecorView(), text(R.string.settings_profile_password));
		Activity password = StartApp.followTo(profile, SettingsPasswordActivity.class, 3000);
		// Each refused attempt leaves the password screen open, so the same activity is filled in
		// again. dialogText reads the dialog each attempt raises.
		changePassword(password, "wrong11", "secret9", "secret9");
		assertEquals(text(R.string.dialog_er_settings_incorrect_password), dialogText());
		changePassword(password, "secret1", "short", "short");
		// This message is compared as a literal English string, which holds only while the app
		// runs in the "en" language registered in startBackend.
		assertEquals("The new password is too short or the new passwords do not match", dialogText());
		assertEquals(password, changePassword(password, "secret1", "secret9", "secret8"));
		assertEquals(text(R.string.dialog_er_settings_incorrect_new_password), dialogText());
		// Three refused attempts must not have changed anything on the server.
		assertEquals("anna", logInOnServer("secret1").getUsername());

		// a change the server does not take leaves the old password in place and says so
		shadowOf((ConnectivityManager) password.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, the save fails on the server side. The screen stays, a network
		// error is shown, and the next line shows that the local password was not replaced.
		assertEquals(password, changePassword(password, "secret1", "secret9", "secret9"));
		assertEquals(text(R.string.error_http_network), dialogText());
		assertEquals(HPController.encode("secret1"), UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId()).getPassword());
	}

	@Test
	public void reminderSettingsAreStoredAndTheMedicationAlarmsAreSetFromThem() throws Exception {
		MainActivity main = openSettings();
		Activity settings = open(main, R.id.app_settings, SettingsAppSettingsActivity.class);
		StartApp.follow(settings, 500);
		CheckBox reminders = (CheckBox) settings.findViewById(R.id.reminder_check_box);
		assertTrue(reminders.isChecked());
		List<View> rows = views(settings.getWindow().getDecorView(), MetadataParamSpinnerTextSection.class);

		rows.get(0).performClick();
		StartApp.follow(settings, 300);
		// Assumes the first spinner row opens a TimePickerDialog, which is then the latest dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.follow(settings, 300);
		// Times are stored zero-padded as "HH:mm" in preference group 4, and the morning alarm
		// follows the stored time at once.
		assertEquals("07:30", HPController.getPreferenceString(4, Constants.KEY_DAY_TIME_MORNING));
		assertEquals("07:30", alarm("M"));

		rows.get(3).performClick();
		StartApp.follow(settings, 300);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(3);
		StartApp.follow(settings, 300);
		assertEquals(3, HPController.getPreferenceInt(4, Constants.KEY_DAY_TIME_REMINDER));
		// Choosing entry 3 moves the morning alarm from 07:30 to 07:15, so the alarm time is the
		// morning time minus the lead that entry 3 stands for: 15 minutes.
		assertEquals("07:15", alarm("M"));

		// the device plays any sound it is given; the preview's player is kept
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Each data source reports 60000 ms of media and no preparation delay, so any sound the
		// preview picks can be prepared and started.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every player created from here on, so players.get(0) is the one
		// the sound preview creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		rows.get(rows.size() - 1).performClick();
		StartApp.follow(settings, 300);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(2);
		StartApp.follow(settings, 500);
		assertEquals(2, HPController.getPreferenceInt(4, Constants.KEY_DAY_TIME_REMINDER_SOUND));
		// The expected source is built from the same index 2 that was stored, through
		// NotificationSoundUtils.getSoundId.
		Uri sound = Uri.parse("android.resource://" + settings.getPackageName() + "/" + NotificationSoundUtils.getSoundId(2));
		assertEquals(DataSource.toDataSource(settings, sound), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		settings.findViewById(R.id.back_ch_layout).performClick();
		// The default of true means a missing key would also fail this check; only a stored false
		// passes.
		assertFalse(HPController.getPreferenceBoolean(0, Constants.KEY_SETTINGS_BACKGROUNDS, true));

		// After this toggle, the reminder block content1 is hidden and no morning alarm is left
		// set.
		settings.findViewById(R.id.reminder_ch_layout).performClick();
		StartApp.follow(settings, 300);
		assertTrue(HPController.getPreferenceBoolean(4, Constants.KEY_DAY_TIME_NOTIFICATION));
		assertEquals(View.GONE, settings.findViewById(R.id.content1).getVisibility());
		assertEquals(null, alarm("M"));
	}

	@Test
	public void aChosenLanguageIsStoredAndTheAppRestartsInIt() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", true);
		openTab(main, Constants.MODULE_SETTINGS);
		Activity language = open(main, R.id.language, SettingsLanguageActivity.class);
		ListView list = (ListView) language.findViewById(R.id.list);
		// The list starts on position 1 for the registered English. Tapping position 0 switches to
		// the language the next lines check as "ru".
		assertEquals(1, list.getCheckedItemPosition());
		shadowOf(list).performItemClick(0);
		Activity restarted = StartApp.followTo(language, PrepareActivity.class, 3000);
		// The restart carries AUTO_LOGIN_ON_RESTART, and the restarted app reaches MainActivity on
		// its own within 5000 ms.
		assertEquals(true, restarted.getIntent().getBooleanExtra("AUTO_LOGIN_ON_RESTART", false));

		assertEquals("ru", HPController.getLocale().getLanguage());
		assertEquals("ru", HPModel.getInstance().getLanguage());
		assertEquals(MainActivity.class, StartApp.followTo(restarted, MainActivity.class, 5000).getClass());
	}

	@Test
	public void aboutLegalAndLabTestsShowTheirTexts() throws Exception {
		MainActivity main = openSettings();
		Activity about = open(main, R.id.about, SettingsAboutAndLegalActivity.class);
		String shown = ((TextView) about.findViewById(R.id.text)).getText().toString();
		// The about text is the version label, the app version, a blank line and the about text,
		// joined with no other separators.
		assertEquals(text(R.string.version) + text(R.string.settings_appVersion) + "\n\n" + text(R.string.about_text), shown);
		about.findViewById(R.id.legal).performClick();
		Activity legal = StartApp.follow(about, 1000);
		assertEquals(text(R.string.legal_text), ((TextView) legal.findViewById(R.id.text)).getText().toString());
		// The legal screen shows its own text and hides the legal link that the about screen
		// offered.
		assertEquals(View.GONE, legal.findViewById(R.id.legal).getVisibility());
		// The lab tests row stays hidden in the settings tab.
		assertEquals(View.GONE, shown(main, R.id.lab_tests).getVisibility());
	}

	@Test
	public void aHelpVideoPlaysFromItsAddressInTheLanguage() throws Exception {
		MainActivity main = openSettings();
		Activity videos = open(main, R.id.video, SettingsVideoActivity.class);
		ListView list = (ListView) videos.findViewById(R.id.list);
		shadowOf(list).performItemClick(1);
		StartApp.followTo(videos, VideoPlayerActivity.class, 3000);
		// The address joins the second entry of settings_video_video_ids, matching the tapped
		// index 1, with the language and ".mp4", here "en.mp4".
		String address = main.getResources().getStringArray(R.array.settings_video_video_ids)[1] + "en.mp4";
		assertEquals(address, HPRuntimeModel.getInstance().getVideoUrl());
	}

	@Test
	public void rateTheAppOpensTheReviewAddressInTheLanguage() throws Exception {
		MainActivity main = openSettings();
		shown(main, R.id.review).performClick();
		StartApp.follow(main, 300);
		// The review tap sends an intent out of the app. The test takes the first one recorded in
		// StartApp.OUTSIDE.
		Intent review = StartApp.OUTSIDE.get(0);
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		// The store review address gets "&hl=" plus the user's language appended.
		assertEquals(text(R.string.google_play_review_url) + "&hl=en", review.getData().toString());
	}

	/**
	 * Logs in with false as the third argument, unlike the language test, and opens the settings
	 * tab that the other helpers tap rows in.
	 */
	private static MainActivity openSettings() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", false);
		openTab(main, Constants.MODULE_SETTINGS);
		return main;
	}

	/** Taps a row of the settings tab and follows to the screen it opens. */
	private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) throws Exception {
		shown(main, row).performClick();
		// Waits up to 3000 ms for the given screen class and returns it typed, so callers can read
		// its views.
		return StartApp.followTo(main, screen, 3000);
	}

	/** Fills in the password screen and saves: answers the screen shown then. */
	private static Activity changePassword(Activity screen, String old, String password, String repeat) throws Exception {
		type(screen, R.id.current_pass, old);
		type(screen, R.id.new_pass, password);
		type(screen, R.id.new_pass_again, repeat);
		bar(screen, R.id.green_button).performClick();
		// Returns whatever screen shows after 1500 ms: the profile screen after a successful
		// change, or the same password screen after a refusal.
		return StartApp.follow(screen, 1500);
	}

	private static TokenAuthenticationTO logInOnServer(String password) throws Exception {
		// Logs in on the server without going through the UI. A refused password surfaces as
		// HttpResponceException, which aChangedPasswordIsTheOneTheNextLoginTakes relies on.
		return new AuthorizationService().authenticate("anna", password, TokenAuthenticationRequestTO.getDefault());
	}
}

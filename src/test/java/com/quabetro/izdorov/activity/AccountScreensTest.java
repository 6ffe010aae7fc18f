/*
 * Drives the start, login, registration, profile, password-restore and sign-out screens through
 * the Android UI under Robolectric. Before each test, Backend is started and the account "anna"
 * with password "secret1" is registered. A test clicks a view and then calls StartApp.follow with
 * the current screen and a time in milliseconds; the activity it returns is the screen the
 * assertions check. Rejected input is read back through dialogText or the latest dialog. What the
 * app sent is checked by querying AuthorizationService directly.
 */
package com.quabetro.izdorov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.AppTest;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.ext.CirclePageIndicator;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.ProfileParameterSection;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationRequestTO;
import com.quabetro.izdorov.model.dto.token.TokenAuthenticationTO;
import com.quabetro.izdorov.model.enums.GenderType;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.service.backend.AuthorizationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The start and the account screens, run from the launcher as a user would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTest {

	@Before
	public void startBackend() throws Exception {
		// Backend has to be running before the registration call below, so that every test can log
		// in as anna.
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("anna", "secret1", "anna@example.org", "en"));
	}

	@Test
	public void firstStartShowsTheTutorialWhosePagesTurn() throws Exception {
		// On a first start the launcher opens the tutorial, not the login screen.
		Activity tutorial = StartApp.launchApp();
		assertEquals(TutorialActivity.class, tutorial.getClass());
		assertEquals(R.drawable.ic_launcher, tutorial.getApplicationInfo().icon);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		View left = tutorial.findViewById(R.id.left);
		// The left arrow is hidden on page 0 and only becomes visible after the pager has moved to
		// page 1. The indicator's page has to move together with the pager's item.
		assertEquals(View.INVISIBLE, left.getVisibility());

		tutorial.findViewById(R.id.right).performClick();
		StartApp.follow(tutorial, 300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, ((CirclePageIndicator) tutorial.findViewById(R.id.indicator)).getCurrentPage());
		assertEquals(View.VISIBLE, left.getVisibility());
		left.performClick();
		StartApp.follow(tutorial, 300);
		assertEquals(0, pager.getCurrentItem());

		// Both entry buttons are still visible after paging back to page 0.
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.login).getVisibility());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.registration).getVisibility());
	}

	@Test
	public void logInOpensTheMainScreenWithTheAllowedModules() throws Exception {
		Activity main = StartApp.logIn("anna", "secret1", false);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(View.VISIBLE, main.findViewById(R.id.date_chooser).getVisibility());
		List<Long> tabs = new ArrayList<Long>();
		for (TabSection tab : ((MainActivity) main).getTabFragment().getViews()) {
			if (tab.getData() > 0) {
				tabs.add(tab.getData());
			}
		}
		// Only tabs with a positive data value are collected. They are sorted in place, so the
		// comparison does not depend on the order of the tabs.
		assertEquals(Arrays.asList(1L, 2L, 19L, 25L), sorted(tabs));
		// A successful login is also expected to have started JobSyncService.
		assertTrue(StartApp.isStarted(main.getApplication(), JobSyncService.class));
	}

	@Test
	public void emptyOrWrongCredentialsShowTheirMessageAndStay() throws Exception {
		assertEquals(text(R.string.dialog_er_login_enter_login_or_email), loginError("", "secret1"));
		assertEquals(text(R.string.dialog_er_login_password), loginError("anna", ""));
		// This message is compared as literal text, while the two empty-field messages come from
		// string resources.
		assertEquals("Wrong password", loginError("anna", "wrong"));
	}

	@Test
	public void credentialsWhoseBase64HoldsASlashLogIn() throws Exception {
		// "dora:secret?1" encodes with a '/', which the URL-safe alphabet would turn into '_'
		new AuthorizationService().registration(new GeneralClientInfoTO("dora", "secret?1", "dora@example.org", "en"));
		assertEquals(MainActivity.class, StartApp.logIn("dora", "secret?1", false).getClass());
	}

	@Test
	public void withAutologinTheNextStartLogsInByItself() throws Exception {
		assertEquals(MainActivity.class, StartApp.logIn("anna", "secret1", true).getClass());

		HPModel.restart();
		// The first login chose autologin. So after HPModel.restart, launching PrepareActivity has
		// to end on MainActivity within 5000 ms without any input.
		Activity next = StartApp.follow(StartApp.launch(PrepareActivity.class), 5000);
		assertEquals(MainActivity.class, next.getClass());
	}

	@Test
	public void registrationChecksItsFieldsThenMakesTheAccountAndSendsTheProfile() throws Exception {
		Activity tutorial = StartApp.launchApp();
		tutorial.findViewById(R.id.registration).performClick();
		Activity register = StartApp.follow(tutorial, 300);
		assertEquals(RegisterActivity.class, register.getClass());
		// Each rejected form keeps the registration screen and shows its own message. A two-letter
		// login, a repeat that differs, the five-letter password "short" and an email without an
		// at sign are all refused, while the seven-letter "secret2" used later passes.
		assertEquals(text(R.string.dialog_er_registration_incorrect_login), registerError(register, "bo", "secret2", "secret2", "bo@example.org"));
		assertEquals(text(R.string.dialog_er_registration_incorrect_password), registerError(register, "bobby", "secret2", "secret3", "bo@example.org"));
		assertEquals(text(R.string.dialog_er_registration_incorrect_password), registerError(register, "bobby", "short", "short", "bo@example.org"));
		assertEquals(text(R.string.dialog_er_email_validation), registerError(register, "bobby", "secret2", "secret2", "bo-example.org"));

		Activity profile = register(register, "bobby");

		List<View> choices = views(profile.getWindow().getDecorView(), MetadataParamSpinnerTextSection.class);
		// Position 1 of the first choice row comes back as GenderType.F after saving. Row 1 opens
		// the birthday picker, and position 2 of row 2 is stored as activity 2.
		choose(profile, choices.get(0), 1);
		choices.get(1).performClick();
		StartApp.follow(profile, 100);
		// the other areas' loads may show their own dialogs meanwhile
		DatePickerDialog birthday = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			birthday = dialog instanceof DatePickerDialog ? (DatePickerDialog) dialog : birthday;
		}
		// The date picker counts months from zero, so month 4 is May and the stored birthday
		// formats as "1990-05-15".
		birthday.updateDate(1990, 4, 15);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		choose(profile, choices.get(2), 2);
		// The first two parameter sections take the height and the weight, which are read back as
		// 180.0 and 75.0.
		List<View> values = views(profile.getWindow().getDecorView(), ProfileParameterSection.class);
		((EditText) values.get(0).findViewById(R.id.input_field_number)).setText("180");
		((EditText) values.get(1).findViewById(R.id.input_field_number)).setText("75");
		profile.findViewById(R.id.save).performClick();
		assertEquals(MainActivity.class, StartApp.follow(profile, 3000).getClass());

		// The profile is read back by authenticating as the new account directly against
		// AuthorizationService, not through the UI.
		TokenAuthenticationTO account = new AuthorizationService().authenticate("bobby", "secret2", TokenAuthenticationRequestTO.getDefault());
		assertEquals(GenderType.F, account.getGender());
		assertEquals("1990-05-15", DateUtil.formatDate(account.getBirthDate(), R.string.format_date));
		assertEquals(Integer.valueOf(2), account.getActivity());
		assertEquals(180.0, account.getHeight(), 0);
		assertEquals(75.0, account.getWeight(), 0);
	}

	@Test
	public void skippingTheProfileAfterRegistrationOpensTheMainScreen() throws Exception {
		Activity tutorial = StartApp.launchApp();
		tutorial.findViewById(R.id.registration).performClick();
		Activity profile = register(StartApp.follow(tutorial, 300), "carol");
		// Skipping leaves the profile unsaved but still has to reach MainActivity within 2000 ms.
		profile.findViewById(R.id.skip).performClick();
		assertEquals(MainActivity.class, StartApp.follow(profile, 2000).getClass());
	}

	@Test
	public void passwordRestoreAnswersForAKnownAndAnUnknownAccount() throws Exception {
		Activity tutorial = StartApp.launchApp();
		tutorial.findViewById(R.id.login).performClick();
		Activity login = StartApp.follow(tutorial, 300);
		login.findViewById(R.id.password_recovery).performClick();
		Activity restore = StartApp.follow(login, 300);
		assertEquals(PasswordRestoreActivity.class, restore.getClass());

		((EditText) restore.findViewById(R.id.username)).setText("anna");
		((EditText) restore.findViewById(R.id.email)).setText("anna@example.org");
		restore.findViewById(R.id.send_button).performClick();
		StartApp.follow(restore, 1000);
		// A known account is answered with a message in the latest dialog's R.id.message view. An
		// unknown login name gets the error that dialogText reads.
		assertEquals(text(R.string.restore_password_message), latestDialogText(R.id.message));

		((EditText) restore.findViewById(R.id.username)).setText("nobody");
		restore.findViewById(R.id.send_button).performClick();
		StartApp.follow(restore, 1000);
		assertEquals(text(R.string.dialog_er_restore_password), dialogText());
	}

	@Test
	public void signingOutInTheSettingsTabReturnsToLoginWithAutologinOff() throws Exception {
		MainActivity main = (MainActivity) StartApp.logIn("anna", "secret1", true);
		main.getTabFragment().selectModule(Constants.MODULE_SETTINGS);
		StartApp.follow(main, 300);
		View signOut = main.getWindow().getDecorView().findViewById(R.id.sign_out_btn);
		assertEquals(View.VISIBLE, signOut.getVisibility());
		signOut.performClick();
		Activity login = StartApp.follow(main, 1000);
		assertEquals(LoginActivity.class, login.getClass());
		assertFalse(((CheckBox) login.findViewById(R.id.autologin)).isChecked());
		// The preference is read with a default of true, so false here means that signing out
		// stored false.
		assertFalse(HPController.getPreferenceBoolean(0, Constants.KEY_AUTOLOGIN, true));
	}

	/**
	 * Sorts the given list in place and returns the same list, so the caller's list is changed
	 * too.
	 */
	private static List<Long> sorted(List<Long> list) {
		Collections.sort(list);
		return list;
	}

	/**
	 * Expects the login to fail: the screen must stay LoginActivity, and the text of the shown
	 * error dialog is returned.
	 */
	private String loginError(String user, String password) throws Exception {
		Activity screen = StartApp.logIn(user, password, false);
		assertEquals(LoginActivity.class, screen.getClass());
		return dialogText();
	}

	private static String registerError(Activity register, String user, String password, String repeat, String email) throws Exception {
		fill(register, user, password, repeat, email);
		// Allows 200 ms for the form to be checked before the dialog text is read.
		StartApp.follow(register, 200);
		assertEquals(RegisterActivity.class, register.getClass());
		return dialogText();
	}

	/** Registers a new account from the registration screen, which leads to the profile. */
	private static Activity register(Activity register, String user) throws Exception {
		// Every account made here uses the password "secret2" and the email user + "@example.org".
		// Up to 3000 ms are allowed for the account to be made and ProfileActivity to open.
		fill(register, user, "secret2", "secret2", user + "@example.org");
		Activity profile = StartApp.follow(register, 3000);
		assertEquals(ProfileActivity.class, profile.getClass());
		return profile;
	}

	private static void fill(Activity register, String user, String password, String repeat, String email) {
		((EditText) register.findViewById(R.id.username)).setText(user);
		((EditText) register.findViewById(R.id.password)).setText(password);
		((EditText) register.findViewById(R.id.repeat_password)).setText(repeat);
		((EditText) register.findViewById(R.id.email)).setText(email);
		register.findViewById(R.id.register_button).performClick();
	}

	/** Opens a profile row's list dialog and picks the given position. */
	private static void choose(Activity profile, View row, int position) throws Exception {
		// Clicking the row shows a list dialog. The loop keeps the last shown dialog that holds
		// R.id.list, so the newest such dialog wins when several are open.
		row.performClick();
		StartApp.follow(profile, 100);
		ListView list = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			list = dialog.findViewById(R.id.list) != null ? (ListView) dialog.findViewById(R.id.list) : list;
		}
		shadowOf(list).performItemClick(position);
	}



	/**
	 * Reads the text of the view with the given id in the most recently shown dialog.
	 */
	private static String latestDialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}

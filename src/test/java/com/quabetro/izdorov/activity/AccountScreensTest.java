package com.quabetro.izdorov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.StartApp;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.service.backend.AuthorizationService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The start and the account screens, run from the launcher as a user would, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
		new AuthorizationService().registration(new GeneralClientInfoTO("ann", "secret1", "ann@example.org", "en"));
	}

	@Test
	public void firstStartShowsTheTutorialWhosePagesTurn() throws Exception {
		Activity tutorial = launch();
		assertEquals(TutorialActivity.class, tutorial.getClass());
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		View left = tutorial.findViewById(R.id.left);
		assertEquals(View.INVISIBLE, left.getVisibility());

		tutorial.findViewById(R.id.right).performClick();
		StartApp.follow(tutorial, 300);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		left.performClick();
		StartApp.follow(tutorial, 300);
		assertEquals(0, pager.getCurrentItem());

		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.login).getVisibility());
		assertEquals(View.VISIBLE, tutorial.findViewById(R.id.registration).getVisibility());
	}

	@Test
	public void logInOpensTheMainScreenWithTheAllowedModules() throws Exception {
		Activity main = logIn("ann", "secret1", false);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(View.VISIBLE, main.findViewById(R.id.date_chooser).getVisibility());
		List<Long> tabs = new ArrayList<Long>();
		for (TabSection tab : ((MainActivity) main).getTabFragment().getViews()) {
			tabs.add(tab.getData());
		}
		assertEquals(Arrays.asList(1L, 2L, 4L, 6L, 19L, 25L), sorted(tabs));
		assertTrue(StartApp.isStarted(main.getApplication(), JobSyncService.class));
	}

	@Test
	public void emptyOrWrongCredentialsShowTheirMessageAndStay() throws Exception {
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_er_login_enter_login_or_email), loginError("", "secret1"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_er_login_password), loginError("ann", ""));
		assertEquals("Wrong password", loginError("ann", "wrong"));
	}

	private static List<Long> sorted(List<Long> list) {
		Collections.sort(list);
		return list;
	}

	private String loginError(String user, String password) throws Exception {
		Activity screen = logIn(user, password, false);
		assertEquals(LoginActivity.class, screen.getClass());
		return dialogText();
	}

	/** From the launcher through the tutorial to the login screen, then logs in there. */
	private Activity logIn(String user, String password, boolean autologin) throws Exception {
		Activity tutorial = launch();
		tutorial.findViewById(R.id.login).performClick();
		Activity login = StartApp.follow(tutorial, 300);
		assertEquals(LoginActivity.class, login.getClass());
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(password);
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(autologin);
		login.findViewById(R.id.login_button).performClick();
		return StartApp.follow(login, 3000);
	}

	private static Activity launch() throws Exception {
		return StartApp.follow(Robolectric.buildActivity(PrepareActivity.class).setup().get(), 1500);
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.text)).getText().toString();
	}
}

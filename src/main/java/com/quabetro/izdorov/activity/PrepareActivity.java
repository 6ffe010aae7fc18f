/*
 * Startup screen that cancels three notifications and, after a one-second delay, decides where the
 * app goes next. Depending on application flags it restarts the app or exits the process.
 * Otherwise it resets model defaults and, in builds whose isContainsLoginForUser resource is true,
 * either finishes, logs in with stored credentials or opens the tutorial. Other builds open the
 * tutorial on first launch and create a user on later launches. Login and user creation run in
 * HPAsyncTask background work, and a failure shows an error dialog that then continues to the
 * tutorial.
 */
package com.quabetro.izdorov.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ResourceManager;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;

public class PrepareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_prepare);
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		
		// Cancels the notifications keyed by the numbers of the M, N and E day times.
		HPController.CancelNotification(this, DayTime.M.getNum());
		HPController.CancelNotification(this, DayTime.N.getNum());
		HPController.CancelNotification(this, DayTime.E.getNum());
		
		Log.i("locale", HPModel.getInstance().getLocale().getLanguage());
		// The Handler is bound to the looper of the thread running onCreate, so the block below
		// runs on that thread 1000 ms later.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (HPApplication.getInstance().getIsRestartApp()) {
					HPApplication.getInstance().restartApp();
				} else if (HPApplication.getInstance().getIsCloseApp()) {
					System.exit(0);
				} else {

					HPModel.getInstance().initDefaultValues();
					HPModel.getInstance().setIsShowNewChanges(true);
					HPModel.getInstance().setActivitiesCount(1);

					if (getResources().getBoolean(R.bool.isContainsLoginForUser)) {
						// If stored credentials are present and the isChangesLoad preference is
						// set, the screen simply closes without navigating anywhere.
						if (!HPModel.getInstance().isUserNameOrPasswordEmpty()
								&& HPController
								.getPreferenceBoolean(MODE_PRIVATE,
										"isChangesLoad")) {
							finish();
						} else {
							final String _login = HPController
									.getPreferenceString(MODE_PRIVATE,
											Constants.KEY_LOGIN);
							final String _password = HPController
									.getPreferenceString(MODE_PRIVATE,
											Constants.KEY_PASSWORD);

							// Either the KEY_AUTOLOGIN preference or the medicament-notification
							// extra leads to the tutorial, not to login.
							if (HPController.getPreferenceBoolean(
									MODE_PRIVATE, Constants.KEY_AUTOLOGIN,
									false)
									|| (getIntent().getExtras() != null && getIntent()
									.getExtras()
									.containsKey(
											"AUTO_LOGIN_MEDICAMENT_NOTIFICATION"))) {
								nextStepToTutorial();
							} else if ((getIntent().getExtras() != null && getIntent()
									.getExtras().containsKey(
											"AUTO_LOGIN_ON_RESTART"))
									&& (_password != null && !_password
									.equals(""))
									&& (_login != null && !_login.equals(""))
									|| (HPModel.getInstance()
									.getSessionToken() != null && !HPModel
									.getInstance().getSessionToken()
									.equals(""))) {
								// Because && binds tighter than ||, login runs either when the
								// restart extra comes with a non-empty stored login and password,
								// or whenever a non-empty session token exists whatever the extra;
								// in the token case the stored login and password may be null or
								// empty.
								login(_login, _password);
							} else {
								nextStepToTutorial();
							}
						}

					} else {
						// KEY_TOUR is saved on first launch so the tutorial appears once; later
						// launches create a user and forward to MainActivity.
						if (!HPController.getPreferenceBoolean(
								MODE_PRIVATE, Constants.KEY_TOUR)) {
							HPController.savePreference(MODE_PRIVATE,
									Constants.KEY_TOUR, true);
							nextStepToTutorial();
						} else
							createUser();

					}
				}
			}
		}, 1000);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Decrements the model's activity counter on each start; the delayed block in onCreate
		// sets it to 1.
		HPModel.getInstance().setActivitiesCount(
				HPModel.getInstance().getActivitiesCount() - 1);
	}

	@Override
	public void initComponents() {

	}

	@Override
	public void initListeners() {

	}

	//region Login
	public void login(final String _username, final String _password) {
		// The credentials are put into the model before the background work starts, so they stay
		// set even if authentication fails.
		HPModel.getInstance().setUsername(_username);
		HPModel.getInstance().setPassword(_password);

		new HPAsyncTask(this) {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					// Only the four listed exceptions are routed to OnLoginFault; any other
					// exception is not caught here.
					HPApplication.getInstance().login();
					HPController.authenticate(_username, _password);

					OnLoginResult();
				} catch (InternetMissingConnectionException e) {
					OnLoginFault(e);
				} catch (DatabaseException e) {
					OnLoginFault(e);
				} catch (ServerConnectionException e) {
					OnLoginFault(e);
				} catch (HttpResponceException e) {
					OnLoginFault(e);
				}

				return null;
			}
		}.execute();
	}
	//endregion



	public void createUser() {
		new HPAsyncTask(this) {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					HPApplication.getInstance().login();
					HPController.createUser();
					ScreenManager.getInstance().forward(PrepareActivity.this,
							MainActivity.class);
				} catch (Exception e) {
					// Unlike login, any Exception is caught here and shown through OnLoginFault.
					OnLoginFault(e);
				}
				return null;
			}
		}.execute();
	}

	//region Private methods for login
	private void OnLoginFault(final Exception e) {
		e.printStackTrace();
		// Called from inside doInBackground, so the dialog is posted through the application
		// handler instead of being built directly; confirming it opens the tutorial.
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				DialogUtils.createOkDialog(PrepareActivity.this, ResourceManager.getStringValue(R.string.dialog_title_error), e.getMessage(), new Runnable() {
					@Override
					public void run() {
						nextStepToTutorial();
					}
				});
			}
		});
	}


	private void OnLoginResult() {
		// LoginActivity is registered as the previous screen before forwarding to MainActivity.
		ScreenManager.getInstance().addPrevIntent(new Intent(this, LoginActivity.class));
		ScreenManager.getInstance().forward(this, MainActivity.class);
	}

	//endregion

	//region Navigation to tutorial screen
	protected void nextStepToTutorial() {
		// Shared exit path for the no-login, autologin and failure cases.
		ScreenManager.getInstance()
				.forward(this, TutorialActivity.class);
	}

	//endregion

}

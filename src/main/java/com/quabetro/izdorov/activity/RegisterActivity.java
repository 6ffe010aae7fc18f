/*
 * Shows the registration form, checks the entered name, password and email, and runs the
 * registration on an HPAsyncTask only when all checks pass. The background step saves the login
 * and password as preferences, registers with the server, logs the application in and
 * authenticates, then sets isCreated. onPostExecute reads that flag to open ProfileActivity and
 * close this screen. Any caught failure leaves the flag false, so the user stays on the form.
 */
package com.quabetro.izdorov.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.activity.settings.SettingsAboutAndLegalActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.EmailValidatorFilter;

public class RegisterActivity extends BaseMenuActivity {

	private Button register;

	private EditText username, email, password, repeatPassword;

	private TextView legal;

	/**
	 * Written by the background step only after every call before it has returned without an
	 * exception; onPostExecute runs afterwards and treats it as the success signal.
	 */
	private boolean isCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// legal is assigned only in initComponents, so that method must have run before its text
		// is set below.
		setContentView(R.layout.registration_screen_layout);
		super.onCreate(savedInstanceState);
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			setTitle(R.string.registration);
			// Builds the legal notice as HTML with the middle string underlined in white; tapping
			// anywhere on the TextView opens the legal screen.
			legal.setText(Html.fromHtml(getString(R.string.registration_legal_1) + "\n<font color=white>"
					+ "<u>" + getString(R.string.registration_legal_2)
					+ "</u>" + "</font> " + getString(R.string.registration_legal_3)));
		}
	}

	@Override
	public void initListeners() {

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String pass = password.getText().toString();
				String repeatPass = repeatPassword.getText().toString();
				final String userName = username.getText().toString();
				final String emailStr = email.getText().toString();
				// Checks run in order and stop at the first failure: a username "abc" (3
				// characters) fails here, a password "12345" typed twice fails the six-character
				// rule, and an empty email fails the last check, so an email is required.
				if (userName.length() < 4)
					DialogUtils.createErrorDialog(RegisterActivity.this, R.string.dialog_er_registration_incorrect_login);
				else if (!repeatPass.equals(pass) || pass.length() < 6 || repeatPass.length() < 6) {
					DialogUtils.createErrorDialog(RegisterActivity.this, R.string.dialog_er_registration_incorrect_password);
				} else {
					if (emailStr != null && emailStr.length() > 0) {
						if (!EmailValidatorFilter.filter(emailStr)) {
							DialogUtils.createErrorDialog(RegisterActivity.this, R.string.dialog_er_email_validation);
						} else {
							new HPAsyncTask(RegisterActivity.this) {

								@Override
								protected Object doInBackground(Object... params) {
									try {
										// Preferences are saved before the server call, so the
										// login and password stay stored even if registration then
										// fails.
										GeneralClientInfoTO to = new GeneralClientInfoTO(userName, pass, emailStr,
												HPModel.getInstance().getLanguage());

										savePreferences();
										ServerServiceManager.getInstance().getAuthorizationService().registration(to);
										HPApplication.getInstance().login();
										HPController.authenticate(userName, pass);
										isCreated = true;
									} catch (InternetMissingConnectionException e) {
										OnRegisterFault(e);
										e.printStackTrace();
									} catch (ServerConnectionException e) {
										OnRegisterFault(e);
										e.printStackTrace();
									} catch (HttpResponceException e) {
										e.printStackTrace();
									} catch (DatabaseException e) {
										OnRegisterFault(e);
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Object result) {
									super.onPostExecute(result);
									if (isCreated) {
										savePreferences();
										Intent profile = new Intent(RegisterActivity.this, ProfileActivity.class);
										startActivity(profile);
										finish();
									}
								}
							}.execute();
						}
					} else {
						DialogUtils.createErrorDialog(RegisterActivity.this, R.string.dialog_er_email_validation);
					}
				}
			}
		});
		legal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores 2 as the settings text type in the shared runtime model before starting
				// SettingsAboutAndLegalActivity.
				HPRuntimeModel.getInstance().setSettingsTextType(2);
				Intent legalIntent = new Intent(RegisterActivity.this, SettingsAboutAndLegalActivity.class);
				startActivity(legalIntent);
			}
		});

	}
	
	/**
	 * Shows the network error dialog only when the model reports offline mode; in online mode a
	 * failure shows no message here.
	 */
	private void OnRegisterFault(Exception e) {
		if (!HPModel.getInstance().getIsOnlineMode()) {
			DialogUtils.createErrorDialog(this, R.string.error_http_network);
		}
		
	}

	@Override
	public void initComponents() {
		register = (Button) findViewById(R.id.register_button);
		username = (EditText) findViewById(R.id.username);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		repeatPassword = (EditText) findViewById(R.id.repeat_password);
		legal = (TextView) findViewById(R.id.legal);

	}

	/**
	 * Saves the current field values under KEY_LOGIN and KEY_PASSWORD through HPController, both
	 * with 0 as the first argument.
	 */
	private void savePreferences() {
		HPController.savePreference(0, Constants.KEY_LOGIN, username.getText().toString());
		HPController.savePreference(0, Constants.KEY_PASSWORD, password.getText().toString());
	}

	@Override
	public void onBackPressed() {
		
		finish();
		
	}

}

/*
 * A password-restore screen that pre-fills the stored login, checks the entered login and email,
 * and sends the restore request on a background task. The boolean result is kept in a field by
 * doInBackground and read in onPostExecute to show either an error dialog or the restore message
 * dialog.
 */
package com.quabetro.izdorov.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.service.ServerConnectorService;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.EmailValidatorFilter;

public class PasswordRestoreActivity extends BaseMenuActivity {

	private EditText username;

	private EditText email;

	private Button sendButton;

	private boolean isResponseOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.screen_restore_password_layout);

		super.onCreate(savedInstanceState);

		setTitle(R.string.restore_password);
		// Pre-fills the login saved under KEY_LOGIN so the user usually only needs to add an
		// email.
		username.setText(HPController.getPreferenceString(
				0, Constants.KEY_LOGIN));
	}

	@Override
	public void initListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String userName = username.getText().toString();

				final String emailStr = email.getText().toString();

				// A login shorter than four characters is rejected before any request is sent.
				if (userName.length() < 4) {
					DialogUtils.createErrorDialog(PasswordRestoreActivity.this,
							R.string.dialog_er_registration_incorrect_login);
				} else if (emailStr != null && emailStr.length() > 0 && !EmailValidatorFilter.filter(emailStr)) {
							DialogUtils
									.createErrorDialog(
											PasswordRestoreActivity.this,
											R.string.dialog_er_email_validation);
				} else {
					new HPAsyncTask(PasswordRestoreActivity.this, true) {
						@Override
						protected Object doInBackground(Object... params) {

							// The outcome goes into a field because doInBackground returns null;
							// onPostExecute reads it afterwards on completion.
							isResponseOk = ServerConnectorService
									.restorePassword(userName, emailStr,
											HPModel.getInstance().getLanguage());
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							if (!isResponseOk)
								DialogUtils
										.createErrorDialog(
												PasswordRestoreActivity.this,
												R.string.dialog_er_restore_password);
							else
								DialogUtils
										.createRestorePasswordDialog(
												PasswordRestoreActivity.this,
												getResources()
														.getString(
																R.string.restore_password_message));
						}
					}.execute();
				}
			}
		});
	}

	@Override
	public void initComponents() {
		username = (EditText) findViewById(R.id.username);
		email = (EditText) findViewById(R.id.email);
		sendButton = (Button) findViewById(R.id.send_button);
	}

	@Override
	public void onBackPressed() {
		// finish is called after super.onBackPressed, so the screen is closed even if the
		// superclass does not close it.
		super.onBackPressed();
		finish();
	}
}

/*
 * Changes the signed-in user's password, first locally and then on the server. onCreate loads the
 * local user record. The save action checks the typed current password against the stored encoded
 * one and validates the new pair. It then writes the new encoded password and sends the change in
 * a background task. If that server call fails, onPostExecute puts back the old encoded password
 * and shows a network error. On success it closes the screen.
 */
package com.quabetro.izdorov.activity.settings;

import android.os.Bundle;
import android.widget.EditText;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.controller.ServerServiceManager;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.OfflineModeException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.dto.token.GeneralClientInfoTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;

public class SettingsPasswordActivity extends BaseMenuActivity {

	private EditText pass;

	private EditText newPass;

	private EditText newPassAgain;

	private String passText;

	private String newPassText;

	private String newPassAgainText;

	/**
	 * Local user record for the current model user id; the save action reads and updates its
	 * password.
	 */
	private UserE user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_settings_password);
		super.onCreate(savedInstanceState);
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.activity_title_settings_change_password);
			try {
				user = UserEDao.getUserByUserInternalId(HPModel.getInstance()
						.getUserId());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initComponents() {
		pass = (EditText) findViewById(R.id.current_pass);
		newPass = (EditText) findViewById(R.id.new_pass);
		newPassAgain = (EditText) findViewById(R.id.new_pass_again);
	}

	@Override
	public int getMenuId() {
		return 1600;
	}

	@Override
	public void saveOrUpdateButtonAction() {
		passText = pass.getText().toString();
		newPassText = newPass.getText().toString();
		newPassAgainText = newPassAgain.getText().toString();

		// An empty current password is rejected before encoding; otherwise its encoded form must
		// equal the stored one exactly.
		if (passText.length() > 0
				&& HPController.encode(passText).equals(user.getPassword())) {

			// Both new entries must match and be 6 to 25 characters long; "abcde" (5) fails, while
			// a 6-character entry typed twice passes.
			if (newPassText.equals(newPassAgainText)
					&& newPassText.length() > 5 && newPassText.length() <= 25) {
				// The encoded password is saved locally before the server call and is restored
				// if the server call fails.
				final String oldPassword = user.getPassword();
				user.setPassword(HPController.encode(newPassText));
				try {
					UserEDao.update(user);
					new HPAsyncTask(this) {
						// Set on the background thread when any of the three connection exceptions
						// is caught, and read afterwards in onPostExecute.
						private boolean failed;

						@Override
						protected Object doInBackground(Object... params) {
							try {
								// The server request carries the typed new password text, while
								// the local record holds its encoded form.
								GeneralClientInfoTO to = new GeneralClientInfoTO(
										newPassText);
								ServerServiceManager
										.getInstance()
										.getUserService()
										.changeUserPassword(
												to);
							} catch (ServerConnectionException e1) {
								failed = true;
								e1.printStackTrace();
							} catch (InternetMissingConnectionException e1) {
								failed = true;
								e1.printStackTrace();
							} catch (OfflineModeException e) {
								failed = true;
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							onCancelled();
							// On failure the old encoded password is written back and an error
							// dialog shown; the screen stays open for another try.
							if (failed) {
								user.setPassword(oldPassword);
								try {
									UserEDao.update(user);
								} catch (SQLException e) {
									e.printStackTrace();
								}
								DialogUtils.createErrorDialog(SettingsPasswordActivity.this, R.string.error_http_network);
								return;
							}

							// Only a successful server call hides the keyboard and closes the
							// screen.
							HPController
									.hiddenKeyboard(SettingsPasswordActivity.this);
							SettingsPasswordActivity.this.finish();
						}
					}.execute();
				} catch (SQLException e) {
					// If the first local update throws, the background task is never started and
					// no dialog appears.
					e.printStackTrace();
				}
			} else {
				DialogUtils
						.createErrorDialog(this,
								R.string.dialog_er_settings_incorrect_new_password);
				// The current password field is left filled, so only the new pair must be typed
				// again.
				newPass.setText("");
				newPassAgain.setText("");
			}
		} else {
			DialogUtils.createErrorDialog(this,
					R.string.dialog_er_settings_incorrect_password);
			pass.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}

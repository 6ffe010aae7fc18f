/*
 * Runs the login screen. Saved login, password and autologin flag are loaded from preferences into
 * the fields. Login starts at once when autologin is on and both fields are filled; otherwise the
 * flag is cleared. startLogin checks the fields, and login stores the credentials in HPModel and
 * runs application login plus authentication in an HPAsyncTask. Success forwards to MainActivity,
 * while listed failures clear autologin and save preferences. onStart and onResume reload
 * preferences, onPause saves them, and each lifecycle step stops early once the application
 * reports it has been terminated.
 */
package com.quabetro.izdorov.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;

public class LoginActivity extends BaseActivity {

	private Button login;
	private Button passwordRecovery;
	private EditText username;
	private EditText password;
	private CheckBox autologin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		
		// Returning here skips the title, preference loading and any automatic login.
		if(HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}
		
		setTitle("");
		
		LoadPreferences();
		// Example: autologin saved as true, login "a", empty password, so the else branch unchecks
		// the box and saves, which stores an empty password.
		if((autologin.isChecked()) && username.getText().length() > 0 && password.getText().length() > 0) {
			startLogin();
		} else {
			autologin.setChecked(false);
			savePreferences();
		}
	}

	private void savePreferences() {
		HPController.savePreference(0, Constants.KEY_LOGIN, username.getText().toString());
		// The password is kept only while autologin is checked; unchecking overwrites the stored
		// value with an empty string on the next save.
		HPController.savePreference(0, Constants.KEY_PASSWORD, autologin.isChecked() ? password.getText().toString() : "");
		HPController.savePreference(0, Constants.KEY_AUTOLOGIN, autologin.isChecked());
	}

	/**
	 * initComponents must have bound the views before this runs, since every line dereferences
	 * them.
	 */
	private void LoadPreferences() {
		username.setText(HPController.getPreferenceString(0, Constants.KEY_LOGIN));
		password.setText(HPController.getPreferenceString(0, Constants.KEY_PASSWORD));
		autologin.setChecked(HPController.getPreferenceBoolean(0, Constants.KEY_AUTOLOGIN, false));
	}

	public void login(final String _username, final String _password) {
        // The model receives the credentials before the task starts, so they are set whatever the
        // outcome.
        HPModel.getInstance().setUsername(_username);
        HPModel.getInstance().setPassword(_password);
        HPController.CancelNotification(LoginActivity.this, Constants.PUSH_NOTIFICATION_REMINDER_ID);

        new HPAsyncTask(LoginActivity.this) {
            @Override
            protected Object doInBackground(final Object... params) {
                try {
                    // Application login runs before authenticate; if either throws, OnLoginResult
                    // is never reached.
                    HPApplication.getInstance().login();
                    HPController.authenticate(_username, _password);
                    // Reached only when both calls return normally; it runs on the task's
                    // background thread.
                    OnLoginResult();
                } catch (InternetMissingConnectionException e) {
                    OnLoginFault(e);
                } catch (DatabaseException e) {
                    OnLoginFault(e);
                } catch (ServerConnectionException e) {
                    OnLoginFault(e);
                } catch (HttpResponceException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
	}

	private void startLogin() {
		String _username = username.getText().toString();
		String _password = password.getText().toString();

		// The login is checked first, so when both fields are empty only the login-or-email error
		// is shown.
		if (_username.length() > 0)
			if (_password.length() > 0)
				this.login(_username, _password);
			else
				DialogUtils.createErrorDialog(this, R.string.dialog_er_login_password);
		else
			DialogUtils.createErrorDialog(this, R.string.dialog_er_login_enter_login_or_email);
	}

	private void OnLoginResult() {
		ScreenManager.getInstance().forward(this, MainActivity.class);
	}

	private void OnLoginFault(final Exception e) {
		// The network error dialog appears only when the model reports offline mode; the check box
		// is reset either way.
		if (!HPModel.getInstance().getIsOnlineMode()) {
			DialogUtils.createErrorDialog(this, R.string.error_http_network);
		}
		// Called from the login task's background thread; the check box is a view.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				autologin.setChecked(false);
				savePreferences();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		if(HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}
		
		// Reloading on start restores the values onPause saved while the screen was hidden.
		LoadPreferences();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}
		
		LoadPreferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(HPApplication.getInstance().isHasBeenTerminated())
			return;
		
		// Saving on pause keeps the typed login and the flag, and the password only when autologin
		// is checked.
		savePreferences();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initComponents() {
		login = (Button) findViewById(R.id.login_button);
		passwordRecovery = (Button) findViewById(R.id.password_recovery);
		username = (EditText) findViewById(R.id.username_edit);
		password = (EditText) findViewById(R.id.password_edit);
		autologin = (CheckBox) findViewById(R.id.autologin);
	}

	@Override
	public void initListeners() {
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogin();
			}
		});
		
		username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				// Focusing a field moves the cursor to the end of its text instead of where the
				// tap landed.
				if(focused)
					username.setSelection(username.getText().length());
			}
		});
		
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if(focused)
					password.setSelection(password.getText().length());
			}
		});

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the keyboard's default handling of the action in place
				// after login starts.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					startLogin();
				return false;
			}
		});

		passwordRecovery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent restore = new Intent(LoginActivity.this, PasswordRestoreActivity.class);
				startActivity(restore);
			}
		});
		
		autologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The flag is stored on every click, without waiting for onPause.
                HPController.savePreference(0, Constants.KEY_AUTOLOGIN, autologin.isChecked());
                boolean checkBox = HPController.getPreferenceBoolean(0, Constants.KEY_AUTOLOGIN_DIALOG, false);
                // The explanation dialog appears only when the box has just been checked and the
                // stored dialog flag is still false.
                if(autologin.isChecked() && !checkBox) {
                    DialogUtils.createCheckBoxDialog(LoginActivity.this,
                            LoginActivity.this.getResources().getString(R.string.check_box_dialog_text),
                            null,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is read again at run time and stored inverted, so a
                                    // first run turns false into true and the dialog stops
                                    // appearing on later checks.
                                    boolean checkBox = HPController.getPreferenceBoolean(0, Constants.KEY_AUTOLOGIN_DIALOG, false);
                                    HPController.savePreference(0, Constants.KEY_AUTOLOGIN_DIALOG, !checkBox);
                                }
                            }
                    );
                }
			}
		});
	}
}

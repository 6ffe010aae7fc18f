/*
 * Shows one of three text screens (about, legal or lab tests), chosen by the settings text type
 * held in the shared runtime model. onCreate reads that type and fills the title and text view.
 * initComponents supplies the text view and legal button it uses. In the about view, the legal
 * button sets the shared type to 2 and opens a fresh copy of this same activity, which then
 * renders the legal text.
 */
package com.quabetro.izdorov.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.ext.SettingsButtonEx;

public class SettingsAboutAndLegalActivity extends BaseMenuActivity {

	private TextView text;

	private SettingsButtonEx legal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_settings_about);
		super.onCreate(savedInstanceState);
		// Set-up only runs when the application has not been flagged as terminated; otherwise the
		// views stay as the layout defines them.
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.activity_title_settings_about);

			// Type 1 gives about (version plus about text), 2 legal, 3 lab tests; any other value
			// leaves title and text untouched.
			switch (HPRuntimeModel.getInstance().getSettingsTextType()) {
			case 1:
				setTitle(R.string.settings_title_about);
				text.setText(new StringBuilder(getString(R.string.version))
						.append(getString(R.string.settings_appVersion))
						.append("\n\n").append(getString(R.string.about_text))
						.toString());
				legal.setData(R.drawable.icn_settings_legal,
						R.string.settings_title_legal);
				// Only the about screen makes the legal button visible, so its click handler only
				// fires from type 1.
				legal.setVisibility(View.VISIBLE);
				break;
			case 2:
				setTitle(R.string.settings_title_legal);
				text.setText(R.string.legal_text);
				break;
			case 3:
				setTitle(R.string.settings_title_lab_tests);
				text.setText(R.string.lab_test_text);
				break;
			default:
			}

		}
	}

	@Override
	public void initListeners() {
		legal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type must be written before startActivity, because the new instance reads it
				// in its own onCreate; it stays 2 afterwards.
				HPRuntimeModel.getInstance().setSettingsTextType(2);
				Intent legalIntent = new Intent(
						SettingsAboutAndLegalActivity.this,
						SettingsAboutAndLegalActivity.class);
				startActivity(legalIntent);
			}
		});
	}

	@Override
	public void initComponents() {
		text = (TextView) findViewById(R.id.text);
		legal = (SettingsButtonEx) findViewById(R.id.legal);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

}

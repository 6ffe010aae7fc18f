package com.quabetro.izdorov.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;

public class SettingsLanguageActivity extends BaseMenuActivity {

	private ListView list;

	/**
	 * Zero-based list position of the stored language, used to ignore taps on the row already
	 * chosen.
	 */
	private int selectedItemIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_settings_language);
		super.onCreate(savedInstanceState);
		if (!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.activity_title_settings_language);
			initData();

			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			// stored language values are 1-based, list positions 0-based
			selectedItemIndex = HPController.getPreferenceInt(0,
					Constants.KEY_SETTINGS_LANGUAGE) - 1;
			list.setItemChecked(selectedItemIndex, true);
		}
	}

	private void initData() {
		// Rows come straight from the languages string array, so its order defines which number
		// each language is saved as.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.languages));
		list.setAdapter(adapter);
	}

	@Override
	public void initListeners() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// Re-tapping the checked row does nothing, so no cleanup or restart happens.
				if (selectedItemIndex != position) {
					// For example, tapping the third row (position 2) stores 3.
					HPController.savePreference(0,
							Constants.KEY_SETTINGS_LANGUAGE, position + 1);
					// Both models are emptied before the restart so the new flow begins without
					// the data held under the previous language.
					HPModel.getInstance().cleanUp();
					HPRuntimeModel.getInstance().cleanUp();
					restartPrepareActivity();
				}
			}
		});
	}

	@Override
	public void initComponents() {
		list = (ListView) findViewById(R.id.list);
	}

	@Override
	public void onBackPressed() {
		// The superclass back handling runs first, then the activity is finished explicitly.
		super.onBackPressed();
		finish();
	}

}

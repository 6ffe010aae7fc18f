/*
 * Shows a settings screen where the user sets three daily reminder times, several reminder options
 * and a background switch. onCreate starts an HPAsyncTask. Its background step posts section
 * creation and layout to the application handler and loads the option lists. Its onPostExecute
 * then fills the sections from saved preferences and builds four single-choice dialogs. Tapping a
 * time section opens a 24-hour time picker, and tapping an option section shows its dialog, whose
 * callback saves the chosen index and updates the section text. Changes to the times, the reminder
 * switch, the reminder choice, the repeat choice and the count are followed by
 * HPController.initMedicamentNotifications or a per-time variant.
 */
package com.quabetro.izdorov.activity.settings;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TimePicker;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.NotificationSoundUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SettingsAppSettingsActivity extends BaseMenuActivity {

	private LinearLayout content1;
	private LinearLayout content2;

	/**
	 * Default to the current moment. A time with no saved preference opens the picker at the
	 * present hour and minute.
	 */
	private Date morningTime = new Date();
	private Date afternoonTime = new Date();
	private Date eveningTime = new Date();

	/**
	 * Keys passed to showPicker to choose which of the three Date fields and sections a picker
	 * edits.
	 */
	private final int MORNING = 1;
	private final int AFTERNOON = 2;
	private final int EVENING = 3;
	private CheckBox reminderCheckBox;
	private LinearLayout reminderCHLayout;
	private SectionContainer sc;
	private Resources res;
	private MetadataParamSpinnerTextSection morning;
	private MetadataParamSpinnerTextSection afternoon;
	private MetadataParamSpinnerTextSection evening;
	private MetadataParamSpinnerTextSection reminder;
	private MetadataParamSpinnerTextSection reminderRepeat;
	private MetadataParamSpinnerTextSection reminderCount;
	private MetadataParamSpinnerTextSection reminderSound;
	private CheckBox backCheckBox;
	private LinearLayout backCHLayout;
	private ArrayList<String> reminderList;

	/**
	 * Positions into reminderList, reminderCountList and reminderSoundList. They are loaded from
	 * preferences in initSectionData and overwritten by the dialog callbacks.
	 */
	private int selectReminderIndex = 0;
	private int selectReminderRepeatIndex = 0;
	private int selectReminderCountIndex = 0;
	private int selectReminderSoundIndex = 0;
	private ArrayList<String> reminderCountList;
	private ArrayList<String> reminderSoundList;
	/**
	 * Built once in onPostExecute, so each list starts checked at the index loaded just before it.
	 */
	private Dialog reminderDialog;
	private Dialog reminderRepeatDialog;
	private Dialog reminderCountDialog;
	private Dialog reminderSoundDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist by the time the base class
		// finishes its own creation.
		setContentView(R.layout.screen_settings_app_settings);
		super.onCreate(savedInstanceState);
		// The whole screen setup runs only while the application reports it has not been
		// terminated.
		if(!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.activity_title_settings_app_settings);
			res = getResources();
			FlurryAgent.logEvent(getString(R.string.flurry_reminder));
			FlurryAgent.logEvent(getString(R.string.flurry_day_time_background));
			new HPAsyncTask(this, true) {
				@Override
				protected Object doInBackground(Object... params) {
					// Section construction and layout are posted to the application handler rather
					// than run on this background thread. initSections is posted first, so the
					// sections exist when addAllSections places them.
					initSections();
					addAllSections();

					reminderList = new ArrayList<String>(
							Arrays.asList(res.getStringArray(R.array.day_time)));
					reminderCountList = new ArrayList<String>(
							Arrays.asList(res.getStringArray(R.array.settings_reminder_count)));
					reminderSoundList = NotificationSoundUtils.getAllTitles();

					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					// Runs after doInBackground has loaded the three lists. initSectionData
					// indexes into them with the stored positions.
					initSectionData();
					showOrHidePreferences();
					reminderDialog = initDialog(R.string.settings_day_time_check_time,
							selectReminderIndex, reminderList, reminderItemDialogCallback);
					reminderRepeatDialog = initDialog(R.string.settings_day_time_check_time,
							selectReminderRepeatIndex, reminderList, reminderRepeatItemDialogCallback);
					reminderCountDialog = initDialog(R.string.settings_day_time_check_time,
							selectReminderCountIndex, reminderCountList, reminderCountItemDialogCallback);
					reminderSoundDialog = initDialog(R.string.settings_day_time_check_sound,
							selectReminderSoundIndex, reminderSoundList, reminderSoundItemDialogCallback);
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	/**
	 * Builds the seven sections, each with a title, a shared summary string and a callback that
	 * fires when the section is tapped.
	 */
	private void initSections() {
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				morning = new MetadataParamSpinnerTextSection(
						SettingsAppSettingsActivity.this,
						res.getString(R.string.settings_day_time_morning),
						res.getString(R.string.settings_day_time_reminder_summary), morningCallback);
				afternoon = new MetadataParamSpinnerTextSection(
						SettingsAppSettingsActivity.this,
						res.getString(R.string.settings_day_time_afternoon),
						res.getString(R.string.settings_day_time_reminder_summary), afternoonCallback);
				evening = new MetadataParamSpinnerTextSection(
						SettingsAppSettingsActivity.this,
						res.getString(R.string.settings_day_time_evening),
						res.getString(R.string.settings_day_time_reminder_summary), eveningCallback);
				reminder = new MetadataParamSpinnerTextSection(
						SettingsAppSettingsActivity.this,
						res.getString(R.string.settings_day_time_reminder),
						res.getString(R.string.settings_day_time_reminder_summary), reminderCallback);
				reminderRepeat = new MetadataParamSpinnerTextSection(
						SettingsAppSettingsActivity.this,
						res.getString(R.string.settings_reminder_repeat),
						res.getString(R.string.settings_day_time_reminder_summary), reminderRepeatCallback);
				reminderCount = new MetadataParamSpinnerTextSection(
						SettingsAppSettingsActivity.this,
						res.getString(R.string.settings_reminder_count),
						res.getString(R.string.settings_day_time_reminder_summary), reminderCountCallback);
				reminderSound = new MetadataParamSpinnerTextSection(
						SettingsAppSettingsActivity.this,
						res.getString(R.string.settings_reminder_sound),
						res.getString(R.string.settings_day_time_reminder_summary), reminderSoundCallback);
			}
		});
	}

	/**
	 * Splits the sections into two containers. content1 holds the three times, and content2 holds
	 * reminder, count, repeat and sound. Each target layout is cleared first, so re-running this
	 * does not stack duplicate views.
	 */
	private void addAllSections() {
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
				sc.addSection(morning);
				sc.addSection(afternoon);
				sc.addSection(evening);
				content1.removeAllViews();
				content1.addView(sc.getFullLayout(true));

				// sc is reassigned here, so after this method it refers only to the second
				// container.
				sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
				sc.addSection(reminder);
				sc.addSection(reminderCount);
				sc.addSection(reminderRepeat);
				sc.addSection(reminderSound);
				content2.removeAllViews();
				content2.addView(sc.getFullLayout(true));
			}
		});
	}

	@Override
	public void initListeners() {
		// Tapping the checkbox has already toggled it, so this only persists the state and
		// reschedules notifications.
		reminderCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOrHidePreferences();
				HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
			}
		});
		reminderCHLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the surrounding row toggles the checkbox by hand before the same
				// persist-and-reschedule steps.
				reminderCheckBox.setChecked(!reminderCheckBox.isChecked());
				showOrHidePreferences();
				HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
			}
		});
		// The background switch only saves its state. It does not touch notifications.
		backCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePreference();
			}
		});
		backCHLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backCheckBox.setChecked(!backCheckBox.isChecked());
				savePreference();
			}
		});
	}

	@Override
	public void initComponents() {
		content1 = (LinearLayout) findViewById(R.id.content1);
		content2 = (LinearLayout) findViewById(R.id.content2);
		reminderCheckBox = (CheckBox) findViewById(R.id.reminder_check_box);
		reminderCHLayout = (LinearLayout) findViewById(R.id.reminder_ch_layout);
		backCheckBox = (CheckBox) findViewById(R.id.back_check_box);
		backCHLayout = (LinearLayout) findViewById(R.id.back_ch_layout);
	}

	/**
	 * Opens a picker only for the three known keys. Any other key leaves date null, and nothing is
	 * shown.
	 */
	private void showPicker(final int key) {
		Date date = null;
		switch (key) {
		case MORNING:
			date = morningTime;
			break;
		case AFTERNOON:
			date = afternoonTime;
			break;
		case EVENING:
			date = eveningTime;
			break;
		}
		if (date != null) {
			// The final true asks for a 24-hour picker. Its start hour and minute come from the
			// chosen Date field.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					// Each branch updates the Date in place, shows it in the locale's short time
					// format and stores it with format_time_type4. It then reinitialises only that
					// time's notification.
					switch (key) {
					case MORNING:
						setTime(morningTime, hourOfDay, minute);
						morning.updateData(DateFormat.getTimeInstance(DateFormat.SHORT)
								.format(morningTime.getTime()));
						HPController.savePreference(4,
								Constants.KEY_DAY_TIME_MORNING,
								DateUtil.formatDate(morningTime, R.string.format_time_type4));
						// Reads the stored string straight back to log what was saved for the
						// morning time.
						String morningTimeS = HPController.getPreferenceString(4,
								Constants.KEY_DAY_TIME_MORNING);
						Log.i("save medicament notify", morningTimeS);
						HPController.initMedicamentMorningNotification(SettingsAppSettingsActivity.this);
						break;
					case AFTERNOON:
						setTime(afternoonTime, hourOfDay, minute);
						afternoon.updateData(DateFormat.getTimeInstance(DateFormat.SHORT)
								.format(afternoonTime.getTime()));
						HPController.savePreference(4,
								Constants.KEY_DAY_TIME_AFTERNOON,
								DateUtil.formatDate(afternoonTime, R.string.format_time_type4));
						HPController.initMedicamentAfternoonNotification(SettingsAppSettingsActivity.this);
						break;
					case EVENING:
						setTime(eveningTime, hourOfDay, minute);
						evening.updateData(DateFormat.getTimeInstance(DateFormat.SHORT)
								.format(eveningTime.getTime()));
						HPController.savePreference(4,
								Constants.KEY_DAY_TIME_EVENING,
								DateUtil.formatDate(eveningTime, R.string.format_time_type4));
						HPController.initMedicamentEveningNotification(SettingsAppSettingsActivity.this);
						break;
					}
				}
			}, date.getHours(), date.getMinutes(), true).show();
		}
	}

	/**
	 * Changes only the hour and minute of the given Date and keeps its day part. For example, a
	 * Date of 08:30 given hour 9 and minute 15 becomes 09:15 on the same day.
	 */
	private void setTime(Date date, int hour, int minute) {
		date.setMinutes(minute);
		date.setHours(hour);
	}
	
	/**
	 * Both section groups follow the reminder checkbox. For example, when it is unchecked,
	 * content1 and content2 become GONE.
	 */
	private void showOrHidePreferences() {
		if(reminderCheckBox.isChecked()) {
			FlurryAgent.logEvent(getString(R.string.flurry_reminder_check_box));
		}
		content1.setVisibility(reminderCheckBox.isChecked() ? View.VISIBLE : View.GONE);
		content2.setVisibility(reminderCheckBox.isChecked() ? View.VISIBLE : View.GONE);
		// The stored flag is the inverse of the checkbox. Checked saves false and unchecked saves
		// true, and initSectionData negates it back on load.
		HPController.savePreference(4,
				Constants.KEY_DAY_TIME_NOTIFICATION, !reminderCheckBox.isChecked());
	}

	/**
	 * Loads every stored value into the fields and sections. It needs the lists from
	 * doInBackground and the sections from initSections to exist, and each stored index must fall
	 * within its list.
	 */
	private void initSectionData() {
		String morningTimeS = HPController.getPreferenceString(4,
				Constants.KEY_DAY_TIME_MORNING);
		String afternoonTimeS = HPController.getPreferenceString(4,
				Constants.KEY_DAY_TIME_AFTERNOON);
		String eveningTimeS = HPController.getPreferenceString(4,
				Constants.KEY_DAY_TIME_EVENING);
		selectReminderIndex = HPController.getPreferenceInt(4,
				Constants.KEY_DAY_TIME_REMINDER);
		selectReminderRepeatIndex = HPController.getPreferenceInt(4,
				Constants.KEY_DAY_TIME_REMINDER_REPEAT);
		selectReminderCountIndex = HPController.getPreferenceInt(4,
				Constants.KEY_DAY_TIME_REMINDER_COUNT);
        selectReminderSoundIndex = HPController.getPreferenceInt(4,
                Constants.KEY_DAY_TIME_REMINDER_SOUND);
        // The negation undoes the inverted storage. A stored false means the reminder checkbox
        // starts checked.
        boolean isChecked = !HPController.getPreferenceBoolean(4,
				Constants.KEY_DAY_TIME_NOTIFICATION);
		// A missing time string leaves the field at its default and the section text unchanged.
		if(morningTimeS != null) {
			morningTime = DateUtil.getDate(morningTimeS, R.string.format_time_type4);
			morning.updateData(DateFormat.getTimeInstance(DateFormat.SHORT).format(morningTime));
		}
		if(afternoonTimeS != null) {
			afternoonTime = DateUtil.getDate(afternoonTimeS, R.string.format_time_type4);
			afternoon.updateData(DateFormat.getTimeInstance(DateFormat.SHORT).format(afternoonTime));
		}
		if(eveningTimeS != null) {
			eveningTime = DateUtil.getDate(eveningTimeS, R.string.format_time_type4);
			evening.updateData(DateFormat.getTimeInstance(DateFormat.SHORT).format(eveningTime));
		}
		reminder.updateData(reminderList.get(selectReminderIndex));
		reminderRepeat.updateData(reminderList.get(selectReminderRepeatIndex));
		reminderCount.updateData(reminderCountList.get(selectReminderCountIndex));
		reminderSound.updateData(reminderSoundList.get(selectReminderSoundIndex));
		// The last section of each container hides its delimiter, so no separator is drawn under
		// the final row.
		evening.setDelimiterVisible(false);
		reminderSound.setDelimiterVisible(false);
		reminderCheckBox.setChecked(isChecked);
		// The background switch is read with a default of true, so it starts checked when nothing
		// has been saved yet.
		backCheckBox.setChecked(HPController.getPreferenceBoolean(0, 
				Constants.KEY_SETTINGS_BACKGROUNDS, true));
		// Only content1 is set here. content2 is shown or hidden by the showOrHidePreferences call
		// that follows in onPostExecute.
		content1.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		// Repeat is offered only when the count is not at position 0. For example, a stored count
		// index 0 hides the repeat row.
		reminderRepeat.setVisibility(selectReminderCountIndex != 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds a cancellable single-choice list dialog over data with selectIndex checked. A tap
	 * runs callback with the tapped position, which the callbacks cast back to Integer, and then
	 * dismisses the dialog.
	 */
	private Dialog initDialog(int dialogTitleId, int selectIndex,
			final List<String> data, final SCallback callback) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_list_single_choice);
		dialog.setCancelable(true);
		dialog.setTitle(dialogTitleId);

		LinearLayout cancelButton = (LinearLayout) dialog
				.findViewById(R.id.cancel_button);
		ListView list = (ListView) dialog.findViewById(R.id.list);
		cancelButton.setVisibility(View.VISIBLE);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, data);
		list.setAdapter(adapter);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(selectIndex, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (callback != null) {
					callback.run(position);
				}
				dialog.dismiss();
			}
		});
		// The cancel button cancels rather than dismisses, and no callback runs, so the stored
		// choice stays as it was.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * The background choice is stored with first argument 0, unlike the day-time keys. The runtime
	 * model is then flagged so that medicaments and measurements are marked for refresh.
	 */
	private void savePreference() {
		if(!backCheckBox.isChecked()) {
			FlurryAgent.logEvent(getString(R.string.flurry_day_time_check_box));
		}
		HPController.savePreference(0, Constants.KEY_SETTINGS_BACKGROUNDS,
				backCheckBox.isChecked());
		HPRuntimeModel.getInstance().setRefreshMedicaments(true);
		HPRuntimeModel.getInstance().setRefreshMeasurements(true);
	}

	/**
	 * Each section callback ignores the value it receives and only opens its picker or dialog.
	 */
	private SCallback morningCallback = new SCallback() {
		@Override
		public void run(Object value) {
			showPicker(MORNING);
		}
	};
	private SCallback afternoonCallback = new SCallback() {
		@Override
		public void run(Object value) {
			showPicker(AFTERNOON);
		}
	};
	private SCallback eveningCallback = new SCallback() {
		@Override
		public void run(Object value) {
			showPicker(EVENING);
		}
	};
	/**
	 * These callbacks rely on onPostExecute having already built the dialogs.
	 */
	private SCallback reminderCallback = new SCallback() {
		@Override
		public void run(Object value) {
			reminderDialog.show();
		}
	};
	private SCallback reminderRepeatCallback = new SCallback() {
		@Override
		public void run(Object value) {
			reminderRepeatDialog.show();
		}
	};
	private SCallback reminderCountCallback = new SCallback() {
		@Override
		public void run(Object value) {
			reminderCountDialog.show();
		}
	};
	private SCallback reminderSoundCallback = new SCallback() {
		@Override
		public void run(Object value) {
			reminderSoundDialog.show();
		}
	};

	/**
	 * Each item callback saves the tapped position under its own key and shows the matching list
	 * text in its section.
	 */
	private SCallback reminderItemDialogCallback = new SCallback() {
		@Override
		public void run(Object value) {
			selectReminderIndex = (Integer) value;
			HPController.savePreference(4,
					Constants.KEY_DAY_TIME_REMINDER, selectReminderIndex);
			reminder.updateData(reminderList.get(selectReminderIndex));
			HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
		}
	};

	private SCallback reminderSoundItemDialogCallback = new SCallback() {
		@Override
		public void run(Object value) {
			selectReminderSoundIndex = (Integer) value;
			HPController.savePreference(4,
					Constants.KEY_DAY_TIME_REMINDER_SOUND, selectReminderSoundIndex);
			reminderSound.updateData(reminderSoundList.get(selectReminderSoundIndex));
			// Picking a sound plays it as a preview. It does not reschedule notifications.
			playSound(selectReminderSoundIndex);
		}
	};

    /**
     * Repeat shares reminderList with the reminder choice, so both index into the same day_time
     * array.
     */
    private SCallback reminderRepeatItemDialogCallback = new SCallback() {
        @Override
        public void run(Object value) {
            selectReminderRepeatIndex = (Integer) value;
            HPController.savePreference(4,
                    Constants.KEY_DAY_TIME_REMINDER_REPEAT, selectReminderRepeatIndex);
            reminderRepeat.updateData(reminderList.get(selectReminderRepeatIndex));
            HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
		}
	};

	private SCallback reminderCountItemDialogCallback = new SCallback() {
		@Override
		public void run(Object value) {
			selectReminderCountIndex = (Integer) value;
			HPController.savePreference(4,
					Constants.KEY_DAY_TIME_REMINDER_COUNT, selectReminderCountIndex);
			reminderCount.updateData(reminderCountList.get(selectReminderCountIndex));
			HPController.initMedicamentNotifications(SettingsAppSettingsActivity.this);
			// Keeps the repeat row in step with the count. For example, choosing position 0 hides
			// it, and any other position shows it.
			reminderRepeat.setVisibility(selectReminderCountIndex == 0 ? View.GONE : View.VISIBLE);
		}
	};

	/**
	 * Plays the chosen sound on a new thread. It builds an android.resource URI from this
	 * package's name and the sound id for the index, then starts a MediaPlayer created from that
	 * URI.
	 */
	private void playSound(final int selectReminderSoundIndex) {
		new Thread() {
			public void run() {
				Uri myUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
						HPApplication.getContext().getPackageName() + File.separator +
						NotificationSoundUtils.getSoundId(selectReminderSoundIndex));

				MediaPlayer mPlayer = MediaPlayer.create(SettingsAppSettingsActivity.this, myUri);
				mPlayer.start();
			}
		}.start();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}

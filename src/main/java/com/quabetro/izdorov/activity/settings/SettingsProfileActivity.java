/*
 * Shows and edits the signed-in user's profile. The user is loaded once from UserEDao, and its
 * values are copied into position, date, weight, height and email fields. Sections are built from
 * those fields and placed into two containers. Building and placing are both posted to the
 * application handler from a background task, in that order. Gender, activity and birthday pickers
 * update only these fields and the visible section text. Saving, which is offered only in online
 * mode, copies the fields back into the user and queues an update job that closes the screen.
 */
package com.quabetro.izdorov.activity.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.MetadataTitleSection;
import com.quabetro.izdorov.component.section.ProfileParameterSection;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.GenderType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.SportActivityType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.user.PostUpdateUserProfileDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.EmailValidatorFilter;

import java.sql.SQLException;
import java.util.Date;

public class SettingsProfileActivity extends BaseMenuActivity {
/**
 * content1 and content2 from the layout; the first gets the name and password sections, the second
 * the profile values.
 */
private LinearLayout container1, container2;
private ProfileParameterSection emailS;
private MetadataParamSpinnerTextSection genderS;
private MetadataParamSpinnerTextSection birthdayS;
private MetadataParamSpinnerTextSection sportsActivityS;
private MetadataTitleSection userNameS;
private MetadataTitleSection passwordS;
private ProfileParameterSection weightS;
private ProfileParameterSection heightS;
/**
 * initSections passes the current values of these fields to the sections, so a callback that is
 * still null at that moment stays null in its section.
 */
private SCallback genderCallback, saveCallback, sportsActivityCallback, birthdayCallback; 
private SectionContainer sc;
/**
 * Selector for createDialog; it decides which list, title, position field and section a pick goes
 * to.
 */
private static final int GENDER = 1, SPORTS_ACTIVITY = 2;
private String[] genderList, sportActivityList;
/**
 * Zero-based indexes into genderList and sportActivityList; -1 means nothing is chosen and is
 * shown as the not-specified text.
 */
private int genderPosition = -1, sportActivityPosition = -1;
/**
 * Birthday loaded from the user or chosen in the picker; null means no birthday and is shown with
 * the no-age text.
 */
private Date selectDate;
private UserE user;
private Resources res;
private String email = "";
/**
 * Weight and height stay 0.0 when the user has none, so their sections then show "0.0".
 */
private double weight;
private double height;


/**
 * Attached only to the password section; it opens the password settings screen on top of this one.
 */
private SCallback changePassword = new SCallback() {
	
	@Override
	public void run(Object value) {
		Intent pass = new Intent(SettingsProfileActivity.this, SettingsPasswordActivity.class);
		startActivity(pass);
		
	}
};

@Override
protected void onCreate(Bundle savedInstanceState) {
	// content1 and content2, looked up in initComponents, can only be found once this layout is
	// set.
	setContentView(R.layout.screen_settings_profile);
	super.onCreate(savedInstanceState);
	// When the application reports it has been terminated, no title, data or sections are set up.
	if(!HPApplication.getInstance().isHasBeenTerminated()) {
		initTitle(R.string.activity_title_settings_profile);
		initData();
		// doInBackground only posts two runnables to the application handler. They run in posting
		// order, so initSections' runnable creates every section before addAllSections' runnable
		// adds them.
		new HPAsyncTask(this, true) {		
			@Override
			protected Object doInBackground(Object... params) {
				initSections();
				addAllSections();
				return null;
			}
		}.execute();
	}
}

/**
 * Reads the label arrays and the user row. A SQLException is printed and leaves user null, which
 * keeps both positions at -1 and the other fields at their defaults.
 */
private void initData() {
	res = getResources();
	genderList = res.getStringArray(R.array.gender);
	sportActivityList = res.getStringArray(R.array.sport_activity);
	try {
		user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
	} catch (SQLException _e) {				
		_e.printStackTrace();
	}
	if(user != null)
		initPositions();
	else {
		genderPosition = -1;
		sportActivityPosition = -1;
	}
}

/**
 * Converts stored values to list indexes. Gender values are shifted down by one (value 2 gives
 * index 1), while the activity value is used as the index unchanged. Gender is reset to -1 when
 * null; activity, birthday, weight, height and email keep their earlier values when null.
 */
private void initPositions() {
	if(user.getGender() != null)
		genderPosition =  user.getGender().getValue() - 1;
	else
		genderPosition = -1;
	if(user.getSportActivity() != null)
		sportActivityPosition =  user.getSportActivity().getValue().intValue();
	if(user.getBirthdate() != null)
		selectDate = user.getBirthdate();
	if(user.getWeight() != null)
		weight = user.getWeight();
	if(user.getHeight() != null)
		height = user.getHeight();
	if(user.getEmail() != null)
		email = user.getEmail();
}

/**
 * Must run after initSections' runnable, because it adds the section fields. Each container is
 * cleared before its new layout is added, so a repeat call replaces the views instead of stacking
 * them.
 */
private void addAllSections() {
	HPApplication.getInstance().getHandler().post(new Runnable() {		
		@Override
		public void run() {
			sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
			sc.addSection(userNameS);
			sc.addSection(passwordS);
			container1.removeAllViews();
			container1.addView(sc.getFullLayout(true));
			
			sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getApplicationContext());
			sc.addSection(emailS);
			sc.addSection(genderS);
			sc.addSection(birthdayS);
			sc.addSection(heightS);
			sc.addSection(weightS);
			sc.addSection(sportsActivityS);						
			container2.removeAllViews();
			container2.addView(sc.getFullLayout(true));
						
		}
	});
}

/**
 * Creates every section from the fields set in initData and uses fallback texts for unset values;
 * for example, genderPosition -1 shows not_specified instead of indexing genderList.
 */
private void initSections() {
	HPApplication.getInstance().getHandler().post(new Runnable() {		
		@Override
		public void run() {
			// user is null here when initData's query failed or found no user; the name is then empty.
			String _userName = user != null ? user.getUsername() : null;
			// Names of two characters or fewer are not decoded and show as empty.
			if(_userName != null && _userName.length() > 2) {
				_userName = HPController.decode(_userName);
			} else
				_userName = "";
			userNameS = new MetadataTitleSection(SettingsProfileActivity.this, _userName, res.getString(R.string.settings_profile_username), null);
			// Only the password section gets a click callback; the username section just displays
			// the name.
			passwordS = new MetadataTitleSection(SettingsProfileActivity.this, res.getString(R.string.settings_profile_password), null, changePassword);
			genderS = new MetadataParamSpinnerTextSection(SettingsProfileActivity.this, res.getString(R.string.user_profile_gender), genderPosition == -1 ? res.getString(R.string.not_specified) : genderList[genderPosition], genderCallback);
			birthdayS = new MetadataParamSpinnerTextSection(SettingsProfileActivity.this, res.getString(R.string.user_profile_birthday), selectDate != null ? DateUtil.formatDate(selectDate, R.string.format_date) : res.getString(R.string.user_profile_no_age), birthdayCallback);
			sportsActivityS = new MetadataParamSpinnerTextSection(SettingsProfileActivity.this, res.getString(R.string.user_profile_activity_level), sportActivityPosition == -1 ? res.getString(R.string.not_specified) : sportActivityList[sportActivityPosition], sportsActivityCallback);
			// The unit text is appended to the label, and the value is the double as text, so 72.5
			// shows "72.5".
			weightS = new ProfileParameterSection(SettingsProfileActivity.this, res.getString(R.string.user_profile_weight) + res.getString(R.string.user_profile_weight_unit), null, String.valueOf(weight));
			heightS = new ProfileParameterSection(SettingsProfileActivity.this, res.getString(R.string.user_profile_height) + res.getString(R.string.user_profile_height_unit), null, String.valueOf(height));
			emailS = new ProfileParameterSection(SettingsProfileActivity.this, res.getString(R.string.settings_profile_email), email, null);
	
			passwordS.setDelimiterVisible(false);
			passwordS.setArrowVisible(true);
			sportsActivityS.setDelimiterVisible(false);
			weightS.setCursorInvisible(false);
			heightS.setCursorInvisible(false);
		}
	});
}

/**
 * Creates the picker callbacks used by the sections and the save callback used by
 * saveOrUpdateButtonAction.
 */
@Override
public void initListeners() {
	genderCallback = new SCallback() {			
		@Override
		public void run(Object value) {			
			createDialog(GENDER);
		}
	};	
	birthdayCallback = new SCallback() {			
		@Override
		public void run(Object value) {
			// The picker opens on the saved birthday or, if there is none, on today.
			Date date;
			if(selectDate == null)
				date = new Date();
			else
				date = selectDate;
			final DatePickerDialog datePicker = new DatePickerDialog(SettingsProfileActivity.this, 
				    new DatePickerDialog.OnDateSetListener() {
					    public void onDateSet(DatePicker pdatePicker,
					            int pyear, int pmonthOfYear, int pdayOfMonth) {
					    	// DatePicker months run 0 to 11 while DateUtil takes 1 to 12, so one
					    	// is added here and subtracted when opening: March is 2 in the picker
					    	// and 3 in DateUtil. The date is only stored and shown here; the user
					    	// object changes on save.
					    	selectDate = DateUtil.initDate(pyear, pmonthOfYear + 1, pdayOfMonth);
					    	birthdayS.updateData(DateUtil.formatDate(selectDate, R.string.format_date));
					    }
					}, DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1, DateUtil.getDayFromDate(date));
				// init sets the picker to the same date and adds a change listener that moves any
				// future date back to today, so the birthday cannot be later than the current day.
				datePicker.getDatePicker().init(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) - 1, DateUtil.getDayFromDate(date), new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Date _endDate = DateUtil.initDate(year, monthOfYear + 1, dayOfMonth);
						if(_endDate.after(new Date())) {
							Date _endDate1 = new Date();
					    	datePicker.getDatePicker().updateDate(DateUtil.getYearFromDate(_endDate1), DateUtil.getMonthFromDate(_endDate1) - 1, DateUtil.getDayFromDate(_endDate1));
						}
					}
				});
				datePicker.show();
		}
	};	
	sportsActivityCallback = new SCallback() {			
		@Override
		public void run(Object value) {				
			createDialog(SPORTS_ACTIVITY);
		}
	};
	saveCallback = new SCallback() {			
		@Override
		public void run(Object value) {
			// An empty email is accepted. A non-empty one must pass EmailValidatorFilter, or an
			// error dialog is shown and nothing is saved.
			String emailStr = emailS.getValue();
			if(emailStr == null || emailStr.length() <= 0 || EmailValidatorFilter.filter(emailStr)) {
				// With no loaded user, saving does nothing.
				if(user != null) {
					String weight = weightS.getValue();
					String height = heightS.getValue();
					user.setEmail(emailS.getValue());
					user.setGender(genderPosition != -1 ? GenderType.getGenderType(genderPosition) : null);
					// An unchosen activity is saved as the type for 0, while an unchosen gender is
					// saved as null.
					user.setSportActivity(sportActivityPosition != -1 ? SportActivityType.getSportActivityType(sportActivityPosition) : SportActivityType.getSportActivityType(0));
					user.setBirthdate(selectDate);
					// Height and weight are replaced only when their fields are non-empty; text
					// that is not a number makes Double.parseDouble throw NumberFormatException.
					if(height != null && height.length() > 0)
						user.setHeight(Double.parseDouble(heightS.getValue()));
					if(weight != null && weight.length() > 0)
						user.setWeight(Double.parseDouble(weightS.getValue()));
					// The update is queued with low priority; the callback given to the job hides
					// the keyboard and closes the screen.
					SyncManager.getInstance().addJob(new PostUpdateUserProfileDataJob(user, new SCallback() {		
						@Override
						public void run(Object value) {	
							HPController.hiddenKeyboard(SettingsProfileActivity.this);
							finish();						
						}
					}), Priority.LOW);	
				}
			} else {
				DialogUtils.createErrorDialog(SettingsProfileActivity.this, R.string.dialog_er_email_validation);
			}
		}
	};
}

@Override
public void initComponents() {
	container1 	= (LinearLayout) findViewById(R.id.content1);
	container2 	= (LinearLayout) findViewById(R.id.content2);
}

@Override
public void onBackPressed() {
	// Closes the screen without calling the base back handling.
	finish();
}

/**
 * Builds a single-choice list dialog for GENDER or SPORTS_ACTIVITY. The same constant is captured
 * by the click listener, so a pick goes back to the matching position field and section. Any other
 * constant leaves the title empty and the adapter null.
 */
private void createDialog(final int constant) {		
	final Dialog dialog = new Dialog(this);
	String title = "";
	dialog.setContentView(R.layout.dialog_list_single_choice);
	ListView list = (ListView) dialog.findViewById(R.id.list);
	LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);
	cancelButton.setVisibility(View.VISIBLE);
	ArrayAdapter<String> adapter = null;
	switch (constant) {
		case GENDER:
			title = res.getString(R.string.user_profile_gender);
			adapter =  new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, genderList);
			break;
		case SPORTS_ACTIVITY:
			title = res.getString(R.string.user_profile_activity_level);
			adapter =  new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, sportActivityList);
			break;
	}
	dialog.setTitle(title);
	list.setAdapter(adapter);
	// Pre-checks the current choice; -1 leaves every row unchecked.
	switch (constant) {
		case GENDER:
			if(genderPosition != -1)
				list.setItemChecked(genderPosition, true);
			break;
		case SPORTS_ACTIVITY:
			if(sportActivityPosition != -1)
				list.setItemChecked(sportActivityPosition, true);
			break;
	}
	
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stores the zero-based row index (the second row gives 1) and shows that row's text;
			// the value reaches the user only on save.
			switch (constant) {
				case GENDER:
					genderPosition = position;
					genderS.updateData(genderList[position]);
					break;
				case SPORTS_ACTIVITY:
					sportActivityPosition = position;
					sportsActivityS.updateData(sportActivityList[position]);
					break;
			}
			// Either a pick or the cancel button closes the dialog.
			dialog.cancel();
		}
	});
	cancelButton.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {				
			dialog.cancel();
		}
	});
	dialog.show();
}

@Override
public int getMenuId() {
	return 1600;
}

@Override
public void saveOrUpdateButtonAction() {
	// Offline, profile edits are refused with an error dialog instead of saving.
	if(HPModel.getInstance().getIsOnlineMode())
		saveCallback.run(null);
	else 
		DialogUtils.createErrorDialog(this, R.string.dialog_er_ofline_edit_profile);
}

}

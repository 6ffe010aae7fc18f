/*
 * Shows and edits the signed-in user's profile: gender, birthday, height, weight and activity
 * level. On creation it loads the user record by the model's user id. It turns the stored values
 * into list positions, a date and two numbers, builds one section per field from them and shows
 * the sections in a list container. Gender and activity are picked in a single-choice dialog and
 * the birthday in a date picker; each choice updates both the field and the section text. Save
 * copies the fields back onto the user and queues an update job that then opens the main screen,
 * while skip opens it without saving.
 */
package com.quabetro.izdorov.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.component.section.ProfileParameterSection;
import com.quabetro.izdorov.controller.ScreenManager;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.GenderType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.SportActivityType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.sync.job.post.user.PostUpdateUserProfileDataJob;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.Date;

public class ProfileActivity extends BaseMenuActivity {

	private LinearLayout container;
	private SectionContainer sc;
	private MetadataParamSpinnerTextSection genderS;
	private MetadataParamSpinnerTextSection sportsActivityS;
	private MetadataParamSpinnerTextSection birthdayS;
	private ProfileParameterSection heightS;
	private ProfileParameterSection weightS;
	private SCallback genderCallback;
	private SCallback sportsActivityCallback;
	private SCallback birthdayCallback;
	private SCallback saveCallback;
	private Button skip;
	private Button save;
	
	/**
	 * Index into genderList, or -1 when no gender is set; sportActivityPosition follows the same
	 * -1 rule. Both are set from the stored user and from dialog clicks, and are read when
	 * building sections and when saving.
	 */
	private int genderPosition = -1;
	private int sportActivityPosition = -1;
	/**
	 * Birthday loaded or picked. Null means no birthday: the section shows the no-age text and the
	 * picker opens on today.
	 */
	private Date selectDate;
	/**
	 * Stays 0.0 when there is no user or no stored value, so the field then shows "0.0".
	 */
	private double weight;
	private double height;
	
	private String[] genderList;
	private String[] sportActivityList;
	
	/**
	 * Selectors passed to createDialog to choose the list, title and checked position that the
	 * dialog uses.
	 */
	private static final int GENDER = 1;
	private static final int SPORTS_ACTIVITY = 2;
	private Resources res;
	
	private UserE user;
	
	@SuppressWarnings("unused")
	private String email = "";
	
	/**
	 * Set by the first click on save or skip, after which clicks on either button are ignored.
	 * This means one screen instance queues the save job or opens the next screen at most once
	 * through these buttons.
	 */
	private boolean isSaveOrSkipBtnPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.profile_screen_layout);
		super.onCreate(savedInstanceState);
		
		// Setup is skipped when the application reports it has been terminated, which leaves the
		// content empty.
		if (!(HPApplication.getInstance().isHasBeenTerminated())) {
			setTitle(R.string.user_settings);
			initData();
			initSections();
			addAllSections();
		}
	}

	private void initData() {
		res = this.getResources();
		genderList = res.getStringArray(R.array.gender);
		sportActivityList = res.getStringArray(R.array.sport_activity);
		try {
			// A lookup failure is only logged. The user then stays null, both positions stay -1,
			// and save does nothing.
			user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (user != null) {
			initPositions();
		} else {
			genderPosition = -1;
			sportActivityPosition = -1;
		}
	}

	private void initPositions() {
		if (user.getGender() != null) {
			// Stored gender values start at 1 while list indexes start at 0, so a value of 2
			// selects genderList[1].
			genderPosition = user.getGender().getValue() - 1;
		}
		if (user.getSportActivity() != null) {
			// The activity value is used as the index unchanged, so a value of 0 selects the first
			// entry.
			sportActivityPosition = user.getSportActivity().getValue().intValue();
		}
		if (user.getBirthdate() != null) {
			selectDate = user.getBirthdate();
		}
		if (user.getWeight() != null) {
			weight = user.getWeight();
		}
		if (user.getHeight() != null) {
			height = user.getHeight();
		}
	}

	private void  addAllSections() {
		sc = new SectionContainer(SContainerView.NONE, SContainerType.List, this.getApplicationContext());
		sc.addSection(genderS);
		sc.addSection(birthdayS);
		sc.addSection(heightS);
		sc.addSection(weightS);
		sc.addSection(sportsActivityS);
		// Clearing first keeps a repeated call from stacking a second copy of the list in the
		// container.
		container.removeAllViews(); 
		container.addView(sc.getFullLayout(true));
	}

	/**
	 * Init sections
	 */
	private void initSections() {
		// Each section reads its callback field when it is constructed, so initListeners must have
		// assigned those fields before this runs.
		genderS = new MetadataParamSpinnerTextSection(this, 
						res.getString(R.string.user_profile_gender), 
						(genderPosition == -1) ? res.getString(R.string.not_specified) : genderList[genderPosition], 
						genderCallback);
		birthdayS = new MetadataParamSpinnerTextSection(this, 
						res.getString(R.string.user_profile_birthday), 
						(selectDate != null) ? DateUtil.formatDate(selectDate, R.string.format_date) : 
							res.getString(R.string.user_profile_no_age), 
						birthdayCallback);
		sportsActivityS = new MetadataParamSpinnerTextSection(this, 
						res.getString(R.string.user_profile_activity_level), 
						(sportActivityPosition == -1) ? res.getString(R.string.not_specified) : 
											sportActivityList[sportActivityPosition],
						sportsActivityCallback);
		// Weight and height are edited as free text seeded from the loaded numbers. Each label
		// joins the name string with the unit string.
		weightS = new ProfileParameterSection(this, 
						res.getString(R.string.user_profile_weight) + 
						res.getString(R.string.user_profile_weight_unit), null, String.valueOf(weight));
		heightS = new ProfileParameterSection(this, 
						res.getString(R.string.user_profile_height) + 
						res.getString(R.string.user_profile_height_unit), null, String.valueOf(height));
		
		// The activity section is added last, so its delimiter is hidden.
		sportsActivityS.setDelimiterVisible(false);
		weightS.setCursorInvisible(false);
		heightS.setCursorInvisible(false);
	}
	
	@Override
	public void initListeners() {
		genderCallback = new SCallback() {
			
			@Override
			public void run(Object value) {
				//Create dialog and set title
				createDialog(GENDER);
			}
		};
		birthdayCallback = new SCallback() {
			
			@Override
			public void run(Object value) {
				Date date;
				// With no birthday yet, the picker opens on today's date.
				if (selectDate == null) {
					date = new Date();
				} else {
					date = selectDate;
				}
				final DatePickerDialog datePicker =
						new DatePickerDialog(ProfileActivity.this, 
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(android.widget.DatePicker view, 
											int year, int monthOfYear, int dayOfMonth) {
										
										// DatePicker months run from 0 to 11 while DateUtil uses 1
										// to 12, which explains the +1 here and the -1 in the
										// start arguments. For example, picking March gives
										// monthOfYear 2, which is stored as month 3.
										selectDate = DateUtil.initDate(year, (monthOfYear + 1), dayOfMonth);
										birthdayS.updateData(DateUtil.formatDate(selectDate, R.string.format_date));
									} 
			   		}, 
						DateUtil.getYearFromDate(date), 
						DateUtil.getMonthFromDate(date) - 1, 
						DateUtil.getDayFromDate(date));
			   	// init repeats the start date so that it can attach a change listener that keeps
			   	// the picker from moving past today.
			   	datePicker.getDatePicker().init(
						DateUtil.getYearFromDate(date),
						DateUtil.getMonthFromDate(date) - 1,
						DateUtil.getDayFromDate(date),
						new DatePicker.OnDateChangedListener() {
							
							@Override
							public void onDateChanged(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
								Date _endDate = DateUtil.initDate(year, (monthOfYear + 1), dayOfMonth);
								// Any date after now is pulled back to today, so a future birthday
								// cannot be chosen.
								if (_endDate.after(new Date())) {
									Date _endDate2 = new Date();
									datePicker.getDatePicker().updateDate(
											DateUtil.getYearFromDate(_endDate2),
											DateUtil.getMonthFromDate(_endDate2) - 1,
											DateUtil.getDayFromDate(_endDate2));
								}
							}
						});
			   	datePicker.show();
			}
		};
		sportsActivityCallback = new SCallback() {
			
			@Override
			public void run(Object value) {
				//Create dialog and set title
				createDialog(SPORTS_ACTIVITY);
			}
		};
		saveCallback = new SCallback() {
			
			@Override
			public void run(Object value) {
				// Nothing is saved when no user was loaded.
				if (user != null) {
					String weight = weightS.getValue();
					String height = heightS.getValue();
					// The list index is passed to getGenderType as it stands, and -1 becomes null.
					user.setGender((genderPosition != -1) ? GenderType.getGenderType(genderPosition) : null);
					// When no activity was chosen, type 0 is stored rather than null.
					user.setSportActivity((sportActivityPosition != -1) ?
							SportActivityType.getSportActivityType(sportActivityPosition) : 
								SportActivityType.getSportActivityType(0));
					user.setBirthdate(selectDate);
					// Blank height or weight text keeps the stored value. Text that is not a
					// number makes Double.parseDouble throw NumberFormatException.
					if (height != null && height.length() > 0) {
						user.setHeight(Double.parseDouble(heightS.getValue()));
					}
					if (weight != null && weight.length() > 0) {
						user.setWeight(Double.parseDouble(weightS.getValue()));
					}
					// The update is queued at low priority. The main screen opens only from the
					// job's callback, not right after queuing.
					SyncManager.getInstance().addJob(
							new PostUpdateUserProfileDataJob(user, 
									new SCallback() {
										
										@Override
										public void run(Object value) {
											//next screen
											ScreenManager.getInstance().forward(ProfileActivity.this,
													MainActivity.class);
										}
									}), Priority.LOW);
				}
			}
		};
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isSaveOrSkipBtnPressed) {
					isSaveOrSkipBtnPressed = true;
					saveCallback.run(null);
				}
			}
		});
		
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isSaveOrSkipBtnPressed) {
					isSaveOrSkipBtnPressed = true;
					//next screen
					ScreenManager.getInstance().forward(ProfileActivity.this,
							MainActivity.class);
				}
			}
		});
	}

	@Override
	public void initComponents() {
		container = (LinearLayout) findViewById(R.id.content);
		skip = (Button) findViewById(R.id.skip);
		save = (Button) findViewById(R.id.save);
	}
	
	/**
	 * Back opens the main screen the way skip does, rather than finishing this screen.
	 */
	@Override
	public void onBackPressed() {
		//next screen
		ScreenManager.getInstance().forward(this,
				MainActivity.class);
	}
	
	/**
	 * Create dialog by received constant
	 * @param constant
	 */
	private void createDialog(final int constant) {
		final Dialog dialog = new Dialog(this);
		String title = "";
		dialog.setContentView(R.layout.dialog_list_single_choice);
		final ListView list = (ListView) dialog.findViewById(R.id.list);
		final LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);
		cancelButton.setVisibility(View.VISIBLE);
		ArrayAdapter<String> adapter = null;
		
		// For any other constant the title stays empty and the adapter stays null.
		switch (constant) {
		case GENDER:
			title = res.getString(R.string.user_profile_gender);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,
					genderList);
			break;
		case SPORTS_ACTIVITY:
			title = res.getString(R.string.user_profile_activity_level);
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_single_choice,
					sportActivityList);
			break;

		default:
			break;
		}
		dialog.setTitle(title);
		list.setAdapter(adapter);
		// The current choice, if any, is pre-checked so the dialog opens on it.
		switch (constant) {
		case GENDER:
			if (genderPosition != -1) {
				list.setItemChecked(genderPosition, true);
			}
			break;
		case SPORTS_ACTIVITY:
			if (sportActivityPosition != -1) {
				list.setItemChecked(sportActivityPosition, true);
			}
			break;

		default:
			break;
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				// A click stores the index, refreshes the section text and closes the dialog. The
				// change reaches the user record only when save runs.
				switch (constant) {
				case GENDER:
					genderPosition = position;
					genderS.updateData(genderList[position]);
					break;
				case SPORTS_ACTIVITY:
					sportActivityPosition = position;
					sportsActivityS.updateData(sportActivityList[position]);
					break;
				default:
					break;
				}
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

}

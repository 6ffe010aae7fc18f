/*
 * Creates a meal record from a typed name and an optional time picked in a 24-hour
 * TimePickerDialog and stored as short formatted text. On OK it looks up the current user, sets
 * the template id from MealEDao's maximum for the model's current date and saves the meal. The
 * meal is left in HPRuntimeModel for the caller and the screen closes with RESULT_OK.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.nutritions.MealEDao;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Calendar;

public class NutritionAddMealActivity extends BaseActivity {

	private EditText mealName;
	private EditText time;
	
	private LinearLayout timeLayout;
	
	private Button buttonCancel;
	private Button buttonOk;
	
	/**
	 * Holds the picked time. It starts at the moment the activity is created, and only the hour
	 * and minute are changed later.
	 */
	private Calendar dateTime = Calendar.getInstance();
	
	
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.screen_add_meal);
		
		super.onCreate(savedInstanceState);
		
		// Setup is skipped when the application reports it has been terminated.
		if(!HPApplication.getInstance().isHasBeenTerminated()) {
			initTitle(R.string.add_meal);
			initData();
		}
	}
	
	/**
	 * Fills in a meal name kept in HPRuntimeModel from an earlier step.
	 */
	private void initData(){
		if(HPRuntimeModel.getInstance().getMealName()!=null)
			mealName.setText(HPRuntimeModel.getInstance().getMealName());
	}

	@Override
	public void initListeners() {
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				setResult(RESULT_CANCELED);
				NutritionAddMealActivity.this.finish();
			}
		});
		
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty name does nothing and the screen stays open. The text is not trimmed,
				// so spaces alone count as a name.
				if (mealName.getText() != null && mealName.getText().length() > 0) {
					try {
						UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
						MealE meal = new MealE();
						meal.setName(mealName.getText().toString());

						// Without a matching user the meal is saved with no owner id.
						if(user != null)
							meal.setOwnerId(user.getUid());
						
						// The details field holds the time as shown, e.g. "14:05" or "2:05 PM"
						// depending on locale; with no time picked it is left unset.
						if(time.getText() != null && time.getText().length()>0)
							meal.setDetails(time.getText().toString());

						// The template id is MealEDao's largest template id for the model's
						// current date.
						meal.setTemplateId(MealEDao.getMaxTemplateIdForDate(HPModel.getInstance().getCurrentDate()));
						
						if(meal.getId() == null)
							MealEDao.add(meal);
						
						HPRuntimeModel.getInstance().setSelectMeal(meal);
 
						setResult(RESULT_OK);
						NutritionAddMealActivity.this.finish();
					} catch (SQLException e) {
						e.printStackTrace();
					}					
				}				
			}
		});
		
		timeLayout.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// The picker opens at dateTime's hour and minute; the last argument selects
				// 24-hour mode.
				new TimePickerDialog(NutritionAddMealActivity.this, new TimePickerDialog.OnTimeSetListener() {			
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Get current time, updated by user                
			            dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			            dateTime.set(Calendar.MINUTE, minute);			            
			            time.setText(DateFormat.getTimeInstance(DateFormat.SHORT)
			            		.format(dateTime.getTime()));									
					}
				},
				dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE), 
				true).show();				
			}
		});
	}

	@Override
	public void initComponents() {
		mealName = (EditText) findViewById(R.id.meal_name);
		time = (EditText) findViewById(R.id.time);
		
		buttonCancel = (Button)findViewById(R.id.button_cancel);
		buttonOk = (Button)findViewById(R.id.button_ok);
		
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}	
}

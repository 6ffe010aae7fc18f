/*
 * Builds an amount-entry row for a meal task. It inflates a layout, fills a label and a numeric
 * field from the meal task or a given food unit, and hooks listeners that normalise input and show
 * or hide the cursor. initDefaultLayout finds the views first, then initData and initListeneres
 * use them. The typed value is read back through getAmountValue, while getData hands out only the
 * module uid.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.entity.programs.nutritions.FoodUnitE;
import com.quabetro.izdorov.model.entity.programs.nutritions.MealTaskE;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.utils.InputDataFilter;

public class NutritionParammSection extends Section{

	private EditText inputField;
	private TextView amount;
	private MealTaskE mealTask;
	private long moduleUid;
	private FoodUnitE unit;

	public NutritionParammSection(Activity context, long moduleUid, MealTaskE mealTask, FoodUnitE unit) {
		super(context);
		this.mealTask = mealTask;
		this.moduleUid = moduleUid;
		this.unit = unit;
		initSection(null, null, null);
	}

	@Override
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_nutrition_paramm);
		amount = (TextView) findViewById(R.id.amount);
		inputField = (EditText) findViewById(R.id.input_field);
		
		// The field is locked only when the task's reflection type is Expert and the model reports
		// an expert; a null task leaves it editable.
		if(mealTask != null && mealTask.getReflectionType() == ReflectionType.Expert && HPModel.getInstance().isHaveExpert()){
			inputField.setEnabled(false);
		}
		
		inputField.setCursorVisible(false);
		initData();
		initListeneres();
	}

	private void initListeneres(){
		inputField.setFilters(new InputFilter[]{new InputDataFilter(4, 2)});
		inputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count) {
				String newValue = s.toString();
				// Typing a leading dot such as ".5" rewrites the text to "0.5" and moves the
				// cursor to the end. The rewritten text no longer starts with a dot, so the nested
				// onTextChanged call changes nothing more.
				if(newValue != null && newValue.startsWith(".")){
					newValue = "0"+newValue;
					inputField.setText(newValue);
					inputField.setSelection(inputField.getText().length());
				}
			}
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged (Editable s) {}
		});
		inputField.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch (View v, MotionEvent event) {
				inputField.setCursorVisible(true);
				// Returning false lets the field handle the touch normally, so focus and the
				// keyboard still work.
				return false;
			}
		});
		inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					inputField.setCursorVisible(false);
				}
				return false;
			}
			
		});
		
	}
	private void initData(){
		amount.setText(HPApplication.getInstance().getResources().getString(R.string.amount));
		if(mealTask != null){
			if(mealTask.getAmount() != null){
				inputField.setText(correctValue(mealTask.getAmount().toString()));
			}
			if(mealTask.getFood() != null && mealTask.getFood().getUnit() != null){
				FoodUnitE unit = mealTask.getFood().getUnit(); 
				amount.setText(HPApplication.getInstance().getResources().getString(R.string.amount)+ " ("+ unit.getUnitValue() + " )");
			}
		}
		// This runs after the meal task branch, so a unit passed to the constructor replaces any
		// unit label taken from the task's food.
		if(unit != null){
			amount.setText(HPApplication.getInstance().getResources().getString(R.string.amount)+ " ("+ unit.getUnitValue() + " )");
		}
	}
	
	/**
	 * Trims a trailing ".0" or "." from the stored amount text, so "12.0" and "12." both show as
	 * "12".
	 */
	private String correctValue(String value) {
		if (value.endsWith(".0")) {
			value = value.replace(".0", "");
		}else if(value.endsWith(".")){
			value = value.replace(".", "");
		}
		return value;
	}

	@Override
	public void setData(Object data) {
	}

	@Override
	public Object getData() {
		// Hands out the module uid given to the constructor, not the entered amount.
		return moduleUid;
	}

	public Double getAmountValue(){
		// Returns null for an empty field; otherwise parses the text, so "0.5" gives 0.5.
		return (inputField.getText() != null && inputField.getText().length() > 0)?Double.parseDouble(inputField.getText().toString()):null;
	}

}

/*
 * Shows one numeric parameter of an action as an editable row with a title, unit, input field, an
 * optional chart icon and a "recommended" line. The input is filled from the stored client value,
 * or given the expert value as a hint. Edits are reported through changeText. A touch reveals the
 * recommended expert value and passes moduleUid to refreshSection. The chart icon writes a
 * three-month graph setup into HPRuntimeModel and opens ActionGraphActivity. parameter and value
 * are assigned before initSection, and the input field is configured only after it.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.action.ActionGraphActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionValueE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class ActionCommonParamSection extends Section{
	private TextView title;
    private ImageView image;
	private TextView unit;
	private EditText inputField;
    private LinearLayout imageLayout;
	private LinearLayout titleLayout;
	private LinearLayout recomExpParamValueLayout;
	private TextView recomExpParamValue;
	/**
	 * Returned by getId and passed to refreshSection when the field is touched.
	 */
	private int moduleUid = 0;
	private ActionCategoryParameterE parameter;
    private UserActionValueE value;
    private Activity context;

    /**
     * Either callback may be null; every call site checks before running it.
     */
    private SCallback changeText;
    private SCallback refreshSection;

	public ActionCommonParamSection(int moduleUid, ActionCategoryParameterE parameter, UserActionValueE value, Activity act, SCallback refreshSection, SCallback longClickAction, SCallback dataUpdated, SCallback changeText){
		super(act);
        this.context = act;
        this.moduleUid=moduleUid;
        this.value = value;
	    this.parameter = parameter;
		initTiles();
        this.changeText=changeText;
        this.refreshSection = refreshSection;
		initSection(null, longClickAction, dataUpdated);
		// The field text is set before the TextWatcher is attached in initListners, so pre-filling
		// the stored value does not fire changeText.
		initInputField();
        initListners();
	}

    private void initInputField() {
        // A client value wins and becomes the text. An expert value is used only as a hint when
        // there is no client value, so it is never returned by getDataValue.
        if(value != null ){
            if(value.getClientValue() != null){
                inputField.setText(correctValue(value.getClientValue().toString()));
            }
            else if(value.getExpertValue() != null){
                inputField.setHint(correctValue(value.getExpertValue().toString()));
            }
        }
        // The cursor stays hidden until the field is touched or until Done hides it again.
        inputField.setCursorVisible(false);
        // With an expert assigned and a current model date later than now, the field is read-only.
        if(HPModel.getInstance().isHaveExpert() && HPModel.getInstance().getCurrentDate().after(new Date())){
            inputField.setEnabled(false);
        }
    }

    /**
     * Trims number strings for display: "5.0" becomes "5" and "12." becomes "12"; "5.25" is left
     * as it is.
     */
    private String correctValue(String value){
        if(value.endsWith(".0"))
            value = value.replace(".0","");
        else if(value.endsWith("."))
            value = value.replace(".","");

        return value;
    }
	
	/**
	 * Binds all row views and then fills them through updateData.
	 */
	protected void initDefaultLayout() {
		inflateXml(R.layout.section_action_common_param);
		recomExpParamValueLayout = (LinearLayout)findViewById(R.id.recom_exp_param_value_layout);
        imageLayout = (LinearLayout)findViewById(R.id.image_layout);
        titleLayout = (LinearLayout)findViewById(R.id.title_layout);
        recomExpParamValue = (TextView)findViewById(R.id.recom_exp_param_value);
        title = (TextView)findViewById(R.id.title);
        unit = (TextView)findViewById(R.id.unit);
        image = (ImageView)findViewById(R.id.image);
        inputField = (EditText)findViewById(R.id.input_field);
        updateData();
	}

    private void initListners() {
        inputField.setFilters(new InputFilter[] {new InputDataFilter(4,2)});
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                if(changeText!=null){
                    // oldValue is the stored client value, or else the expert value, as produced
                    // by String.valueOf. A stored 5.0 gives "5.0", so typing "5" counts as a
                    // change. With no stored value it is a single space, so any typed text
                    // differs.
                    String oldValue;
                    String newValue=s.toString();
                    if (value != null) {
                        if (value.getClientValue() != null)
                            oldValue = String.valueOf(value.getClientValue());
                        else
                            oldValue = String.valueOf(value.getExpertValue());
                    }
                    else oldValue=" ";
                    if(newValue==null){
                        newValue = "";
                    }
                    else if(newValue.startsWith(".")){
                        newValue = "0" + newValue;
                        inputField.setText(newValue);
                        // Puts the cursor back at the end after the rewrite.
                        inputField.setSelection(inputField.getText().length());
                        return;
                    }
                    if(changeText!=null){
                        // When a positive expert value exists, changeText receives it on every
                        // edit, even if the text is unchanged. Otherwise changeText receives null,
                        // and only when the text differs from oldValue.
                        if(value!=null && value.getExpertValue() != null && value.getExpertValue() > 0) {
                            changeText.run(value.getExpertValue());
                        }
                        else{
                            if(!oldValue.equals(newValue))
                                changeText.run(null);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the EditText's own handling, so focusing and
                // the keyboard still work after the recommended line is shown and refreshSection
                // is told.
                inputField.setCursorVisible(true);
                if(value != null && value.getExpertValue() != null) {
                    showRecomExpValue(value.getExpertValue());
                }
                if(refreshSection != null) {
                    refreshSection.run(moduleUid);
                }
                return false;
            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Done only hides the cursor; returning false lets the default handling of the
                // action run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputField.setCursorVisible(false);
                }
                return false;
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    HPRuntimeModel runtime = HPRuntimeModel.getInstance();
                    // The graph window is three months up to the model's current date; a current
                    // date of 15 May gives a start of 15 Feb.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(HPModel.getInstance().getCurrentDate());
                    cal.add(Calendar.MONTH, -3);
                    runtime.setGraphStartDate(cal.getTime());
                    runtime.setGraphEndDate(HPModel.getInstance().getCurrentDate());
                    runtime.setGraphPeriod(GraphPeriod.MONTH3);
                    runtime.setGraphPreviousPeriod(GraphPeriod.MONTH3);
                    runtime.setGraphModuleType(GraphModuleType.ACTIONS);
                    runtime.setGraphParam(parameter);
                    runtime.setGraphUnit(parameter.getUnit());
                    runtime.setGraphTitle(parameter.getName());
                   if(value != null) {
                        // The user action is refreshed from the DAO before its action is read. If
                        // that throws SQLException, the trace is printed and the graph activity is
                        // not started.
                        UserActionEDao.refresh(value.getUserAction());
                        ActionE action = value.getUserAction().getAction();
                       runtime.setGraphAction(action);
                   }else runtime.setGraphAction(null);

                    Intent intent = new Intent(context, ActionGraphActivity.class);
                    // Started for a result with request code 1203 on the hosting activity.
                    context.startActivityForResult(intent, 1203);
                }catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTiles() {

    }



	@Override
	public Object getData() {
		// Returns the stored value object, not the typed text; getDataValue gives the text.
		return value;
	}
	
	public String getDataValue() {
		return inputField.getText().toString();
	}

	@Override
	public void setData(Object data) {
		
	}

	public void updateData() {
        // Editing is also blocked for a future model date whenever a period type is set, with or
        // without an expert.
        if(HPModel.getInstance().getCurrentDate().after(new Date()) && HPRuntimeModel.getInstance().getPeriodType() != null){
            inputField.setEnabled(false);
        }
        // The chart icon is only ever made visible here, never hidden, so its hidden state must
        // come from the layout.
        if(parameter.getIsChartRequired()){
            imageLayout.setVisibility(View.VISIBLE);
        }
		title.setText(parameter.getName());
        // Without a unit the unit view is removed from the row rather than left blank.
        if(parameter.getUnit() != null) {
            unit.setText(parameter.getUnit());
        }else unit.setVisibility(View.GONE);
	}

	@Override
	public int getId() {
		return moduleUid;
	}

    public ImageView getImage() {
        return image;
    }

    public void setImage(ImageView image) {
        this.image = image;
    }

    /**
     * Swaps the title row for the "recommended" line with the given number appended.
     * refreshSection swaps them back, and isShowRecomExpValue reports which one is showing.
     */
    public void showRecomExpValue(double val){
        recomExpParamValueLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.GONE);
        recomExpParamValue.setText(HPApplication.getInstance().getResources().getString(R.string.recommended) + " " + String.valueOf(val));
    }

    public void refreshSection(){
        recomExpParamValueLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);
    }

    public boolean isShowRecomExpValue(){
        return recomExpParamValueLayout.getVisibility() == View.VISIBLE;
    }
}

/*
 * Renders one editable self-measurement parameter row: a formatted title with unit, a numeric
 * input field, a chart shortcut, and up and down arrows for reordering. The constructor stores the
 * parameter, its localised data and the callbacks, then calls initSection; initDefaultLayout binds
 * the views, builds the title and wires the listeners. Typing marks the shared runtime model as
 * being in edit mode, and pressing Done clears that flag and runs the save callback. The arrows
 * report the parameter's sort index, or its section index in category mode. setChangeMode uses the
 * first and last flags set beforehand to decide which arrows appear.
 */
package com.quabetro.izdorov.component.section;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.self.SelfGraphActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.utils.InputDataFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SMParametrSection extends Section {

    private LinearLayout            imageLayout;
    private LinearLayout            bottomShadow;
    private LinearLayout            delimiter;
    private LinearLayout            verticalDelimeter;

    private LinearLayout            backgroundLayout;
    private TextView                title;
    private TextView                unit;
    private EditText                inputField;

    private ImageView               arrowDown;
    private ImageView               arrowUp;

    /**
     * Holds the last value given through setValue; onTextChanged compares typed text against it to
     * decide whether an edit happened.
     */
    private String                  value;
    /**
     * Snapshot of the input text taken by initOldValue and written back by setOldValue.
     */
    private String                  oldValue  = "";
    private Activity                context;
    private SMUserParameterE        smUserParameter;
    private SMParameterLocE         smParameterLoc;
    private boolean                 isLast    = false;
    private boolean                 isFirst;
    private boolean                 isVisibleChart = true;
    /**
     * When true, the arrows move the whole category and use the category first/last flags instead
     * of the parameter ones.
     */
    private boolean                 isCategory = false;
    private boolean                 isFirstCategory = false;
    private boolean                 isLastCategory = false;

    private SCallback               clickAction;
    private SCallback               saveAction;
    private SCallback               arrowDownAction;
    private SCallback               arrowUpAction;

    private SCallback               groupArrowDownAction;
    private SCallback               groupArrowUpAction;

    public SMParametrSection(Activity context, SMUserParameterE smUserParameter,
            SMParameterLocE smParameterLoc, SCallback saveDataAction, SCallback clickAction,
            SCallback arrowUpAction, SCallback arrowDownAction, SCallback groupArrowUpAction,
            SCallback groupArrowDownAction) {
        super(context);

        this.context = context;
        this.smUserParameter = smUserParameter;
        this.smParameterLoc = smParameterLoc;
        this.saveAction = saveDataAction;
        this.clickAction = clickAction;
        this.arrowDownAction = arrowDownAction;
        this.arrowUpAction = arrowUpAction;
        this.groupArrowDownAction = groupArrowDownAction;
        this.groupArrowUpAction = groupArrowUpAction;

        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_sm_parametr);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);

        delimiter = (LinearLayout) findViewById(R.id.delimiter);
        verticalDelimeter = (LinearLayout) findViewById(R.id.vertical_delimeter);
        bottomShadow = (LinearLayout) findViewById(R.id.bottom_shadow);
        backgroundLayout = (LinearLayout) findViewById(R.id.background);
        title = (TextView) findViewById(R.id.title);
        unit = (TextView) findViewById(R.id.unit);
        inputField = (EditText) findViewById(R.id.input_field);
        arrowDown = (ImageView) findViewById(R.id.arrow_down);
        arrowUp = (ImageView) findViewById(R.id.arrow_up);

        initTiles();
        initListeners();
    }

    private void initListeners() {
        imageLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (smUserParameter == null) {
                    Log.i("SM", "SMUserParameterE is null");
                }

                final HPRuntimeModel runtimeModel = HPRuntimeModel.getInstance();

                // Builds a one-month window ending at the model's current date. For example, 15
                // March gives a start of 15 February, and Calendar clamps 31 March to the last day
                // of February.
                final Calendar startDate = Calendar.getInstance();
                startDate.setTime(HPModel.getInstance().getCurrentDate());
                startDate.add(Calendar.MONTH, -1);

                // The graph settings are stored on the shared runtime model before
                // SelfGraphActivity is started with request code 1204.
                runtimeModel.setGraphStartDate(startDate.getTime());
                runtimeModel.setGraphEndDate(HPModel.getInstance().getCurrentDate());
                runtimeModel.setGraphPeriod(GraphPeriod.MONTH1);
                runtimeModel.setGraphPreviousPeriod(GraphPeriod.MONTH1);
                runtimeModel.setGraphModuleType(GraphModuleType.SELF_MEASUREMENT);
                List<SMUserParameterE> smParameters = new ArrayList<SMUserParameterE>();
                smParameters.add(smUserParameter);
                // smParameterLoc must be non-null here, because its unit and name are read
                // directly.
                runtimeModel.setGraphUnit(smParameterLoc.getUnit());
                runtimeModel.setGraphSMParameters(smParameters);
                runtimeModel.setGraphTitle(smParameterLoc.getName());

                Intent intent = new Intent(context, SelfGraphActivity.class);
                context.startActivityForResult(intent, 1204);
            }
        });

        imageLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The value HPController.onViewClick returns decides whether the touch is
                // consumed. If it returns true, the view's own click handling is skipped, and with
                // it the click listener above.
                return HPController.onViewClick(v, event);
            }
        });

        backgroundLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickAction != null) {
                    // Reports the user parameter id so the owner can tell which row was tapped.
                    clickAction.run(smUserParameter.getUserParameterId());
                }
            }
        });

        inputField.setFilters(new InputFilter[] { new InputDataFilter(4, 2) });

        inputField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String newValue = s.toString();
                // This local starts empty and takes the section's value only when one was set. So
                // any non-empty text typed into a never-filled field counts as an edit.
                String oldValue = "";

                if (SMParametrSection.this.value != null) {
                    oldValue = SMParametrSection.this.value;
                }
                if (newValue == null) {
                    newValue = "";
                } else if (newValue.startsWith(".")) {
                    newValue = "0" + newValue;
                    inputField.setText(newValue);
                    inputField.setSelection(inputField.getText().length());
                }

                // Any change from the stored value other than letter case marks the runtime model
                // as editing. The flag is cleared only when Done is pressed.
                if (!oldValue.equalsIgnoreCase(newValue)) {
                    HPRuntimeModel.getInstance().setSelfIsEditMode(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                updateText();
            }

            public void afterTextChanged(Editable s) {
                updateText();
            }

            private void updateText() {
            }
        });

        inputField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Showing the cursor on touch undoes the hiding done when Done is pressed.
                // Returning false lets the field handle the touch normally.
                setCursorVisible(true);
                return false;
            }
        });

        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inputField.setCursorVisible(false);
                    HPRuntimeModel.getInstance().setSelfIsEditMode(false);
                    // Done passes null to the save callback, and returning false keeps the
                    // keyboard's default handling of the action.
                    if (saveAction != null) {
                        saveAction.run(null);
                    }
                }
                return false;
            }
        });

        arrowDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In category mode the section index goes to the group callback; otherwise the
                // sort index goes to the per-parameter callback.
                if (isCategory) {
                    if (groupArrowDownAction != null) {
                        groupArrowDownAction.run(smUserParameter.getSectionIndex());
                    }
                } else {
                    if (arrowDownAction != null) {
                        arrowDownAction.run(smUserParameter.getSortIndex());
                    }
                }

            }
        });

        arrowUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isCategory) {
                    if (groupArrowUpAction != null) {
                        groupArrowUpAction.run(smUserParameter.getSectionIndex());
                    }
                } else {

                    if (arrowUpAction != null) {
                        arrowUpAction.run(smUserParameter.getSortIndex());
                    }
                }

            }
        });

    }

    private void initTiles() {
        String titleWithUnit = "";
        // The title stays empty when the parameter has no parent parameter. Otherwise the name is
        // bolded with its first letter upper-cased, and the unit follows in parentheses in the
        // dark gray colour. For example, name "pulse" and unit "bpm" give a bold "Pulse " followed
        // by "(bpm)".
        if (smUserParameter.getParameter() != null) {

            // Both checks require a non-empty name, so substring(0, 1) always has a character to
            // take.
            if (smParameterLoc.getName() != null && smParameterLoc.getName().length() > 0) {
                String title = smParameterLoc.getName();

                titleWithUnit = titleWithUnit + "<b>"
                        + title.substring(0, 1).toUpperCase() + title.substring(1) + " </b>";
            }

            if (smParameterLoc.getUnit() != null && smParameterLoc.getUnit().length() > 0) {
                titleWithUnit = titleWithUnit
                        + "<font color=\""
                        + HPApplication.getInstance().getResources().getColor(R.color.dark_gray)
                        + "\">" + "("+smParameterLoc.getUnit()+")" + "</font>";
            }

        }

        title.setText(Html.fromHtml(titleWithUnit));
    }

    @Override
    public SMUserParameterE getData() {
        return smUserParameter;
    }

    @Override
    public void setData(Object data) {
        // Replaces the parameter without refreshing the title or input. The listeners still read
        // this field when clicked.
        smUserParameter = (SMUserParameterE) data;
    }

    public Long getUserParametrId() {
        return smUserParameter.getUserParameterId();
    }

    public void setValue(String value) {

        // A trailing ".0" is dropped before display, so "72.0" shows as "72". The displayed text
        // then becomes the snapshot for setOldValue.
        if (value.endsWith(".0")) {
            this.value = value.replace(".0", "");
        } else {
            this.value = value;
        }

        inputField.setText(this.value);
        initOldValue();
    }

    public void setOldValue() {
        // Restores the snapshot into the input, dropping a trailing ".0" the same way setValue
        // does.
        if (oldValue != null) {
            if (oldValue.endsWith(".0")) {
                this.oldValue = this.oldValue.replace(".0", "");
            }

            inputField.setText(this.oldValue);
        }
    }

    public void initOldValue() {
        if (inputField.getText() != null) {
            // Concatenating with "" turns the Editable into a String snapshot.
            oldValue = "" + inputField.getText();
        }
    }

    public void enableChartImage(boolean isEnable) {
        isVisibleChart = isEnable;
        // The flag is remembered so that setEditMode does not bring back a chart image disabled
        // here.
        imageLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
    }

    public String getValue() {
        return inputField.getText().toString();
    }

    public boolean isLast() {
        return isLast;
    }

    /**
     * Unlike setIsLast, this also hides the delimiter and shows the bottom shadow only for the
     * last row.
     */
    public void setLast(boolean isLast) {
        this.isLast = isLast;
        delimiter.setVisibility(View.GONE);
        setVisibleBottomShadow(isLast);
    }

    public void setCursorVisible(boolean isVisible) {
        inputField.setCursorVisible(isVisible);
    }

    public void setVisibleBottomShadow(boolean isVisible) {
        bottomShadow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setBackground(int res) {
        backgroundLayout.setBackgroundResource(res);
    }

    public void setEditMode(boolean isEdit, boolean isChangeMode) {

        // Edit mode hides the input, its divider and the chart shortcut. Outside edit mode the
        // chart returns only if enableChartImage allowed it. Arrow visibility is then recalculated
        // from the change-mode flag.
        inputField.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        verticalDelimeter.setVisibility(isEdit ? View.GONE : View.VISIBLE);

        if (isEdit || !isVisibleChart) {
            imageLayout.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);

        }

        setChangeMode(isChangeMode);
    }

    /**
     * Only stores the flag, which takes effect at the next setChangeMode or setEditMode call.
     */
    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setChangeMode(boolean isChangeMode) {
        if (isChangeMode) {
            // Take a first parameter that is not in the first category: in parameter mode its up
            // arrow is hidden, and in category mode it is shown. Outside change mode neither arrow
            // appears.
            arrowUp.setVisibility((isFirst && !isCategory)||(isFirstCategory&&isCategory)  ? View.GONE : View.VISIBLE);
            arrowDown.setVisibility((isLast && !isCategory)||(isLastCategory&&isCategory) ? View.GONE : View.VISIBLE);
        } else {
            arrowUp.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
        }
    }

    /**
     * isCategory is read by setChangeMode and by the arrow clicks. Setting it does not refresh the
     * arrows until setChangeMode runs again.
     */
    public void setIsCategory(boolean isCategory){
        this.isCategory = isCategory;
    }
    
    public void setIsLastCategory(boolean isLastCategory){
        this.isLastCategory = isLastCategory;
    }
    
    public void setIsFirstCategory(boolean isFirstCategory){
        this.isFirstCategory = isFirstCategory;
    }
}

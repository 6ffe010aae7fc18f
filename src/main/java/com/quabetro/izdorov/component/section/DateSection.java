/*
 * Shows one selectable date row with a radio button. A null date shows the "all dates" label
 * instead. Whether the button starts checked depends on the date selected in HPRuntimeModel for
 * this section's module. Tapping either the row or the button checks it and passes the date to the
 * click callback.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;

import java.util.Date;

public class DateSection extends Section {
    private LinearLayout section;
    private LinearLayout delimiter;
    private TextView date;
    private RadioButton radioButton;

    private Date value;
    private Long moduleId;
    /**
     * This private field is assigned in the constructor, and both click listeners read it through
     * DateSection.this.
     */
    private SCallback clickAction;

    public DateSection(Context context, Long moduleId, Date value, SCallback clickAction, SCallback longClickAction, SCallback dataUpdated) {
        super(context);
        this.value = value;
        this.clickAction = clickAction;
        this.moduleId = moduleId;
        initSection(clickAction, longClickAction, dataUpdated);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_ot_date);
        section = (LinearLayout) findViewById(R.id.section);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);
        date = (TextView) findViewById(R.id.date);
        radioButton = (RadioButton) findViewById(R.id.radio_button);

        initTitles();
        initListeners();
    }

    private void initTitles() {
        if (value != null)
            date.setText(DateFormat.getLongDateFormat(HPApplication.getContext()).format(value));
        else
            date.setText(HPApplication.getInstance().getResources().getString(R.string.all_dates));
        // Lab tests: checked only when a selected lab date exists and equals value. Both branches
        // call value.toString(), so value must not be null for this module.
        if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
            if (HPRuntimeModel.getInstance().getSelectLabAnalysisDate() != null && value.equals(HPRuntimeModel.getInstance().getSelectLabAnalysisDate())) {
                radioButton.setChecked(true);
                Log.i(getClass().getSimpleName(), value.toString() + " checked");
            } else {
                radioButton.setChecked(false);
                Log.i(getClass().getSimpleName(), value.toString() + " not checked");

            }
        } else if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
            // Other tests: checked when both dates are non-null and equal, or when both are null,
            // so the "all dates" row matches having no selection.
            if ((HPRuntimeModel.getInstance().getSelectOtherTestDate() != null && value != null && value.equals(HPRuntimeModel.getInstance().getSelectOtherTestDate()))
                    || (HPRuntimeModel.getInstance().getSelectOtherTestDate() == null && value == null))
                radioButton.setChecked(true);
            else
                radioButton.setChecked(false);
        }
    }

    public void updateRadioButton() {
    }

    private void initListeners() {
        radioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(DateSection.this.getClass().getSimpleName(), "Clicked!!!");
                // With no callback, a tap neither checks the button nor notifies anyone. Otherwise
                // the button is checked before the callback runs.
                if (DateSection.this.clickAction != null) {
                    setChecked();
                    DateSection.this.clickAction.run(value);
                }
            }
        });
        section.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(DateSection.this.getClass().getSimpleName(), "Clicked!!!");
                if (DateSection.this.clickAction != null) {
                    setChecked();
                    DateSection.this.clickAction.run(value);
                }
            }
        });
    }

    @Override
    public Object getData() {
        return value;
    }

    @Override
    public void setData(Object data) {

    }

    /**
     * Only ever sets the button to checked; nothing in this class unchecks it after a tap.
     */
    public void setChecked() {
        radioButton.setChecked(true);
    }

    public void setDelimiterVisible(boolean isVisible) {
        delimiter.setVisibility(View.GONE);
    }
}

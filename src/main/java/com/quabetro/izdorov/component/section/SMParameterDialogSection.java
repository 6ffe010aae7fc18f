/*
 * Renders one selectable row of a parameter-picking dialog, backed by either a self-measurement
 * parameter or a weather parameter held in an SMParameters wrapper. initDefaultLayout binds the
 * views, initData fills the title, check state and colour swatch, and initListeners wires the
 * checkbox and the row. For self-measurement parameters, clicks go to the checkedItem callback
 * with moduleId instead of being settled locally, while weather rows toggle their own checkbox.
 * moduleId also picks the swatch colour and is returned by getSectionID, so the owner can match
 * callback values to sections.
 */
package com.quabetro.izdorov.component.section;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameters;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;

import java.sql.SQLException;

public class SMParameterDialogSection extends Section {

    private LinearLayout layout_2;
    private LinearLayout colourLayout;
    private TextView     title;

    private CheckBox     checkBox;

    /**
     * Used both as the callback argument and as the index into Constants.graphColors.
     */
    private int          moduleId   = 0;

    private SMParameters parameter;
    private SCallback    checkedItem;

    public SMParameterDialogSection(int moduleId, Context context, SMParameters parameter,
            SCallback checkedItem) {
        super(context);
        this.parameter = parameter;
        this.moduleId = moduleId;
        this.checkedItem = checkedItem;
        initSection(null, null, null);
    }

    @Override
    protected void initDefaultLayout() {
        inflateXml(R.layout.section_self_m_param_list_dialog_item);

        layout_2 = (LinearLayout) findViewById(R.id.layout);
        colourLayout = (LinearLayout) findViewById(R.id.colour_layout);
        title = (TextView) findViewById(R.id.title);
        checkBox = (CheckBox) findViewById(R.id.check_box);

        initData();
        initListeners();
    }

    private void initListeners() {
        checkBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (parameter.getSmParameter() != null) {
                    // A CheckBox has already flipped its state by the time the click listener
                    // runs. Flipping it back leaves it unchanged and lets the callback decide the
                    // final state. For weather rows the click's own toggle stands.
                    checkBox.setChecked(!checkBox.isChecked());
                    checkedItem.run(moduleId);
                }

            }
        });

        layout_2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A row click does nothing while the section is disabled, because setEnabled also
                // disables the checkbox.
                if (checkBox.isEnabled()) {
                    if (parameter.getSmParameter() != null) {
                        checkedItem.run(moduleId);
                    } else {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            }
        });
    }

    private void initData() {
        if (parameter.getSmParameter() != null) {
            SMUserParameterE smUserParameter = parameter.getSmParameter();
            try {
                // The title is looked up for the current locale. If the lookup returns null or
                // throws SQLException, the title keeps whatever text the layout already shows.
                SMParameterLocE smParameterLoc = SMParameterLocEDao.getParameterByParentAndLocale(
                        smUserParameter.getParameter(), HPModel.getInstance().getLocaleType());
                if (smParameterLoc != null) {
                    title.setText(smParameterLoc.getName());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            checkBox.setChecked(parameter.getIsChecked());
            // The swatch colour comes from the graph palette at position moduleId; for example,
            // moduleId 2 takes the third colour.
            colourLayout.setBackgroundColor(Constants.graphColors.get(moduleId));

        } else {
            WeatherParameterE weatherParameter = parameter.getWeatherParameter();
            if (weatherParameter.getName() != null) {
                title.setText(weatherParameter.getName());
            }

            checkBox.setChecked(parameter.getIsChecked());
            // The stored colour gets "#" prepended before parsing, and Color.parseColor throws
            // IllegalArgumentException when the result is not a valid colour string.
            colourLayout.setBackgroundColor(Color.parseColor("#" + weatherParameter.getColor()));
        }

    }

    @Override
    public SMParameters getData() {
        return parameter;
    }

    @Override
    public void setData(Object data) {
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        this.checkBox.setChecked(isChecked);
    }

    public int getSectionID() {
        return moduleId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabled rows get the selector background. Disabled rows get a plain white fill and an
        // unclickable checkbox.
        if (enabled) {
            layout_2.setBackgroundDrawable(HPApplication.getInstance().getResources()
                    .getDrawable(R.drawable.default_section_selector));
        } else {
            layout_2.setBackgroundColor(HPApplication.getInstance().getResources()
                    .getColor(R.color.white));
        }

        checkBox.setEnabled(enabled);
    }

}

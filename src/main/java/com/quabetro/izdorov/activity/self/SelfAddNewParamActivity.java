/*
 * Screen that creates a user-owned, non-calculable self-measurement parameter with a name, an
 * optional unit and an optional category. initData loads the current locale's localized categories
 * into a sorted map keyed by lowercase name and adds a default-group key mapped to null.
 * createDialog shows those keys as a single-choice list, and picking one sets selectCategoryLoc.
 * The add-group row opens SelfAddNewGroupActivity, whose new category comes back through
 * HPRuntimeModel in onActivityResult. saveOrUpdateButtonAction builds one localized entry per
 * language, stores the parameter, and publishes the current-locale entry before returning
 * RESULT_OK.
 */
package com.quabetro.izdorov.activity.self;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMParameterEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMCategoryLocEDao;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SelfAddNewParamActivity extends BaseMenuActivity {

    /**
     * Lets onActivityResult recognise the return from SelfAddNewGroupActivity.
     */
    private static final int R_CODE_ADD_NEW_CATEGORY = 1001;

    /**
     * The TreeMap keeps keys sorted, so the dialog's list order matches the keySet iteration that
     * is used to find categoryIndex; the default-group key maps to null.
     */
    private Map<String, SMCategoryLocE> locCategories = new TreeMap<>();
    private EditText nameEdt;
    private EditText unitEdt;
    private LinearLayout delimiter;
    private TextView groupTitle;
    private TextView groupSubTitle;
    private LinearLayout addGroup;
    private LinearLayout spinnerSection;
    private ArrayAdapter<String> adapter;
    /**
     * The position of categoryName in key order, used to pre-check the dialog row; it keeps its
     * last value when no key matches.
     */
    private int categoryIndex = -1;
    /**
     * The key currently shown in groupTitle; initData sets it to the default-group label.
     */
    private String categoryName = "";
    /**
     * Null means the default group, so the parameter is saved with no category.
     */
    private SMCategoryLocE selectCategoryLoc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_self_add_new_param);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            setTitle(R.string.add_parameter);
            initData();
        }
    }

    private void initData() {
        try {
            List<SMCategoryLocE> locCategoryList = (ArrayList<SMCategoryLocE>)
                    SMCategoryLocEDao.getAllItems(HPModel.getInstance().getLocaleType());

            if (locCategoryList != null && locCategoryList.size() > 0) {
                for (SMCategoryLocE categoryLoc : locCategoryList) {
                    if (categoryLoc.getName() != null) {
                        // Lowercase keys make names that differ only in case collapse to one
                        // entry, with the last one loaded winning.
                        locCategories.put(categoryLoc.getName().toLowerCase(), categoryLoc);
                    }
                }
            }
        } catch (SQLException e) {
            // On failure, the map ends up holding only the default-group key.
            e.printStackTrace();
        }
        categoryName = getResources().getString(R.string.self_def_group);
        // Mapping the default label to null means choosing it in the dialog clears
        // selectCategoryLoc.
        locCategories.put(categoryName, null);

        // Pre-fills the name when another screen has left one in the runtime model.
        if (HPRuntimeModel.getInstance().getSelfParameterName() != null) {
            nameEdt.setText(HPRuntimeModel.getInstance().getSelfParameterName());
        }

        groupTitle.setText(R.string.self_def_group);
        groupSubTitle.setText(R.string.self_param_group);
    }

    @Override
    public void initListeners() {
        spinnerSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog();
            }
        });
        spinnerSection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Its return value tells Android whether this touch is consumed.
                return HPController.onViewClick(spinnerSection, event);
            }
        });

        addGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newGroupIntent = new Intent(SelfAddNewParamActivity.this, SelfAddNewGroupActivity.class);
                // The result is handled in onActivityResult under R_CODE_ADD_NEW_CATEGORY.
                startActivityForResult(newGroupIntent, R_CODE_ADD_NEW_CATEGORY);
            }
        });

        nameEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Puts the cursor after any text, such as a pre-filled name, when the field
                    // gains focus.
                    nameEdt.setSelection(nameEdt.getText().length());
                }
            }
        });
    }

    @Override
    public void initComponents() {
        nameEdt = (EditText) findViewById(R.id.name);
        unitEdt = (EditText) findViewById(R.id.unit);
        groupTitle = (TextView) findViewById(R.id.title);
        groupSubTitle = (TextView) findViewById(R.id.sub_title);
        spinnerSection = (LinearLayout) findViewById(R.id.section);
        delimiter = (LinearLayout) findViewById(R.id.delimiter);
        addGroup = (LinearLayout) findViewById(R.id.add_group);
        delimiter.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public int getMenuId() {
        return 1700;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        super.saveOrUpdateButtonAction();
        SMParameterLocE parameterLoc = new SMParameterLocE();
        // Stays an empty entity and is still published if no language in the array matches the
        // current locale.
        SMParameterLocE selectLocParameter = new SMParameterLocE();
        SMParameterE parameter = new SMParameterE();

        parameter.setLocalizedParameters(new ArrayList<SMParameterLocE>());

        if (nameEdt.getText() != null && nameEdt.getText().length() > 0) {
            parameterLoc.setName(nameEdt.getText().toString());
            // The unit is copied as entered, even when it is an empty string.
            if (unitEdt.getText() != null) {
                parameterLoc.setUnit(unitEdt.getText().toString());
            }
            // With no selection, or the default group chosen, the parameter is stored without a
            // category.
            if (selectCategoryLoc != null) {
                parameter.setCategory(selectCategoryLoc.getCategory());
            }

            // Parameters created on this screen are always marked non-calculable.
            parameter.setCalculable(false);

            try {
                parameter.setOwnerId(UserEDao.findCurrent().getUid());

                for (String item : HPApplication.getInstance().getResources().getStringArray(R.array.lang)) {
                    // Every language gets the same name and unit; only the locale differs.
                    SMParameterLocE locParam = new SMParameterLocE(null, parameterLoc.getName(),
                            true, parameterLoc.getUnit(), LocaleType.getLocaleType(item));
                    locParam.setParameter(parameter);
                    parameter.getLocalizedParameters().add(locParam);
                    if (HPModel.getInstance().getLocaleType().getLanguage().equalsIgnoreCase(item)) {
                        selectLocParameter = locParam;
                    }
                }

                SMParameterEDao.addParameter(parameter);

                HPRuntimeModel.getInstance().setSelectSelfParameterLoc(selectLocParameter);

                // If a metadata list is held in the runtime model, the new current-locale entry is
                // appended so that list includes it without a reload.
                if (HPRuntimeModel.getInstance().getSelfMetadataLocList() != null) {
                    HPRuntimeModel.getInstance().getSelfMetadataLocList().add(selectLocParameter);
                }
            } catch (SQLException e) {
                // A database failure is only printed; the screen still returns RESULT_OK below.
                e.printStackTrace();
            }

            HPController.hiddenKeyboard(this);

            setResult(RESULT_OK);
            finish();
        } else {
            DialogUtils.createErrorDialog(SelfAddNewParamActivity.this,
                    R.string.dialog_er_sm_enter_parameter_name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled group screen leaves the current selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case R_CODE_ADD_NEW_CATEGORY:
                    selectCategoryLoc = HPRuntimeModel.getInstance().getSelectSelfCategoryLoc();
                    // The new entry is inserted under its name as entered, and categoryName takes
                    // the same key so createDialog can find and check it.
                    locCategories.put(selectCategoryLoc.getName(), selectCategoryLoc);
                    categoryName = selectCategoryLoc.getName();
                    groupTitle.setText(categoryName);
                    break;
            }
        }
    }

    private void createDialog() {
        final Dialog dialog = new Dialog(SelfAddNewParamActivity.this);
        dialog.setContentView(R.layout.dialog_list_single_choice);
        ListView list = (ListView) dialog.findViewById(R.id.list);

        LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);

        dialog.setTitle(getResources().getString(R.string.self_group));

        // The adapter lists a copy of the sorted keys, so a clicked position maps back to the same
        // key used for the map lookup.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                new ArrayList<>(locCategories.keySet()));
        list.setAdapter(adapter);

        int i = 0;
        // This is a linear scan for the current key's position; for example, with keys [a, b, c]
        // and categoryName "b" it stops with categoryIndex 1.
        for (String item : locCategories.keySet()) {
            if (item != null && item.equals(categoryName)) {
                categoryIndex = i;
                break;
            }
            i++;
        }

        if (locCategories.size() > 0) {
            list.setItemChecked(categoryIndex, true);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryIndex = position;
                // The position becomes a key, and the map returns the category, or null for the
                // default group.
                categoryName = adapter.getItem(categoryIndex);
                selectCategoryLoc = locCategories.get(categoryName);
                groupTitle.setText(categoryName);
                // The selection is already applied, so the dialog only needs closing.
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

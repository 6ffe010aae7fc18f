/*
 * Screen that creates a new self-measurement category from one typed name. On OK, the name is
 * copied into one localized entry per language code in the lang string array, and all of them are
 * linked to a new category owned by the current user, which is then stored through SMCategoryEDao.
 * The entry whose language matches the app's current locale is put in HPRuntimeModel, so the
 * calling screen can read it after RESULT_OK. Cancel returns RESULT_CANCELED. initComponents fills
 * the view fields that the listeners from initListeners read.
 */
package com.quabetro.izdorov.activity.self;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;
import com.quabetro.izdorov.model.enums.LocaleType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMCategoryEDao;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class SelfAddNewGroupActivity extends BaseActivity {

    private Button ok;
    private Button cancel;
    private EditText categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_self_add_new_group);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            setTitle(R.string.self_add_group_parameters);
        }
    }

    @Override
    public void initListeners() {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SMCategoryLocE tempLocCategory = new SMCategoryLocE();
                // This starts as an empty entity, so if no language in the array matches the
                // current locale, that blank object is what gets published to HPRuntimeModel.
                SMCategoryLocE selectLocCategory = new SMCategoryLocE();
                SMCategoryE category = new SMCategoryE();

                // The list must exist before the loop below adds localized entries to it.
                category.setLocalizedCategories(new ArrayList<SMCategoryLocE>());

                // An empty name shows an error dialog and keeps the screen open without saving.
                if (categoryName.getText() != null && categoryName.getText().length() > 0) {
                    tempLocCategory.setName(categoryName.getText().toString());
                    for (String item : HPApplication.getInstance().getResources().getStringArray(R.array.lang)) {
                        // Each language gets the same typed name, so with a lang array of three
                        // codes the category is saved with three entries that differ only in
                        // locale.
                        SMCategoryLocE categoryLoc = new SMCategoryLocE(null, tempLocCategory.getName(), true, LocaleType.getLocaleType(item));
                        // The back-reference ties each localized entry to the parent being saved.
                        categoryLoc.setCategory(category);
                        category.getLocalizedCategories().add(categoryLoc);
                        // The locale language and the array code are compared ignoring case.
                        if (HPModel.getInstance().getLocaleType().getLanguage().equalsIgnoreCase(item)) {
                            selectLocCategory = categoryLoc;
                        }
                    }
                    try {
                        // The owner must be set before the DAO stores the category.
                        category.setOwnerId(UserEDao.findCurrent().getUid());
                        SMCategoryEDao.addCategory(category);
                        HPRuntimeModel.getInstance().setSelectSelfCategoryLoc(selectLocCategory);
                        HPController.hiddenKeyboard(SelfAddNewGroupActivity.this);
                    } catch (SQLException e) {
                        // A database failure is only printed, and the flow still falls through to
                        // RESULT_OK and finish below.
                        e.printStackTrace();
                    }
                    // This call runs outside the try, so the keyboard is hidden on the failure
                    // path too.
                    HPController.hiddenKeyboard(SelfAddNewGroupActivity.this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DialogUtils.createErrorDialog(SelfAddNewGroupActivity.this,
                            R.string.dialog_er_sm_group_name);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored here, so the caller keeps its current selection.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void initComponents() {
        ok = (Button) findViewById(R.id.button_ok);
        cancel = (Button) findViewById(R.id.button_cancel);
        categoryName = (EditText) findViewById(R.id.category_name);
    }
}

/*
 * Builds the form for creating a new action: the user picks a category (and a subcategory when one
 * exists) through wheel dialogs and types a name. The runtime model carries state both ways. This
 * screen publishes the category and subcategory name lists for the wheel dialog. It tags the
 * request with sub-module 3 (category) or 4 (subcategory) and reads back the chosen name through
 * getSelectWheelItem. That name is then resolved through the name-keyed maps. OK saves the action
 * on a background task, stores its category as the selected one for the next visit, and refreshes
 * the cached category list.
 */
package com.quabetro.izdorov.activity.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ActionAddActionActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult which of the two wheel dialogs returned.
     */
    private static final int R_CODE_CHECK_CATEGORY = 90;
    private static final int R_CODE_CHECK_SUBCATEGORY = 91;


    private LinearLayout category;
    private LinearLayout subcategory;
    private LinearLayout categoryLayout;
    private LinearLayout subcategoryLayout;
    private LinearLayout unitLayout;
    private TextView categoryTitle;
    private TextView subcategoryTitle;
    /**
     * TreeMap keys give alphabetical order, and a duplicate name keeps only the later category.
     * For example, two categories named "Sport" leave just the second one.
     */
    private Map<String, ActionCategoryE> categoryMap = new TreeMap<>();
    private Map<String, ActionCategoryE> subcategoryMap = new TreeMap<>();
    /**
     * This stays null when no category has a name.
     */
    private ActionCategoryE selectCategory;
    private ActionCategoryE selectSubcategory;
    private EditText actionName;
    private Button buttonCancel;
    private Button buttonOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_add_metadata);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.add_action);
            removeLinks();
            // initData writes to view fields such as unitLayout and categoryTitle, so those must
            // already be bound when it runs.
            initData();
        }
    }

    /**
     * Both stored wheel indices are reset to 0 each time the screen is created.
     */
    private void removeLinks() {
        HPRuntimeModel.getInstance().setSelectCategoryIndex(0);
        HPRuntimeModel.getInstance().setSelectSubcategoryIndex(0);
    }

    private void initData() {
        unitLayout.setVisibility(View.GONE);
        // The wheel lists every named category. A category selected earlier takes precedence;
        // otherwise the alphabetically first named category is the default.
        for (ActionCategoryE category : HPRuntimeModel.getInstance().getActionMetadataList()) {
            if (category.getName() != null)
                categoryMap.put(category.getName(), category);
        }
        if (HPRuntimeModel.getInstance().getSelectedActionCategory() == null) {
            List<ActionCategoryE> categoryList = new ArrayList<>(categoryMap.values());
            if (categoryList != null && categoryList.size() > 0)
                selectCategory = categoryList.get(0);
        } else {
            selectCategory = HPRuntimeModel.getInstance().getSelectedActionCategory();
        }
        // Subcategories come from selectCategory, so this must run after the category is chosen.
        initSubcategoryData();

        if (selectCategory != null)
            categoryTitle.setText(selectCategory.getName());
        // A name kept in the runtime model is restored; otherwise the field only shows the hint.
        if (HPRuntimeModel.getInstance().getActionName() != null && HPRuntimeModel.getInstance().getActionName().length() > 0)
            actionName.setText(HPRuntimeModel.getInstance().getActionName());
        else
            actionName.setHint(R.string.new_action_name);
        // The wheel list follows the map's key order, so each position matches the alphabetical
        // position of a category name.
        HPRuntimeModel.getInstance().setCategoryNames(new ArrayList<>(categoryMap.keySet()));
    }

    /**
     * Rebuilds the subcategory map for the current category and always preselects the
     * alphabetically first subcategory, dropping any earlier subcategory choice. It also updates
     * the title and publishes the subcategory names.
     */
    private void initSubcategoryData() {
        // The map is cleared first so that switching category leaves no entries from the previous
        // one.
        subcategoryMap.clear();
        if (selectCategory == null || selectCategory.getSubCategories() == null) {
            return;
        }
        for (ActionCategoryE category : selectCategory.getSubCategories()) {
            if (category.getName() != null)
                subcategoryMap.put(category.getName(), category);
        }

        List<ActionCategoryE> subcategoryList = new ArrayList<>(subcategoryMap.values());
        if (subcategoryList != null && subcategoryList.size() > 0)
            selectSubcategory = subcategoryList.get(0);
        else
            selectSubcategory = null;
        if (selectSubcategory != null)
            subcategoryTitle.setText(selectSubcategory.getName());
        else
            subcategoryTitle.setText(getResources().getString(R.string.not_selected));

        HPRuntimeModel.getInstance().setSubcategoryNames(new ArrayList<>(subcategoryMap.keySet()));
        // The row is shown only in all-metadata mode and when a subcategory exists. For example,
        // when getIsAllMetadata is false it stays hidden even if subcategories exist.
        subcategoryLayout.setVisibility(
                HPRuntimeModel.getInstance().getIsAllMetadata()
                        && selectSubcategory != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initListeners() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only name such as "   " closes the screen as cancelled
                // without saving anything.
                if (actionName.getText() != null && actionName.getText().toString().trim().length() > 0) {
                    new HPAsyncTask(ActionAddActionActivity.this) {
                        @Override
                        protected Object doInBackground(Object... objects) {
                            // If the user lookup fails or finds nothing, user stays null and the
                            // action is saved without an owner.
                            UserE user = null;
                            try {
                                user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            ActionE action = new ActionE();
                            // A subcategory takes precedence over its parent as the action's
                            // category. Whichever is used is also stored as the selected category,
                            // which initData uses as the default next time.
                            if (selectSubcategory != null) {
                                action.setCategory(selectSubcategory);
                                HPRuntimeModel.getInstance().setSelectedActionCategory(selectSubcategory);
                            } else {
                                action.setCategory(selectCategory);
                                HPRuntimeModel.getInstance().setSelectedActionCategory(selectCategory);
                            }
                            // The name is saved untrimmed; trim is used only for the emptiness
                            // check.
                            action.setName(actionName.getText().toString());
                            if (user != null)
                                action.setOwnerID(user.getUid());
                            try {
                                // A failed insert is only printed: the action is still set as
                                // selected and the screen still returns RESULT_OK.
                                ActionEDao.add(action);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            HPRuntimeModel.getInstance().setSelectAction(action);

                            try {
                                // The cached category list is reloaded from the database after the
                                // insert.
                                HPRuntimeModel.getInstance().setActionMetadataList(ActionCategoryEDao.getAllItems());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            // This runs after doInBackground finishes and always reports
                            // RESULT_OK.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }.execute();

                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });


        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-module 3 marks a category pick. onActivityResult checks it together with the
                // request code.
                HPRuntimeModel.getInstance().setSelectSubModuleForWheel(3);
                HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_ACTIONS);
                Intent categoryIntent = new Intent(ActionAddActionActivity.this, WheeelDialogActivity.class);
                startActivityForResult(categoryIntent, R_CODE_CHECK_CATEGORY);
            }
        });

        subcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subcategory picker opens only when a subcategory is currently selected.
                if (selectSubcategory != null) {
                    HPRuntimeModel.getInstance().setSelectSubModuleForWheel(4);
                    HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_ACTIONS);
                    Intent categoryIntent = new Intent(ActionAddActionActivity.this, WheeelDialogActivity.class);
                    startActivityForResult(categoryIntent, R_CODE_CHECK_SUBCATEGORY);
                }
            }
        });
    }

    @Override
    public void initComponents() {
        category = (LinearLayout) findViewById(R.id.category);
        subcategory = (LinearLayout) findViewById(R.id.sub_category);

        categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        subcategoryLayout = (LinearLayout) findViewById(R.id.sub_category_layout);
        unitLayout = (LinearLayout) findViewById(R.id.unit_layout);

        categoryTitle = (TextView) findViewById(R.id.categoty_title);
        subcategoryTitle = (TextView) findViewById(R.id.sub_categoty_title);

        actionName = (EditText) findViewById(R.id.metadata_name);

        buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonOk = (Button) findViewById(R.id.button_ok);

        // Outside all-metadata mode the whole category row is hidden.
        if (!HPRuntimeModel.getInstance().getIsAllMetadata()) {
            categoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Both the request code and sub-module 3 must match, so a stale sub-module value left
            // by another dialog is ignored.
            if (requestCode == R_CODE_CHECK_CATEGORY && HPRuntimeModel.getInstance().getSelectSubModuleForWheel() == 3) {
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        categoryTitle.setText(HPRuntimeModel.getInstance().getSelectWheelItem());
                    }
                });
                // The chosen name is resolved through categoryMap; a name missing from the map
                // sets selectCategory to null. initSubcategoryData then resets the subcategory to
                // the first one of the new category.
                selectCategory = categoryMap.get(HPRuntimeModel.getInstance().getSelectWheelItem());
                initSubcategoryData();
            }

            if (requestCode == R_CODE_CHECK_SUBCATEGORY && HPRuntimeModel.getInstance().getSelectSubModuleForWheel() == 4) {
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        subcategoryTitle.setText(HPRuntimeModel.getInstance().getSelectWheelItem());
                    }
                });
                // A subcategory pick changes only the subcategory; the category and its
                // subcategory list are kept.
                selectSubcategory = subcategoryMap.get(HPRuntimeModel.getInstance().getSelectWheelItem());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}

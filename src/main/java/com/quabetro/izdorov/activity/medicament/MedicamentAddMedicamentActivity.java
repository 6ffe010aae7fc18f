/*
 * Lets the user create a custom medicament with a name, a category and a set of units, save it,
 * and hand it back through the shared HPRuntimeModel singleton. The category is chosen in a wheel
 * dialog activity started for a result, and the units in a multi-select list dialog; both read
 * maps keyed by name, whose sorted key lists are also copied into the runtime model. On OK, a
 * background task builds a MedicamentLocE, stores it and makes it the selected medicament, and the
 * activity then finishes with RESULT_OK.
 */
package com.quabetro.izdorov.activity.medicament;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentUnitEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.medicamentsLoc.MedicamentLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class MedicamentAddMedicamentActivity extends BaseActivity {

    /**
     * Request code that lets onActivityResult recognise the reply from the category wheel.
     */
    private static final int R_CODE_CHECK_CATEGORY = 90;

    private LinearLayout category;
    private LinearLayout categoryLayout;
    private LinearLayout unit;
    private TextView categoryTitle;
    private TextView unitTitle;
    private EditText medicamentName;
    private MedicamentCategoryE selectCategory;

    /**
     * Keyed by display name; TreeMap keeps the names in alphabetical order, which sets both the
     * default category and the order of every name list built from the keys.
     */
    private Map<String, MedicamentCategoryE> categoryMap = new TreeMap<String, MedicamentCategoryE>();
    private Map<String, MedicamentUnitE> unitMap = new TreeMap<String, MedicamentUnitE>();
    /**
     * TreeSet sorts by natural ordering, so MedicamentUnitE must be Comparable, and units that
     * compare as equal are kept only once.
     */
    private Set<MedicamentUnitE> selectUnits = new TreeSet<MedicamentUnitE>();

    private Button buttonCancel;
    private Button buttonOk;

    private ListView unitListView;
    private ArrayAdapter<String> unitAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_add_metadata);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.add_medicament);
            removeLinks();
            initData();
        }
    }

    /**
     * Resets the shared wheel selection indices to the first item, so a choice made on an earlier
     * screen is not carried into this one.
     */
    private void removeLinks() {
        HPRuntimeModel.getInstance().setSelectUnitIndex(0);
        HPRuntimeModel.getInstance().setSelectCategoryIndex(0);
    }

    private void initData() {
        List<MedicamentUnitE> unitList = null;

        // With no category preselected in the runtime model, the first entry of categoryMap by
        // name is used; for example, keys "Drops" and "Tablets" give the "Drops" category, and an
        // empty map leaves selectCategory null and the title unchanged.
        if (HPRuntimeModel.getInstance().getSelectMedicamentCategory() == null) {

            final List<MedicamentCategoryE> categoryList = new ArrayList<MedicamentCategoryE>(categoryMap.values());
            if (categoryList != null && categoryList.size() > 0) {

                selectCategory = categoryList.get(0);
            }
        } else {
            selectCategory = HPRuntimeModel.getInstance().getSelectMedicamentCategory();
        }
        if (selectCategory != null) {
            categoryTitle.setText(selectCategory.getName());
        }

        // A failed query only prints the stack trace; unitList then stays null and is treated
        // below like an empty list.
        try {
            unitList = MedicamentUnitEDao.getAllData();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (unitList != null) {
            for (MedicamentUnitE medicamentUnit : unitList) {
            }
        }

        // Copies of the key lists are stored in the runtime model in the same sorted order that
        // the maps keep.
        HPRuntimeModel.getInstance().setCategoryNames(new ArrayList<String>(categoryMap.keySet()));
        HPRuntimeModel.getInstance().setFoodUnitNames(new ArrayList<String>(unitMap.keySet()));

        if (unitList == null || unitList.size() <= 0) {
            unitTitle.setVisibility(View.GONE);
        }


        // A name left in the runtime model is restored into the field; otherwise the field stays
        // empty and shows the hint.
        if (HPRuntimeModel.getInstance().getMedicamentName() != null &&
                HPRuntimeModel.getInstance().getMedicamentName().length() > 0) {
            medicamentName.setText(HPRuntimeModel.getInstance().getMedicamentName());
        } else {
            medicamentName.setHint(R.string.new_medicament_name);
        }

    }

    @Override
    public void initListeners() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing or whitespace-only name cancels the whole screen instead of showing an
                // error.
                if (medicamentName.getText() == null || medicamentName.getText().toString().trim().length() <= 0) {



                    setResult(RESULT_CANCELED);
                    finish();

                } else if (selectUnits.size() > 0) {

                    // Reached only with a non-blank name and at least one chosen unit; a name with
                    // no units makes the tap do nothing.
                    new HPAsyncTask(MedicamentAddMedicamentActivity.this) {

                        @Override
                        protected Object doInBackground(Object... params) {

                            // If the user lookup fails or finds nothing, the medicament is saved
                            // without an owner ID.
                            UserE user = null;
                            try {
                                user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                            } catch (SQLException e1) {
                                e1.printStackTrace();
                            }

                            MedicamentLocE medicament = new MedicamentLocE();
                            medicament.getMedicament().setCategory(selectCategory);
                            medicament.setName(medicamentName.getText().toString());
                            if (user != null)
                                medicament.getMedicament().setOwnerID(user.getUid());
                            // The manufacturer is filled with the localised "not specified"
                            // resource text, since the form has no field for it.
                            medicament.setManufacturer(HPApplication.getInstance().getResources().getString(R.string.not_specified));

                            // A failure to store is only logged; the runtime model is still
                            // updated below and the screen still returns RESULT_OK.
                            try {
                                MedicamentLocEDao.add(medicament);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }

                            // The new medicament becomes the selected one and the only entry of
                            // the selected list, and its category becomes the selected category.
                            HPRuntimeModel.getInstance().setSelectMedicamentLoc(medicament);
                            HPRuntimeModel.getInstance().setSelectMedicamentCategory(selectCategory);
                            List<MedicamentLocE> list = new ArrayList<MedicamentLocE>();
                            list.add(HPRuntimeModel.getInstance().getSelectMedicamentLoc());
                            HPRuntimeModel.getInstance().setSelectMedicamentLocList(list);

                            return null;
                        }

                        // Runs on the main thread after doInBackground, so the activity finishes
                        // only after the save attempt.
                        @Override
                        protected void onPostExecute(Object result) {
                            super.onPostExecute(result);
                                setResult(RESULT_OK);
                                finish();
                        };
                    }.execute();
                }
            }
        });

        category.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The module and sub-module values are left in the runtime model for the wheel
                // activity; onActivityResult checks that the sub-module is still 3 before using
                // the reply.
                HPRuntimeModel.getInstance().setSelectSubModuleForWheel(3);
                HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_MEDICATIONS);
                Intent categoryIntent = new Intent(MedicamentAddMedicamentActivity.this, WheeelDialogActivity.class);
                startActivityForResult(categoryIntent, R_CODE_CHECK_CATEGORY);
            }
        });

        unit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createDialog();
            }
        });
    }

    @Override
    public void initComponents() {
        category = (LinearLayout) findViewById(R.id.category);
        categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        unit = (LinearLayout) findViewById(R.id.unit_layout);
        categoryTitle = (TextView) findViewById(R.id.categoty_title);
        unitTitle = (TextView) findViewById(R.id.unit_title);
        medicamentName = (EditText) findViewById(R.id.metadata_name);
        buttonCancel = (Button) findViewById(R.id.button_cancel);
        buttonOk = (Button) findViewById(R.id.button_ok);

        // GONE removes the category row from the layout entirely, so it takes no space when the
        // runtime model's all-metadata flag is false.
        if (!HPRuntimeModel.getInstance().getIsAllMetadata()) {
            categoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == R_CODE_CHECK_CATEGORY && HPRuntimeModel.getInstance().getSelectSubModuleForWheel() == 3) {


            // The title update is posted to the main handler, while selectCategory below is set at
            // once, before the title changes.
            HPApplication.getInstance().getHandler().post(new Runnable() {


                @Override
                public void run() {

                    categoryTitle.setText(HPRuntimeModel.getInstance().getSelectWheelItem());
                }
            });

            // The wheel returns a name, which is mapped back through categoryMap; a name that is
            // not in the map sets selectCategory to null.
            selectCategory = categoryMap.get(HPRuntimeModel.getInstance().getSelectWheelItem());
        }
    }

    /**
     * Builds a new dialog on each call, listing the unit names in map order with multi-choice
     * checkboxes.
     */
    private void createDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_units_list);
        unitListView = (ListView) dialog.findViewById(R.id.list);
        Button done = (Button) dialog.findViewById(R.id.button_ok);
        Button cancel = (Button) dialog.findViewById(R.id.button_cancel);
        unitListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        dialog.setTitle(getResources().getString(R.string.select_units));
        unitAdapter = new ArrayAdapter<String>(this, R.layout.section_unit_list_item,
                new ArrayList<String>(unitMap.keySet()));
        unitListView.setAdapter(unitAdapter);

        // Re-checks the rows whose unit is already in selectUnits, so reopening the dialog shows
        // the previous choice.
        for (int i = 0; i < unitAdapter.getCount(); i++) {
            String unit = unitAdapter.getItem(i);
            if (unitMap.containsKey(unit)) {
                if (selectUnits.contains(unitMap.get(unit))) {
                    unitListView.setItemChecked(i, true);
                }
            }
        }

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The set is rebuilt from the checked rows, so unchecking a row removes that unit;
                // dialog.cancel then only closes the dialog.
                selectUnits.clear();
                for (int i = 0; i < unitAdapter.getCount(); i++) {
                    if (unitListView.isItemChecked(i)) {
                        selectUnits.add(unitMap.get(unitAdapter.getItem(i)));
                    }
                }
                dialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel finishes the whole activity, not just the dialog, so nothing is saved.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}

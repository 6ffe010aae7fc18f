/*
 * Adds or edits one user's lab test results for one analysis group type on one date. Edit mode,
 * the date and the group type are read from the shared runtime model. A background task then loads
 * the localized group types, the dates already recorded for the type, and one list row per
 * analysis of that type. Afterwards, on the UI thread, it builds the type and date sections and
 * binds the list. Picking another type in the wheel dialog reloads the dates and rows. Saving
 * checks the date, marks old records deleted when needed, writes the rows, queues a high-priority
 * sync job and finishes with RESULT_OK.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.WheelDialogLabTestActivity;
import com.quabetro.izdorov.activity.other.AddOrEditTestActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.MetadataParamSpinnerTextSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.LabTestAddAdapter;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisValueE;
import com.quabetro.izdorov.model.entity.labanalysis.LabTestDataForAddOrEdit;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisValueEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.analysis.PostCreateOrUpdateUnsyncUserLabAnalysisJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class LabTestAddOrEditActivity extends AddOrEditTestActivity {

    private LabTestAddAdapter adapter;
    private ListView list;

    private View header;
    private LinearLayout container;
    private LinearLayout deleteButton;
    private LinearLayout deleteLayout;
    private View footer;

    /**
     * The group type whose analyses fill the list. In edit mode it comes from the runtime model.
     * In add mode it defaults to the first element of the sorted set built in initData, and a
     * wheel dialog pick replaces it.
     */
    private LabAnalysisGroupTypeLocE selectLabAnalysisTypeLoc;
    private SCallback helpCallback;
    private SCallback deleteCallback;
    /**
     * Set only after the delete confirmation. It makes saveOrUpdateButtonAction skip the date
     * check, mark the records at dateForEdit deleted, and skip writing rows.
     */
    private boolean isDeleteMode = false;

    /**
     * One row per analysis of the selected type. initAdapterData clears and refills this same list
     * in place, and the adapter is built on it.
     */
    private List<LabTestDataForAddOrEdit> adapterData = new ArrayList<>();
    /**
     * Dates that already have records for the selected type, used to reject saving onto a taken
     * date. It stays empty if no group types load, so no date is rejected.
     */
    private List<Date> dates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_lab_test_add);
        isEditMode = HPRuntimeModel.getInstance().getTestIsEditMode();
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            if (isEditMode) {
                setTitle(R.string.edit_lab_test);
                // In edit mode dateForEdit keeps the original date, so a save can tell whether the
                // user moved the entry to another date.
                selectDate = HPRuntimeModel.getInstance().getSelectLabAnalysisDate();
                dateForEdit = selectDate;
                selectLabAnalysisTypeLoc = HPRuntimeModel.getInstance().getSelectLATypeLocForAddOrEdit();
            } else {
                setTitle(R.string.add_lab_test);
                // Add mode starts from the current date as passed through DateUtil.initDate.
                selectDate = DateUtil.initDate(new Date());
            }
            init();
        }
    }

    private void init() {
        // Database reads run in the background. Sections and list binding wait for onPostExecute
        // because they touch views and need the adapter that initData creates.
        new HPAsyncTask(this) {
            @Override
            protected Object doInBackground(Object... params) {
                initData();
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                initSections();
                refreshData();
                super.onPostExecute(result);
            }
        }.execute();
    }

    private void initSections() {
        // In edit mode the type section gets no callback, so the type cannot be changed while
        // editing. With no type or no name it shows an empty string.
        typeSection = new MetadataParamSpinnerTextSection(LabTestAddOrEditActivity.this,
                getResources().getString
                        (R.string.lab_test_type),
                (selectLabAnalysisTypeLoc == null || selectLabAnalysisTypeLoc.getName() == null) ? "" : selectLabAnalysisTypeLoc.getName(),
                isEditMode ? null : typeSectionCallback);

        dateSection = new MetadataParamSpinnerTextSection(LabTestAddOrEditActivity.this,
                getResources().getString(R.string.lab_test_date),
                selectDate == null ? getResources().getString(R.string.lab_test_not_selected) :
                        DateUtil.formatDate(selectDate, R.string.format_date_type4),
                dateSectionCallback);
        dateSection.setDelimiterVisible(false);
    }

    private void initData() {
        List<LabAnalysisGroupTypeLocE> list = null;
        try {
            // On SQLException the trace is printed and the list stays null. Then no type is
            // selected, dates and rows stay empty, and the adapter is still created so refreshData
            // has one to bind.
            list = (List<LabAnalysisGroupTypeLocE>) LabAnalysisGroupTypeLocEDao.getAllItems(HPModel.getInstance().getLocaleType());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            // The TreeSet orders types by their natural ordering and drops any that compare equal.
            // Its first element becomes the default type when none was preselected.
            HPRuntimeModel.getInstance().setAnalysisGroupTypeLocSet(new TreeSet<LabAnalysisGroupTypeLocE>(list));
            Iterator<LabAnalysisGroupTypeLocE> iter = HPRuntimeModel.getInstance().getAnalysisGroupTypeLocSet().iterator();
            if (selectLabAnalysisTypeLoc == null) {
                selectLabAnalysisTypeLoc = iter.next();
            }
            initDates();
            initAdapterData();
        }
        // The adapter is built in every case, even when no group types were loaded and adapterData
        // is empty.
        adapter = new LabTestAddAdapter(LabTestAddOrEditActivity.this, adapterData);
    }

    @Override
    public void initListeners() {
        super.initListeners();

        typeSectionCallback = new SCallback() {
            @Override
            public void run(Object value) {
                final Intent labAnalysisTypeIntent = new Intent(LabTestAddOrEditActivity.this,
                        WheelDialogLabTestActivity.class);
                HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_LAB_TEST_ADD);
                // Request code 1 is matched in onActivityResult. The picked type is read back from
                // the runtime model rather than from the result intent.
                LabTestAddOrEditActivity.this.startActivityForResult(labAnalysisTypeIntent, 1);
            }
        };

        helpCallback = new SCallback() {
            @Override
            public void run(Object value) {
                // The callback receives the Point of the tapped row and anchors the units help
                // dialog there. A null value shows nothing.
                if (value != null) {
                    Point point = (Point) value;
                    DialogUtils.createHelpDialog(LabTestAddOrEditActivity.this, R.string.dialog_help_text_units, -1, point, 1,
                            R.drawable.ic_question);
                }
            }
        };

        // Delete is offered only in edit mode. The click listener reads deleteCallback at click
        // time, so assigning the callback after setting the listener still works.
        if (isEditMode) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCallback.run(null);
                }
            });

            deleteCallback = new SCallback() {
                @Override
                public void run(Object value) {
                    DialogUtils.createAlertDialog(LabTestAddOrEditActivity.this, R.string.lab_test_dialog_title,
                            R.string.lab_test_delete_dialog_text, R.string.lab_test_delete_dialog_positive_btn, R.string.lab_test_dialog_negative_btn,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Confirming the delete reuses the save path with delete mode
                                    // on. The negative button does nothing.
                                    isDeleteMode = true;
                                    LabTestAddOrEditActivity.this.saveOrUpdateButtonAction();
                                }
                            }, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };
        }
    }

    @Override
    public void initComponents() {
        list = (ListView) findViewById(R.id.list);
        list.setItemsCanFocus(true);

        header = getLayoutInflater().inflate(R.layout.section_lab_test_header, null);
        container = (LinearLayout) header.findViewById(R.id.container);
        deleteButton = (LinearLayout) findViewById(R.id.delete_button);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        if (isEditMode) {
            deleteLayout.setVisibility(View.VISIBLE);
            // In edit mode, when the delete layout is shown, 50dp of bottom padding is added to
            // the list.
            list.setPadding(0, 0, 0, (int) HPController.convertDpToPixel(50f));
        }
    }

    @Override
    public void refreshData() {
        // The header is removed before it is added, so repeated refreshData calls do not stack
        // headers. It is added as not selectable.
        list.removeHeaderView(header);
        list.addHeaderView(header, null, false);

        adapter.setHelpCallback(helpCallback);
        list.setAdapter(adapter);

        addAllSections();
        // The container is emptied before the sections' layout is added, so a refresh does not
        // duplicate the sections.
        container.removeAllViews();
        container.addView(sc.getFullLayout(true));
    }


    @Override
    public void onBackPressed() {
        // The shared type selection and wheel index are reset so that the next opening of an add
        // or edit screen starts without a stale choice.
        HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(null);
        HPRuntimeModel.getInstance().setSelectLabTestTypeForAddIndex(0);
        setResult(RESULT_CANCELED);
        finish();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Only a RESULT_OK reply to request 1 with a named type changes anything.
                // Otherwise the current type, dates and rows stay as they are.
                selectLabAnalysisTypeLoc = HPRuntimeModel.getInstance().getSelectLATypeLocForAddOrEdit();
                if (selectLabAnalysisTypeLoc != null && selectLabAnalysisTypeLoc.getName() != null) {
                    typeSection.updateData(selectLabAnalysisTypeLoc.getName());

                    // Dates and rows are rebuilt for the new type, and the adapter is told the
                    // data changed.
                    initDates();
                    initAdapterData();
                    adapter.setDataList(adapterData);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void initDates() {
        try {
            // On SQLException, dates keeps its previous value.
            dates = UserLabAnalysisEDao.getAllDatesByTypeAndUser(selectLabAnalysisTypeLoc.getAnalysisGroupType());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initAdapterData() {
        List<LabAnalysisLocE> analysisLocList = new ArrayList<>();
        List<LabAnalysisE> analysisList = new ArrayList<>();
        List<Long> labAnalysisExistIDList = new ArrayList<>();
        try {
            adapterData.clear();
            // Existing analysis ids are fetched only in edit mode with a date. Otherwise the list
            // stays empty and no row is prefilled.
            if (selectDate != null && isEditMode) {
                labAnalysisExistIDList = UserLabAnalysisEDao.getAllAnalysisIdByDateAndUser(selectDate);
            }
            analysisList = LabAnalysisEDao.refreshWithSubCollections(
                    LabAnalysisEDao.getLAByType(selectLabAnalysisTypeLoc.getAnalysisGroupType()));
            analysisLocList = (List<LabAnalysisLocE>) LabAnalysisLocEDao.getItemsByAnalysisList(analysisList,
                    HPModel.getInstance().getLocaleType());
            sortCollection(analysisLocList);

            for (LabAnalysisLocE item : analysisLocList) {
                boolean isNumeric = true;
                List<LabAnalysisValueE> values = LabAnalysisValueEDao.refreshWithoutSubCollections(item.getAnalysis().getAnalysisValues());
                // A BN analysis replaces its stored values with two built ones: getnV marked false
                // and getpV marked true.
                if (item.getAnalysis().getAnalysisType().equals(LabAnalysisType.BN)) {
                    values = new ArrayList<>();
                    values.add(new LabAnalysisValueE(item.getAnalysis().getnV(), false));
                    values.add(new LabAnalysisValueE(item.getAnalysis().getpV(), true));
                }
                item.getAnalysis().setAnalysisValues(values);
                // A row is non-numeric only for a QL analysis with no values. Every other type, or
                // a QL analysis with values, counts as numeric.
                if ((values == null || (values != null && values.size() == 0)) && item.getAnalysis().getAnalysisType().equals
                        (LabAnalysisType.QL)) {
                    isNumeric = false;
                }
                LabTestDataForAddOrEdit testData = new LabTestDataForAddOrEdit(item, isNumeric);
                // Rows are prefilled only for analyses already recorded on the edited date. QL and
                // BN values with a marker become a value object built from the string value and
                // the marker. Without a marker, the string value is used as text. Other types use
                // the numeric value when present.
                if (isEditMode && labAnalysisExistIDList.contains(item.getuId())) {
                    UserLabAnalysisE userLabAnalysis = UserLabAnalysisEDao.getULAByAnalysisAndUserAndDate(item.getuId(),
                            selectDate);
                    if (userLabAnalysis != null) {
                        if (item.getAnalysis().getAnalysisType().equals(LabAnalysisType.QL) || item.getAnalysis().getAnalysisType().equals
                                (LabAnalysisType.BN)) {
                            if (userLabAnalysis.getMarker() != null) {
                                testData.setValueQL(new LabAnalysisValueE(userLabAnalysis.getStrValue(), userLabAnalysis.getMarker()));
                            } else {
                                testData.setValue(String.valueOf(userLabAnalysis.getStrValue()));
                            }
                        } else {
                            if (userLabAnalysis.getNumValue() != null) {
                                testData.setValue(String.valueOf(userLabAnalysis.getNumValue()));
                            }

                        }
                    }
                }
                adapterData.add(testData);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getMenuId() {
        return isEditMode ? 1600 :
                1700;
    }

    @Override
    public void saveOrUpdateButtonAction() {
        if (selectDate != null) {
            // Saving goes ahead unless the date already has records for this type and either this
            // is an add or the edit moved to another date. Delete mode always goes ahead. Example:
            // editing an entry on date D and keeping D passes even though dates contains D. Adding
            // on D shows the date error.
            if (!(dates.contains(selectDate) && (!isEditMode || !selectDate.equals(dateForEdit))) || isDeleteMode) {
                new HPAsyncTask(this) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        // Records at the original date are marked deleted when an edit moves the
                        // date or a delete is confirmed. The rows are then written at selectDate
                        // unless deleting.
                        if ((isEditMode && !selectDate.equals(dateForEdit)) || isDeleteMode) {
                            try {
                                UserLabAnalysisEDao.setDeleteAllULAByTypeAndDate(selectLabAnalysisTypeLoc.getAnalysisGroupType(),
                                        dateForEdit);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                        // The chosen date is stored in the runtime model, and the type selection
                        // and wheel index are reset as on back.
                        HPRuntimeModel.getInstance().setSelectLabAnalysisDate(selectDate);

                        HPRuntimeModel.getInstance().setSelectLATypeLocForAddOrEdit(null);
                        HPRuntimeModel.getInstance().setSelectLabTestTypeForAddIndex(0);
                        if (!isDeleteMode) {
                            HPController.createOrUpdateUserLabAnalysis(adapterData, selectDate);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        // The sync job is queued on the UI thread after the database work. The
                        // screen ends with RESULT_OK for deletes as well as saves.
                        SyncManager.getInstance().addJob(new PostCreateOrUpdateUnsyncUserLabAnalysisJob(), Priority.HIGH);
                        HPController.hiddenKeyboard(LabTestAddOrEditActivity.this);
                        FlurryAgent.logEvent(getString(R.string.flurry_lab_test_add));
                        setResult(RESULT_OK);
                        finish();
                    }
                }.execute();

            } else {
                // The selected date already holds a test of this type.
                DialogUtils.createErrorDialog(LabTestAddOrEditActivity.this, R.string.dialog_er_lab_test_error_date);
            }
        } else {
            // No date has been selected.
            DialogUtils.createErrorDialog(LabTestAddOrEditActivity.this, R.string.dialog_er_lab_test_check_date);
        }

    }

    /**
     * Sorts in place by each analysis's order value, ascending. Elements that are not
     * LabAnalysisLocE compare as equal, and Collections.sort keeps the relative order of equal
     * elements.
     */
    public void sortCollection(List<LabAnalysisLocE> analysisLocList) {
        final Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof LabAnalysisLocE && o2 instanceof LabAnalysisLocE) {
                    return ((LabAnalysisLocE) o1).getAnalysis().getOrder().compareTo(((LabAnalysisLocE) o2).getAnalysis().getOrder());
                }
                return 0;
            }
        };

        Collections.sort(analysisLocList, comparator);
    }
}

/*
 * Shows a screen for choosing a test filter and an examination date for either the other-tests
 * module or the lab-tests module, picked by the module id held in HPRuntimeModel. refreshData
 * loads the dates for the current filter, sorts them newest first, and rebuilds two section
 * containers: one holding the filter entry and one holding the date entries. Picking a date stores
 * it in HPRuntimeModel and finishes with RESULT_OK. The filter entry opens the wheel dialog, and
 * its result triggers another refresh. Back restores the filter captured on entry, and a sync
 * reloads the list through updateUI.
 */
package com.quabetro.izdorov.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.WheeelDialogActivity;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.AllTestsSection;
import com.quabetro.izdorov.component.section.DateSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.otherexaminations.OtherExaminationEntryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncOtherExaminationsDataJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DateAndTestActivity extends BaseMenuActivity {

    private LinearLayout contentType1;
    private LinearLayout contentType2;
    private SectionContainer scType1;
    private SectionContainer scType2;
    private AllTestsSection allTestSection;
    private LinearLayout noDates;
    /**
     * Rebuilt on each refresh. Index 0 is the one picked by default when no date has been selected
     * yet.
     */
    private List<DateSection> dateSections = new ArrayList<>();

    private List<Date> dates = new ArrayList<>();
    /**
     * The loc* fields hold the filter read on the latest refresh. The select* fields hold the
     * filter captured in initData, which onBackPressed writes back.
     */
    private OtherExaminationCategoryLocE locCategory, selectLocCategory;
    private LabAnalysisGroupTypeLocE locGroupType, selectLocGroupType;
    private int selectIndex = 0;
    private Long moduleId = -1L;
    private TextView noData;

    /**
     * Sync jobs receive this callback. The refresh is posted to the application handler so that it
     * runs through that handler's queue rather than on the calling thread.
     */
    private SCallback updateUI = new SCallback() {

        @Override
        public void run(final Object value) {
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_ot_date_and_test);
        super.onCreate(savedInstanceState);
        // Skips all loading when the application reports it has been terminated. moduleId then
        // stays at -1, which matches neither module.
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.select_test_and_date);
            moduleId = HPRuntimeModel.getInstance().getSelectModuleForWheel();
            initData();
            refreshData();
        }
    }

    /**
     * Snapshots the filter and its wheel index before the wheel dialog can change them in
     * HPRuntimeModel.
     */
    private void initData() {
        if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
            selectLocCategory = HPRuntimeModel.getInstance().getSelectOECategoryLoc();
            selectIndex = HPRuntimeModel.getInstance().getSelectOtherTestCategoryIndex();
        } else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
            selectLocGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
            selectIndex = HPRuntimeModel.getInstance().getSelectLabTestTypeIndex();
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initComponents() {
        contentType1 = (LinearLayout) findViewById(R.id.content_type1);
        contentType2 = (LinearLayout) findViewById(R.id.content_type2);
        noDates = (LinearLayout) findViewById(R.id.no_dates);
        noData = (TextView) findViewById(R.id.no_data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1100 is the request code used by allTestsClickAction. A confirmed wheel choice has
        // already been written to HPRuntimeModel, so a refresh picks it up.
        if (resultCode == RESULT_OK && requestCode == 1100)
            refreshData();
    }

    @Override
    public void onBackPressed() {
        // Undoes any filter change made through the wheel dialog during this visit, so leaving
        // without choosing a date keeps the earlier filter.
        if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
            HPRuntimeModel.getInstance().setSelectOECategoryLoc(selectLocCategory);
            HPRuntimeModel.getInstance().setSelectOtherTestCategoryIndex(selectIndex);
        } else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
            HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(selectLocGroupType);
            HPRuntimeModel.getInstance().setSelectLabTestTypeIndex(selectIndex);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Orders newest first by comparing the second date to the first. For example, dates d1 < d2 <
     * d3 end up as d3, d2, d1.
     */
    public void sortCollection(List<Date> list) {
        // newest dates first
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof Date && o2 instanceof Date)
                    return ((Date) o2).compareTo(((Date) o1));
                else
                    return -1;
            }
        };
        Collections.sort(dates, comparator);
    }

    @Override
    public void refreshData() {

        // A null filter means all categories or types, so every date of the user is loaded. If the
        // query throws, dates keeps its previous list and the screen is rebuilt from that.
        if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
            noData.setText(getResources().getString(R.string.no_dates));
            locCategory = HPRuntimeModel.getInstance().getSelectOECategoryLoc();
            try {
                if (locCategory == null) dates = OtherExaminationEntryEDao.getAllDatesByUser();
                else
                    dates = OtherExaminationEntryEDao.getAllDatesByCategoryAndUser(locCategory.getOtherExaminationCategory());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
            noData.setText(getResources().getString(R.string.no_lab_test));
            locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
            try {
                if (locGroupType == null) dates = UserLabAnalysisEDao.getAllDatesByUser();
                else
                    dates = UserLabAnalysisEDao.getAllDatesByTypeAndUser(locGroupType.getAnalysisGroupType());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // With a null list nothing is rebuilt, and the old sections stay on screen.
        if (dates != null) {
            noDates.setVisibility((dates.size() == 0) ? View.VISIBLE : View.GONE);
            sortCollection(dates);
            new HPAsyncTask(this) {
                protected Object doInBackground(Object... params) {
                    scType1 = new SectionContainer(SContainerView.NONE, SContainerType.Normal, DateAndTestActivity.this);
                    scType2 = new SectionContainer(SContainerView.NONE, SContainerType.List, DateAndTestActivity.this);
                    // addAllSection and the runnable below are both posted to the same application
                    // handler, which runs them in posting order. The sections are therefore added
                    // before the containers' layouts are attached, and before allTestSection is
                    // created and titled.
                    addAllSection(scType1, scType2);
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            contentType1.removeAllViews();
                            contentType1.addView(scType1.getFullLayout(true));
                            contentType2.removeAllViews();
                            contentType2.addView(scType2.getFullLayout(true));
                            // The filter entry is titled with the selected category or type name,
                            // or with the "all tests" text when no filter is set.
                            if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
                                if (HPRuntimeModel.getInstance().getSelectOECategoryLoc() != null)
                                    allTestSection.setTitle(HPRuntimeModel.getInstance().getSelectOECategoryLoc().getName());
                                else
                                    allTestSection.setTitle(HPApplication.getInstance().getResources().getString(R.string.all_tests));
                            } else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
                                if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null)
                                    allTestSection.setTitle(HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc().getName());
                                else
                                    allTestSection.setTitle(HPApplication.getInstance().getResources().getString(R.string.all_tests));
                            }
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }

    private void addAllSection(final SectionContainer sc1, final SectionContainer sc2) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                dateSections.clear();
                // The entry is recreated on every refresh, so the title set after layout
                // attachment always applies to the current instance.
                allTestSection = new AllTestsSection(DateAndTestActivity.this, allTestsClickAction, null, null);
                sc1.addSection(allTestSection);
                DateSection dateSection = null;
                // Only other tests get a leading date section with no date, which acts as the "all
                // dates" entry. Lab tests have no such entry, so the filter entry's delimiter is
                // hidden instead.
                if (moduleId.equals(Constants.MODULE_OTHER_TESTS)) {
                    dateSection = new DateSection(DateAndTestActivity.this, moduleId, null, allDatesClickAction, null, null);
                    sc2.addSection(dateSection);
                    dateSections.add(dateSection);
                } else {
                    allTestSection.setDelimiterVisible(false);
                }
                for (Date item : dates) {
                    dateSection = new DateSection(DateAndTestActivity.this, moduleId, item, dateClickAction, null, null);
                    sc2.addSection(dateSection);
                    dateSections.add(dateSection);
                }
                // Hides the delimiter under the last section. When there are no dates, that is the
                // "all dates" entry for other tests, and no section for lab tests.
                if (dateSection != null)
                    dateSection.setDelimiterVisible(false);
                // Defaults the selection only when no date has been chosen yet. For other tests
                // the first section is the "all dates" entry, so the stored date is whatever that
                // section returns. For lab tests the newest date is checked and stored.
                if (((moduleId.equals(Constants.MODULE_LAB_TESTS) && HPRuntimeModel.getInstance().getSelectLabAnalysisDate() == null) || (moduleId.equals(Constants.MODULE_OTHER_TESTS) && HPRuntimeModel.getInstance().getSelectOtherTestDate() == null)) && dateSections != null && dateSections.size() > 0) {
                    DateSection selectDateSection = dateSections.get(0);
                    if (moduleId.equals(Constants.MODULE_OTHER_TESTS))
                        HPRuntimeModel.getInstance().setSelectOtherTestDate((Date) selectDateSection.getData());
                    else if (moduleId.equals(Constants.MODULE_LAB_TESTS)) {
                        selectDateSection.setChecked();
                        HPRuntimeModel.getInstance().setSelectLabAnalysisDate((Date) selectDateSection.getData());
                    }

                }
            }
        });
    }

    /**
     * A click without a value is ignored and the screen stays open. Otherwise the date is stored
     * for the current module and the caller gets RESULT_OK.
     */
    public SCallback dateClickAction = new SCallback() {
        @Override
        public void run(Object value) {
            if (value != null) {
                if (moduleId.equals(Constants.MODULE_OTHER_TESTS))
                    HPRuntimeModel.getInstance().setSelectOtherTestDate((Date) value);
                else if (moduleId.equals(Constants.MODULE_LAB_TESTS))
                    HPRuntimeModel.getInstance().setSelectLabAnalysisDate((Date) value);

                setResult(RESULT_OK);
                finish();
            }
        }
    };

    public SCallback allTestsClickAction = new SCallback() {
        @Override
        public void run(Object value) {
            Intent allTestIntent = new Intent(DateAndTestActivity.this, WheeelDialogActivity.class);
            startActivityForResult(allTestIntent, 1100);
        }
    };

    /**
     * Clearing the stored date to null is how "all dates" is chosen for other tests.
     */
    public SCallback allDatesClickAction = new SCallback() {
        @Override
        public void run(Object value) {
            HPRuntimeModel.getInstance().setSelectOtherTestDate(null);
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void syncAction() {
        super.syncAction();

        // Queues a low-priority data sync for the current module. The job receives updateUI, which
        // rebuilds this list when called.
        if (moduleId == Constants.MODULE_LAB_TESTS) {
            SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(updateUI), Priority.LOW);
        } else if (moduleId == Constants.MODULE_OTHER_TESTS) {
            SyncManager.getInstance().addJob(new SyncOtherExaminationsDataJob(updateUI), Priority.LOW);
        }

    }
}

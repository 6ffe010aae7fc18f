/*
 * Shows one lab analysis result section for the analysis that the runtime model holds as selected.
 * onCreate sets the layout and runs the base activity's setup, then calls addSection unless the
 * application reports it was terminated. addSection starts a background task whose only work is to
 * post a runnable to the main handler. That runnable does the locale lookup and builds the view on
 * the main thread. The section's data is then filled 100 ms later by a second posted runnable.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;

public class LabTestShowGistogramActivity extends BaseMenuActivity {

    private LinearLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_lab_test_show_gistogram);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            addSection();
        }
    }

    private void addSection() {
        new HPAsyncTask(this, false) {

            @Override
            protected Object doInBackground(Object... params) {

                // Views may only be touched on the main thread, so the whole body is posted to the
                // application handler rather than run inside doInBackground.
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The area is cleared first, so a repeated call replaces the old section,
                        // and if the query below throws the area is left empty.
                        content.removeAllViews();
                        UserLabAnalysisE userData = HPRuntimeModel.getInstance().getSelectUserLabAnalysis();
                        // With no selected analysis in the runtime model, nothing is added and
                        // content stays empty.
                        if (userData != null) {
                            try {
                                LabAnalysisLocE analysisLoc = LabAnalysisLocEDao.getAnalysisByParentAndLocale(userData.getAnalysis(),
                                        HPModel.getInstance().getLocaleType());
                                final LabTestsSection labTestSection = new LabTestsSection(LabTestShowGistogramActivity.this, userData,
                                        analysisLoc, null, HPRuntimeModel.getInstance().isShowLARange());
                                content.addView(labTestSection, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                                // initData is deferred by 100 ms, so it runs only after the
                                // current runnable has finished adding the section to content.
                                HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        labTestSection.initData();
                                    }
                                }, 100);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


                return null;
            }
        }.execute();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initComponents() {
        content = (LinearLayout) findViewById(R.id.view_content);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

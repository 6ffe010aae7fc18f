/*
 * Lists every result the user has for one lab analysis as stacked LabTestsSection views, newest
 * first, in a SectionContainer. getData resolves which analysis to show from the shared
 * HPRuntimeModel selection, sets the localized title and loads the results; refreshData then
 * builds the sections on a background task, swaps the container into the screen on the main
 * handler, and fills each section 100 ms later. onCreate does the first load, and onResume
 * rebuilds with a new container when the yellow-zone preference has changed.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LabTestHistogramListActivity extends BaseMenuActivity {

    private LinearLayout content;
    
    private SectionContainer sc;
    
    /**
     * Holds the yellow-zone value seen on the previous resume; -100 marks that no resume has
     * happened yet, so the first onResume does not repeat onCreate's load.
     */
    private float yellow = -100;
    
    private List<UserLabAnalysisE> userLabAnalysisList = new ArrayList<UserLabAnalysisE>();
    
    private List<LabTestsSection> sections = new ArrayList<LabTestsSection>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_lab_test_histogram_list);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            initTitle(R.string.list);
            // The container must exist before refreshData, because initSections adds sections to
            // it.
            sc = new SectionContainer(SContainerView.NONE, SContainerType.List, this);
            refreshData();
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initComponents() {
        content = (LinearLayout) findViewById(R.id.content);
    }
    
    private void getData() {
        UserLabAnalysisE userLabAnalysis = HPRuntimeModel.getInstance().getSelectUserLabAnalysis();
        LabAnalysisE analisys = HPRuntimeModel.getInstance().getSelectLabAnalysis();
        try {
            if (userLabAnalysis != null) {
                // Reloads the selected result from the database so its analysis reference is
                // current before it is read.
                UserLabAnalysisEDao.refresh(userLabAnalysis);
                // The result's own analysis replaces the runtime-selected one only when it has a
                // group type; otherwise the separately selected analysis is used.
                if (userLabAnalysis.getAnalysis() != null && userLabAnalysis.getAnalysis().getGroupType() != null) {
                    analisys = userLabAnalysis.getAnalysis();
                }
            }
            if (analisys != null) {
                LabAnalysisLocE labAnalysisLoc = LabAnalysisLocEDao.getAnalysisByParentAndLocale(analisys, HPModel.getInstance().getLocaleType());
                if (labAnalysisLoc != null) {
                    setTitle(labAnalysisLoc.getName());
                }
                // Stays an empty list when no analysis is resolved, which makes refreshData do
                // nothing.
                userLabAnalysisList = UserLabAnalysisEDao.getAllUserLabAnalisysByTypeAndUser(analisys);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void refreshData() {
        super.refreshData();
        getData();
        // With no results the screen keeps whatever content it already had.
        if (userLabAnalysisList != null && userLabAnalysisList.size() > 0) {
            new HPAsyncTask(this) {
     
                @Override
                protected Object doInBackground(Object... params) {
                    
                    // Sections are created off the main thread, but only added to the screen in
                    // the posted runnable below.
                    initSections();
                    
                    HPApplication.getInstance().getHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            content.removeAllViews();
                            content.addView(sc.getFullLayout(true));
                        
                            // Waits 100 ms after adding the layout so each section is laid out
                            // before initData fills it.
                            HPApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for(LabTestsSection item : sections) {
                                        item.initData();
                                    }
                                }
                            }, 100);
                        }
                    }); 

                    return null;
                }
                
            }.execute();
            
        }
        
    }

    private void initSections() {
        sortCollection();
        // Spacers go before the first section and after each one; two results give spacer,
        // section, spacer, section, spacer.
        sc.addSection(new EmptySection(this, 0));
        final Map<Long, LabAnalysisLocE> locLabAnalysisMap = getLocLabAnalysisMap(userLabAnalysisList);
        for (UserLabAnalysisE item : userLabAnalysisList) {
            // The localized record is looked up by analysis id; a missing entry passes null to the
            // section.
            LabTestsSection section = new LabTestsSection(this, item, locLabAnalysisMap.get(item.getAnalysis().getId()), null, HPRuntimeModel.getInstance().isShowLARange());
            sections.add(section);
            sc.addSection(section);
            sc.addSection(new EmptySection(this, 0));
        }
    }
    
    /**
     * Fetches all localized records in one query and keys them by analysis id; when two share an
     * id the later one wins, and a null result or SQLException yields an empty map.
     */
    private Map<Long, LabAnalysisLocE> getLocLabAnalysisMap(List<UserLabAnalysisE> userLabAnalysisList) {
        List<LabAnalysisE> analysis = new ArrayList<LabAnalysisE>();
        Map<Long, LabAnalysisLocE> locLabAnalysisMap = new TreeMap<Long, LabAnalysisLocE>();
        List<LabAnalysisLocE> locLabAnalysisList;
        for (UserLabAnalysisE item: userLabAnalysisList) {
            analysis.add(item.getAnalysis());
        }
        try {
            locLabAnalysisList = (ArrayList<LabAnalysisLocE>) LabAnalysisLocEDao.getItemsByAnalysisList(analysis, HPModel.getInstance().getLocaleType());
            if (locLabAnalysisList != null) {
                for(LabAnalysisLocE item : locLabAnalysisList) {
                    locLabAnalysisMap.put(item.getAnalysis().getId(), item);
                }
                return locLabAnalysisMap;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return locLabAnalysisMap;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the flag LabTestGraphActivity sets before starting this screen.
        HPRuntimeModel.getInstance().setShowHostogramList(false);
        finish();
    }
    
    public void sortCollection() {
        Comparator comparator = new Comparator() {
            
            @Override
            public int compare(Object first, Object second) {
                if (first instanceof UserLabAnalysisE && second instanceof UserLabAnalysisE) {
                    // Compares second to first, so later dates sort first; a result from March
                    // goes ahead of one from January.
                    return ((UserLabAnalysisE)second).getDate().compareTo(((UserLabAnalysisE)first).getDate());
                }
                return -1;
            }
        };
        Collections.sort(userLabAnalysisList, comparator);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        float newYellow = HPController.getPreferenceFloat(0, Constants.KEY_YELLOW_ZONE);
        // Rebuilds only on a resume after the first and only when the value differs; a fresh
        // container is made so old sections are not kept.
        if (yellow != -100 && yellow != newYellow) {
            sc = new SectionContainer(SContainerView.NONE, SContainerType.List, this);
            refreshData();
        }
        yellow = newYellow;
    }

}

/*
 * Shows one lab analysis for the current user either as a chart of results over a chosen period or
 * as a histogram section, switching between the two through the shared HPRuntimeModel flags
 * isChart and isOnlyChart. onResume triggers initScreen, which fills titles synchronously, builds
 * the histogram when not in chart mode, and waits for the first layout pass before sizing the
 * GraphView. Chart data flows fillData → optional first-time background sync → loadData →
 * initGraphData, which posts the series to the graph on the main handler. The period dialog and
 * the chart/list buttons re-enter this path whenever the runtime's selected period or mode
 * changes.
 */
package com.quabetro.izdorov.activity.lab_test;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.chart.GraphView;
import com.quabetro.izdorov.component.section.LabTestsSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.GraphActivityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LabTestGraphActivity extends BaseMenuActivity {

    private GraphView graphView;
    private LinearLayout interval;
    private LinearLayout viewList;
    private LinearLayout viewChart;
    private LinearLayout footer;
    private ScrollView histogram;
    private TextView noData;
    private TextView selectedPeriod;
    private TextView titleDate;
    private ToggleButton currentToggle;
    /**
     * Series for the chart, one inner list per line; null means not loaded yet, which initScreen
     * and the chart button use to decide whether to call fillData.
     */
    private List<List<GraphData>> data = null;

    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();

    private List<GraphPeriod> intervalList;
    /**
     * Index into intervalList of the currently selected period, passed to the dialog so it opens
     * with that entry marked; 4 is the starting selection.
     */
    private int intervalListIndex = 4;
    
    private LabTestsSection labTestSection;

    private LinearLayout histogramContent;
    
    private LabAnalysisE labAnalysis;
    
    private LabAnalysisLocE labAnalysisLoc;
    
    /**
     * Last yellow-zone preference value the screen was built with; -100 is a starting marker so
     * the first onResume normally rebuilds, because the preference defaults to 5.
     */
    private float yellow = -100;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.lab_graph);
        super.onCreate(savedInstanceState);
        if (HPApplication.getInstance().isHasBeenTerminated()) {
        }
    }

    /**
     * The global-layout listener removes itself on its first call, so sizing runs once per
     * initScreen and only after views have real heights; footer.getHeight() would be 0 before
     * layout.
     */
    private void initScreen() {
        final LinearLayout root = (LinearLayout) findViewById(R.id.root);
        ViewTreeObserver vto = root.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                final Handler handle = HPApplication.getInstance().getHandler();
                handle.post(new Runnable() {
                
                    @Override
                    public void run() {
                        // Posted to the main handler rather than run inline, so sizing and the
                        // data load happen after the layout callback returns.
                        initDimentionScreen();
                        if (runtime.isChart() && data == null) {
                            fillData();
                        }
                    }
                });
            }
        });
        // Runs synchronously before layout completes, so the title and period label are set before
        // the deferred sizing and data load.
        initData();
        if (!runtime.isChart()) {
            showHistogram();
        }
    }   
    
    @SuppressWarnings("deprecation")
    private void initDimentionScreen() {
        // Padding coefficients are fractions of the graph size; portrait (0/180) uses a smaller
        // top and bottom margin and a wider left one than landscape (90/270).
        final Display display = getWindowManager().getDefaultDisplay();
        if ((display.getRotation() == Surface.ROTATION_0)
                || (display.getRotation() == Surface.ROTATION_180)) {
            graphView.PADDING_BOTTOM_KOEF = 0.08f;
            graphView.PADDING_LEFT_KOEF = 0.18f;
            graphView.PADDING_RIGHT_KOEF = 0.05f;
            graphView.PADDING_TOP_KOEF = 0.08f;
        } else {
            if ((display.getRotation() == Surface.ROTATION_270)
                    || (display.getRotation() == Surface.ROTATION_90)) {
                graphView.PADDING_BOTTOM_KOEF = 0.15f;
                graphView.PADDING_LEFT_KOEF = 0.11f;
                graphView.PADDING_RIGHT_KOEF = 0.03f;
                graphView.PADDING_TOP_KOEF = 0.15f;
            }
        }
        // Visibility is fixed before the size is computed so the graph and histogram match the
        // current mode.
        updateLayout();
        // Example: a display 1280 tall with a 200-high footer gives heightGraphView 1080, and the
        // graph is initialised at width × 980 after the fixed 100 reserve.
        int heightGraphView = display.getHeight() - footer.getHeight();
        graphView.init(display.getWidth(), heightGraphView - 100);
        // Re-pushes the current data, so a rotation redraws the graph at the new size without
        // reloading from the database.
        initGraphData(); 
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
 
    private void initGraphData() {
        HPApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // The no-data text replaces the graph when nothing is loaded, when there are no
                // series, or when the first series has no points.
                if ((data == null) || (data.size() == 0) || (data.get(0).size() == 0)) {
                    graphView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    graphView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    graphView.setData(data, runtime.getGraphUnit());
                }
            }
        });
    }

    @Override
    public void initComponents() {
        graphView = (GraphView) findViewById(R.id.graphView);
        footer = (LinearLayout) findViewById(R.id.footer);
        interval = (LinearLayout) findViewById(R.id.select_interval);
        noData = (TextView) findViewById(R.id.no_data);
        selectedPeriod = (TextView) findViewById(R.id.graph_interval);
        histogram = (ScrollView) findViewById(R.id.graph_histogram);
        titleDate = (TextView) findViewById(R.id.title_date);
        if (!runtime.isChart()) {
            histogramContent = (LinearLayout) findViewById(R.id.histogram_content);
            viewChart = (LinearLayout) findViewById(R.id.view_chart_button);
            viewList = (LinearLayout) findViewById(R.id.view_list_button);
        }
        // Builds the period dialog once; the callback receives the chosen index, updates the
        // label, and reloads only when the runtime's current and previous periods differ.
        intervalList = GraphPeriod.getAllItemsForLabTests();
        DialogUtils.createGraphPeriodDialog(this, intervalList, new SCallback() { 
            public void run(Object value) {
                if (value != null) {
                    intervalListIndex = (Integer)value;
                    selectedPeriod.setText(HPApplication.getInstance().getResources().getString(intervalList.get(intervalListIndex).getId()));
                
                    // After a reload the current period is recorded as previous, so reopening the
                    // dialog and picking the same period does not query again.
                    if (runtime.getGraphPeriod().name() != runtime.getGraphPreviousPeriod().name()) {
                        fillData();
                        runtime.setGraphPreviousPeriod(runtime.getGraphPeriod());
                        initGraphData();
                    }
                } 
            }
        });
    }

    @Override
    public void initListeners() {
        interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog built in initComponents with the current selection preselected.
                DialogUtils.ShowGraphPeriodDialog(intervalListIndex);
            }
        });
        if (!runtime.isChart()) {
            viewList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag read elsewhere to mark that the list screen is open;
                    // LabTestHistogramListActivity clears it when it closes.
                    HPRuntimeModel.getInstance().setShowHostogramList(true);
                    FlurryAgent.logEvent(getString(R.string.flurry_lab_test_gistogr));
                    Intent histogramListIntent = new Intent(LabTestGraphActivity.this, LabTestHistogramListActivity.class);
                    startActivity(histogramListIntent);                    
                }
            });
            viewChart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(getString(R.string.flurry_lab_test_chart));
                    // Switches to chart mode in place and loads data only the first time; later
                    // switches reuse the loaded series.
                    runtime.setIsChart(true);
                    updateLayout();
                    if (data == null) {
                        fillData();
                    }
                }
            });
        }
    }
    
    private void initData() {
        // All title and name lookups are skipped when no graph period is set.
        if (HPRuntimeModel.getInstance().getGraphPeriod() != null) { 
            selectedPeriod.setText(runtime.getGraphPeriod().getId());    
            if (runtime.isChart()) {
                // Chart mode titles with the runtime's graph date; histogram mode uses the date of
                // the selected lab result.
                initTitle(runtime.getGraphTitle());
            } else {
                initTitle(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
            }
            if (runtime.getSelectUserLabAnalysis() != null && runtime.getSelectUserLabAnalysis().getAnalysis() != null) {
                try {
                    labAnalysis = HPRuntimeModel.getInstance().getSelectUserLabAnalysis().getAnalysis();
                    // Stores the localized analysis record in a field; showHistogram later passes
                    // it to LabTestsSection, so it must be resolved before the histogram is built.
                    labAnalysisLoc = LabAnalysisLocEDao.getAnalysisByParentAndLocale(labAnalysis, HPModel.getInstance().getLocaleType());
                    if (labAnalysisLoc != null && labAnalysisLoc.getName() != null) {
                        setTitle(labAnalysisLoc.getName());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    private void loadData() {
        try {
            // The runtime's graph parameter is cast to LabAnalysisE; on SQLException data keeps
            // its earlier value, so the first failure leaves it null and the no-data text appears.
            data = UserLabAnalysisEDao.getGraphData((LabAnalysisE) runtime.getGraphParam(), runtime.getGraphStartDate(), runtime.getGraphEndDate());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * titleDate is looked up in initComponents in both chart and histogram mode.
     */
    private void initTitle(Date date) {
        if (date != null) {
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(date);
            // Uses the device's long date format, so the order and month names follow the user's
            // locale settings.
            String _date = DateFormat.getLongDateFormat(HPApplication.getContext()).format(date);
            titleDate.setText(_date);
        }
    }
    
        
    private void fillData() {
        try {
        
            UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());
            // A null last-sync date for lab analyses means this user has never synced them, so the
            // chart range is fetched from the server before reading the local database.
            if (user.getLastSyncDate(TaskType.kTaskTypeLabAnalysis) == null) {
                
                new HPAsyncTask(this, true) {
     
                    @Override
                    protected Object doInBackground(Object... params) {
                        SyncLabAnalysisDataJob job = new SyncLabAnalysisDataJob(runtime.getGraphStartDate(),
                                runtime.getGraphEndDate());
                        // The sync flag is set only around the job, letting other code see that a
                        // sync is in progress while it runs on the background thread.
                        HPModel.getInstance().setIsSyncNow(true);
                        job.execute();
                        HPModel.getInstance().setIsSyncNow(false);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // onPostExecute runs on the main thread after the sync, so the database is
                        // read only once the job has stored its results.
                        loadData();
                        initGraphData();
                        super.onPostExecute(result);
                    }
                    
                }.execute();

            } else {
                loadData();
                initGraphData();
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds five period toggles with ids 2005–2009 and hands them to a periods dialog; the first
     * time the last one (full period) is checked, afterwards the toggle chosen before.
     */
    private void createDialog() {
        List<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
        toggleButtons.add(GraphActivityUtils.createToggleButton(this,
                2005, R.string.period_6_months));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2006,
                R.string.period_1_year));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2007,
                R.string.period_3_years));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2008,
                R.string.period_10_years));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2009,
                R.string.period_full));
        ToggleButton toggleButton;
        if (currentToggle == null) {
            toggleButton = GraphActivityUtils.findToogleByID(2009,
                    toggleButtons);
        } else {
            toggleButton = GraphActivityUtils.findToogleByID(currentToggle.getId(),
                    toggleButtons);
        }
        toggleButton.setChecked(true);
        currentToggle = toggleButton;
        DialogUtils.createGraphPeriodsDialog(this, toggleButtons, new SCallback() {

            @Override
            public void run(Object value) {
                ToggleButton button = (ToggleButton) value;
                // The label and checked state always follow the tap, but currentToggle and the
                // reload change only when the runtime's period actually differs from the previous
                // one.
                currentToggle.setChecked(false);
                button.setChecked(true);
                selectedPeriod.setText(button.getText());
                if (!runtime.getGraphPeriod().name().equals(runtime.getGraphPreviousPeriod().name())) {
                    currentToggle = button;
                    runtime.setGraphPreviousPeriod(runtime.getGraphPeriod());
                    fillData();
                }
            }
        });
    }

    /**
     * Null checks let this run in any order relative to view lookup; the chart and histogram are
     * always shown exclusively.
     */
    private void updateLayout() {
        if (histogram != null) {
            histogram.setVisibility(runtime.isChart() ? View.GONE : View.VISIBLE);
        }
        if (graphView != null) {
            graphView.setVisibility(runtime.isChart() ? View.VISIBLE : View.GONE);
        }
    }
    
    private void showHistogram() {
        // The background step only posts to the main handler, because the section and view changes
        // must happen on the UI thread.
        new HPAsyncTask(this, false) {
            
            @Override
            protected Object doInBackground(Object... params) {          
                HPApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        final UserLabAnalysisE userLabAnalysis = HPRuntimeModel.getInstance().getSelectUserLabAnalysis();
                        if (userLabAnalysis != null) {
                            labTestSection = new LabTestsSection(LabTestGraphActivity.this, userLabAnalysis, labAnalysisLoc, null, true);
                            histogramContent.addView(labTestSection, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            histogramContent.setGravity(Gravity.CENTER);
                            if (labAnalysisLoc != null) {
                                labAnalysisLoc.getDescription();
                            }
                            final LabAnalysisType type = userLabAnalysis.getAnalysis().getAnalysisType();
                            // The 100 ms delay lets the newly added section be laid out before its
                            // data is filled in.
                            HPApplication.getInstance().getHandler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    labTestSection.initData();
                                    // BN and QL analysis types have no chart, so the chart button
                                    // is hidden for them.
                                    if (type == LabAnalysisType.BN || type == LabAnalysisType.QL) {
                                        viewChart.setVisibility(View.GONE);
                                    }
                                }
                            }, 100);
                        }
                    }
                    
                });
                return null;
            }
        }.execute();            
    } 

    @Override
    public void onBackPressed() {
        // Back from a chart that was opened from the histogram returns to the histogram instead of
        // leaving; a chart-only screen exits directly.
        if (runtime.isChart() && !runtime.isOnlyChart()) {
            runtime.setIsChart(false);
            updateLayout();
        } else {
            GraphActivityUtils.onBackPressed();
            // Clears the shared runtime flags so the next graph screen starts in histogram mode.
            runtime.setOnlyChart(false);
            runtime.setIsChart(false);
            HPRuntimeModel.getInstance().setOpenActivity(false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation does not recreate the activity here, so paddings and graph size are recomputed
        // for the new orientation.
        initDimentionScreen();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Rebuild the screen when the yellow-zone setting has changed
        float newYellow = PreferenceManager.getDefaultSharedPreferences(this).getFloat(Constants.KEY_YELLOW_ZONE, 5);
        // On a change the histogram content is emptied first, because showHistogram adds a new
        // section rather than replacing the old one.
        if (yellow != newYellow) {
            yellow = newYellow;
            if (histogramContent != null) {
                histogramContent.removeAllViews();
            }
            initScreen();
        }
    }

}

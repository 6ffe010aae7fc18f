/*
 * Shows a chart of the user's self-measurement values for the parameters and period held in
 * HPRuntimeModel, with dialogs to change the period and the parameters. In onCreate, initData
 * builds the checked parameter list and its dialog. After the first layout pass,
 * initdimentionScreen sizes GraphViewSM, and fillData runs if no series is loaded yet. fillData
 * syncs measurements in the background, then loadUserParamsData queries the values and builds the
 * coloured series, the date bounds and the value range. initGraphData hands them to the view on
 * the main thread. Dialog callbacks rerun fillData, and a rotation reruns the sizing.
 */
package com.quabetro.izdorov.activity.self;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.chart.GraphViewSM;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameters;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.other.SMGraphData;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMValueEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.selfMeasurementsLoc.SMParameterLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncSelfMeasurementDataJob;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.GraphActivityUtils;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SelfGraphActivity extends BaseMenuActivity {

    private GraphViewSM graphView = null;
    private LinearLayout footer = null;
    private LinearLayout periodContainer = null;
    private LinearLayout paramContainer = null;
    private TextView selectedPeriod = null;
    private TextView noData = null;

    /**
     * Series handed to GraphViewSM, one per parameter that matched, each with its colour; fillData
     * clears it before every reload.
     */
    private LinkedList<SMGraphData> data = new LinkedList<>();

    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();
    /**
     * Index into intervalList, passed to the period dialog as the current choice and replaced by
     * the index that dialog returns.
     */
    private int intervalListIndex = 2;
    private List<GraphPeriod> intervalList;
    private SCallback update;


    /**
     * Value lists returned by SMValueEDao, one per entry of selectedSelfParams in the same order;
     * loadUserParamsData relies on that order to pair each list with its parameter.
     */
    private List<List<GraphData>> selfs;
    private List<List<GraphData>> weathers;
    /**
     * Parameters actually charted; when it is empty, loadUserParamsData fills it with every
     * checked entry of parameterList.
     */
    private List<SMUserParameterE> selectedSelfParams = new ArrayList<>();
    /**
     * All graph parameters from the runtime model; a parameter's position here picks its colour.
     */
    private List<SMUserParameterE> selfParametersList = null;
    /**
     * Smallest and largest value over all charted series, widened by the red range in profile
     * mode, and stored back into the runtime model.
     */
    private SMUserParameterE.SMMinMaxValue smMinMaxValue;
    private List<SMParameters> parameterList = new ArrayList<>();



    /**
     * Earliest and latest point dates across all series; fillData resets only startDate, so
     * endDate can only move later between loads.
     */
    private Date startDate;
    private Date endDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist by the time the base class's
        // own onCreate code runs.
        setContentView(R.layout.self_graph);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            LinearLayout root = (LinearLayout)findViewById(R.id.root);
            // The graph can only be sized once the footer has been measured, which the first
            // global layout pass guarantees.
            final ViewTreeObserver vto = root.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed straight away so the sizing and the initial load run once, not on
                    // every later layout pass.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initdimentionScreen();
                            // Loads only if nothing is charted yet; the check looks at the first
                            // series alone.
                            if (data == null || data.size() == 0
                                    || data.get(0) == null
                                    || data.get(0).getGraphDataList() == null
                                    || data.get(0).getGraphDataList().size() == 0) {
                                updateData();
                                fillData();
                            }
                        }
                    });
                }
            });
            // Runs synchronously, before the layout callback fires, so parameterList and the
            // parameter dialog exist when the first fillData runs.
            initData();
        }
    }


    /**
     * Sets the padding fractions for the current rotation, then sizes the graph from the display
     * and footer and redraws with the current data.
     */
    private void initdimentionScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
            graphView.PADDING_BOTTOM_KOEF = 0.08f;
            graphView.PADDING_LEFT_KOEF = 0.18f;
            graphView.PADDING_RIGHT_KOEF = 0.05f;
            graphView.PADDING_TOP_KOEF = 0.08f;
        } else if (display.getRotation() == Surface.ROTATION_270 || display.getRotation() == Surface.ROTATION_90) {
            graphView.PADDING_BOTTOM_KOEF = 0.15f;
            graphView.PADDING_LEFT_KOEF = 0.11f;
            graphView.PADDING_RIGHT_KOEF = 0.03f;
            graphView.PADDING_TOP_KOEF = 0.15f;
        }
        // Example: display height 1920 and footer 200 give 1720, and init gets 1620 after the
        // fixed 100 is subtracted.
        int heightGraphView = display.getHeight() - footer.getHeight();
        graphView.init(display.getWidth(), heightGraphView - 100);
        initGraphData();
    }

    /**
     * Takes the selected parameters from the runtime model, if any are set
     */
    private void updateData() {
        // The runtime list itself is assigned, not copied, so entries that loadUserParamsData adds
        // later also appear in the runtime model.
        if (HPRuntimeModel.getInstance().getSelectedSelfParams() != null) {
            selectedSelfParams = HPRuntimeModel.getInstance().getSelectedSelfParams();
        }
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    public void initListeners() {
        // Closes the parameter dialog and rebuilds the parameter list and title on the main
        // thread.
        update = new SCallback() {
            @Override
            public void run(final Object value) {
                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissParameterDialog();
                        initData();
                    }
                });
            }
        };
        if (periodContainer != null) {
            periodContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.ShowGraphPeriodDialog(intervalListIndex);
                }
            });
        }
        if (paramContainer != null) {
            paramContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.ShowGraphParameterDialog();
                }
            });
        }
    }

    @Override
    public void initComponents() {
        graphView = (GraphViewSM) findViewById(R.id.graphView);
        footer = (LinearLayout) findViewById(R.id.footer);
        selectedPeriod =(TextView) findViewById(R.id.graph_interval);
        noData = (TextView) findViewById(R.id.no_data);

        periodContainer = (LinearLayout) findViewById(R.id.select_interval);
        paramContainer = (LinearLayout) findViewById(R.id.select_param);
        intervalList = GraphPeriod.getAllItemsForSM();


        // The callback receives the chosen index or null; null leaves everything unchanged.
        DialogUtils.createGraphPeriodDialog(this, intervalList, new SCallback() {
            @Override
            public void run(Object value) {
                if (value != null) {
                    intervalListIndex = (int) value;
                    selectedPeriod.setText(HPApplication.getInstance().getResources().getString(intervalList.get(intervalListIndex).getId()));
                    // Reloads only when the runtime's current period differs from the one recorded
                    // as previous, then records it, so choosing the same period again causes no
                    // reload.
                    if (runtime.getGraphPeriod().name() != runtime.getGraphPreviousPeriod().name()) {
                        fillData();
                        runtime.setGraphPreviousPeriod(runtime.getGraphPeriod());
                    }
                }
            }
        });
    }

    private void initData() {
        // The period id is a string resource id, so the TextView shows the resource's text.
        selectedPeriod.setText(runtime.getGraphPeriod().getId());

        selfParametersList = runtime.getGraphSMParameters();

        // Rebuilt from scratch on every call, so repeated calls through the update callback add no
        // duplicates; every parameter starts checked.
        parameterList.clear();
        if (selfParametersList != null) {
            for (SMUserParameterE smParam: selfParametersList) {
                parameterList.add(new SMParameters(true, smParam));
            }
        }

        initTitle(runtime.getGraphTitle());

        // With no parameters no dialog is created, and the chart falls back to whatever
        // selectedSelfParams already holds.
        if (parameterList.size() > 0) {
            DialogUtils.createGraphParameterDialog(this, (ArrayList<SMParameters>)parameterList, new SCallback() {
                @Override
                public void run(Object value) {
                    updateData();
                    fillData();
                }
            });
        }
    }


    /**
     * Runs on the background thread of fillData; any view change it makes is posted to the main
     * handler.
     */
    private void loadUserParamsData() {
        List<GraphData> smData;
        try {
            if (selectedSelfParams.size() == 0) {
                for (SMParameters item : parameterList) {
                    if (item.getIsChecked() && item.getSmParameter() != null) {
                        selectedSelfParams.add(item.getSmParameter());
                    }
                }
            }

                // The query is bounded by the runtime graph dates; a SQLException skips the series
                // building but still lets the unit lookup below run.
                selfs = SMValueEDao.getGraphData(selectedSelfParams, runtime.getGraphStartDate(), runtime.getGraphEndDate());

            if (selfs != null && selfs.size() > 0) {
                smMinMaxValue = null;
                for(int q = 0; q < selfs.size(); q++){
                    smData = selfs.get(q);
                    for (GraphData item : smData) {
                        // The first dated point seeds both bounds, and later points only widen
                        // them; points without a date still count toward the value range.
                        if (item.getDate() != null && startDate == null) startDate = item.getDate();
                        if (item.getDate() != null && endDate == null) endDate =  item.getDate();
                        if (item.getDate() != null && item.getDate().before( startDate ) ) {
                            startDate = item.getDate();
                        }
                        if (item.getDate() != null && item.getDate().after( endDate ) ) {
                            endDate = item.getDate();
                        }
                        // The first value seeds min and max, so for the values 70, 60 and 90 the
                        // range ends as 60 to 90.
                        if (smMinMaxValue == null) {
                            smMinMaxValue = new SMUserParameterE.SMMinMaxValue((double)item.getValue(), (double)item.getValue());
                        }
                        if (smMinMaxValue.getMinValue() > item.getValue()) {
                            smMinMaxValue.setMinValue((double)item.getValue());
                        }
                        if (smMinMaxValue.getMaxValue() < item.getValue()) {
                            smMinMaxValue.setMaxValue((double)item.getValue());
                        }
                    }
                    // The colour comes from the parameter's position in the full list, not in the
                    // selection. Example: full list A, B, C with only C selected gives colour 2. A
                    // series whose parameter is not found is left out.
                    for (int i = 0; i < selfParametersList.size(); i++) {
                        if (selfParametersList.get(i).getParameter().getParameterID()
                                .equals(selectedSelfParams.get(q).getParameter().getParameterID())) {
                            data.add(new SMGraphData (smData, Constants.graphColors.get(i)));
                            break;
                        }
                    }
                }

                // In profile mode the parameter chooser appears only if the correlation module is
                // available; in every other mode it is always shown.
                if (HPRuntimeModel.getInstance().getGraphModuleType() == GraphModuleType.PROFILE) {
                    if (ModuleUtils.isAvailable(Constants.MODULE_CORRELATION)) {
                        HPApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                paramContainer.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // The red range widens the value range so it stays visible. Example: data from
                    // 60 to 90 with a red range of 50 to 100 gives 50 to 100.
                    if (HPRuntimeModel.getInstance().getGraphRedRange() != null) {
                        SMUserParameterE.SMMinMaxValue graphRedRange = HPRuntimeModel.getInstance().getGraphRedRange();
                        // Created with nulls when there were no points at all, so the red range
                        // alone sets the bounds.
                        if (smMinMaxValue == null) smMinMaxValue = new SMUserParameterE.SMMinMaxValue(null, null);
                        if (graphRedRange.getMinValue() != null && (smMinMaxValue.getMinValue() == null
                                || smMinMaxValue.getMinValue() > graphRedRange.getMinValue())) {
                            smMinMaxValue.setMinValue( graphRedRange.getMinValue() );
                        }
                        if (graphRedRange.getMaxValue() != null && (smMinMaxValue.getMaxValue() == null
                                || smMinMaxValue.getMaxValue() < graphRedRange.getMaxValue())) {
                            smMinMaxValue.setMaxValue( graphRedRange.getMaxValue() );
                        }
                    }
                } else {
                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            paramContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
                HPRuntimeModel.getInstance().setGraphSMMinMaxValue(smMinMaxValue);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The unit shown on the axis comes from the localized entry of the first selected
        // parameter.
        if (selectedSelfParams != null && selectedSelfParams.size() > 0
                && selectedSelfParams.get(0) != null && selectedSelfParams.get(0).getParameter() != null) {
            try {
                SMParameterLocE locParameter = SMParameterLocEDao
                        .getParameterByParentAndLocale(selectedSelfParams.get(0).getParameter(),
                                HPModel.getInstance().getLocaleType());
                runtime.setGraphUnit(locParameter.getUnit());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Always posts to the main handler, so it can be called from the background task as well as
     * from the UI thread.
     */
    private void initGraphData() {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // An empty first series counts as no data: the graph is hidden and the no-data
                // label is shown instead.
                if (data == null || data.size() == 0
                        || data.get(0) == null
                        || data.get(0).getGraphDataList() == null
                        || data.get(0).getGraphDataList().size() == 0) {
                    graphView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    graphView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    graphView.setData(data, startDate, endDate, runtime.getGraphUnit());
                }
            }
        });
    }

    /**
     * Syncs only the given date range, with the sync-now flag set while execute() is called.
     */
    private void uploadSelfData(Date startDate, Date endDate) {
        SyncSelfMeasurementDataJob selfJob = new SyncSelfMeasurementDataJob(startDate, endDate, true);
        HPModel.getInstance().setIsSyncNow(true);
        selfJob.execute();
        HPModel.getInstance().setIsSyncNow(false);
    }

    /**
     * Syncs, reloads and redraws on an HPAsyncTask; the data is fetched in doInBackground and the
     * view is invalidated in onPostExecute.
     */
    private void fillData() {
        new HPAsyncTask<Void, Void, Void>(this, true) {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());

                    // A user who has never synced gets a full measurement sync; otherwise only the
                    // gap from the last sync to the graph end date is fetched, and nothing at all
                    // when the last sync is already past that date.
                    if (user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements) == null) {
                        final SyncSelfMeasurementDataJob selfJob = new SyncSelfMeasurementDataJob();
                        HPModel.getInstance().setIsSyncNow(true);
                        selfJob.execute();
                        HPModel.getInstance().setIsSyncNow(false);
                    } else if (user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements).before( runtime.getGraphEndDate() )) {
                        uploadSelfData(user.getLastSyncDate(TaskType.kTaskTypeSelfMeasurements), runtime.getGraphEndDate());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                List<GraphData> list = new ArrayList<GraphData>();
                // Old results are dropped before reloading so series are not appended twice.
                if (selfs != null) selfs.clear();
                if (weathers != null) weathers.clear();
                startDate = null;
                data.clear();
                loadUserParamsData();
                initGraphData();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs after initGraphData has only posted its update, so the view may redraw
                // before the new data is set.
                graphView.invalidate();
                super.onPostExecute(result);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        GraphActivityUtils.onBackPressed();
        // Clears the graph selection in the runtime model so the next graph starts from the full
        // parameter list.
        HPRuntimeModel.getInstance().setSelectedSelfParams(null);
        HPRuntimeModel.getInstance().setSelectedWeatherParams(null);
        HPRuntimeModel.getInstance().setOpenActivity(false);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        initdimentionScreen();
    }

}

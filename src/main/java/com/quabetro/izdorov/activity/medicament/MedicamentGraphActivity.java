/*
 * Draws a bar chart of entries for the selected medicament and unit over the period held in the
 * runtime model. A one-shot global layout listener waits for the first layout pass, so that the
 * footer height is known, then sizes the chart and starts loading. Loading runs in a background
 * task. It is preceded by a medication sync when the user has never synced in the online build.
 * Each load ends in initGraphData, which shows either the chart or the empty-data label.
 */
package com.quabetro.izdorov.activity.medicament;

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
import com.quabetro.izdorov.component.ext.chart.BarChart;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.other.BarGraphData;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.GraphActivityUtils;

import java.sql.SQLException;
import java.util.List;

public class MedicamentGraphActivity extends BaseMenuActivity {

    /**
     * Cached reference to the shared runtime model, which supplies the title, period dates, unit,
     * medicament and graph unit.
     */
    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();

    private List<BarGraphData> data;

    private TextView selectedPeriod;
    private LinearLayout intervals;
    private TextView noData;
    private BarChart barChart;
    private LinearLayout footer;

    private List<GraphPeriod> intervalList;
    /**
     * Index into intervalList that is handed to the period dialog, and replaced by the index the
     * dialog reports back.
     */
    private int intervalListIndex = 1;

    private MedicamentUnitE unit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.medicament_graph);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            final LinearLayout root = (LinearLayout) findViewById(R.id.root);
            ViewTreeObserver vto = root.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed on its first call, so sizing and loading run once,
                    // not on every later layout pass.
                    root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initdimentionScreen();
                            fillData();
                        }
                    });

                }
            });
            initData();

        }
    }

    private void initdimentionScreen() {
        Display display = getWindowManager().getDefaultDisplay();
        // The padding coefficients depend on rotation: the 0° and 180° set uses more left padding,
        // and the 90° and 270° set uses more top and bottom padding.
        if(display.getRotation()==Surface.ROTATION_180||display.getRotation()==Surface.ROTATION_0){
            barChart.PADDING_BOTTOM_KOEF = 0.08f;
            barChart.PADDING_LEFT_KOEF = 0.18f;
            barChart.PADDING_RIGHT_KOEF = 0.05f;
            barChart.PADDING_TOP_KOEF = 0.08f;
        }else if(display.getRotation()==Surface.ROTATION_270||display.getRotation()==Surface.ROTATION_90){
            barChart.PADDING_BOTTOM_KOEF = 0.15f;
            barChart.PADDING_LEFT_KOEF = 0.11f;
            barChart.PADDING_RIGHT_KOEF = 0.03f;
            barChart.PADDING_TOP_KOEF = 0.15f;
        }
        // The chart height is the display height minus the footer and a further 100 px, for
        // example 1920 − 150 − 100 = 1670; the footer height is only non-zero after layout, which
        // is why this runs from the layout listener.
        int heightGraphView = display.getHeight() - footer.getHeight();
        barChart.init(display.getWidth(), heightGraphView-100);
        initGraphData();
    }

    private void initGraphData() {
        HPApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                // Posted to the main handler; null or empty data hides the chart and shows the
                // no-data label instead.
                if (data != null && data.size() != 0) {
                    barChart.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    barChart.setData(data, runtime.getGraphUnit());

                } else {
                    barChart.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void initListeners() {
        if (intervals != null) {
            intervals.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    DialogUtils.ShowGraphPeriodDialog(intervalListIndex);
                }
            });
        }
    }

    @Override
    public void initComponents() {
        barChart = (BarChart) findViewById(R.id.bar_chart);
        footer = (LinearLayout) findViewById(R.id.footer);
        intervals = (LinearLayout) findViewById(R.id.select_interval);
        noData = (TextView) findViewById(R.id.no_data);
        selectedPeriod = (TextView) findViewById(R.id.graph_interval);

        intervalList = GraphPeriod.getAllItemsForMedicament();
        // The dialog reports the chosen index; a null value leaves everything unchanged.
        DialogUtils.createGraphPeriodDialog(this, intervalList, new SCallback() {
            @Override
            public void run(Object value) {
                if (value != null) {
                    intervalListIndex = (Integer) value;
                    selectedPeriod.setText(HPApplication.getInstance().getResources()
                            .getString(intervalList.get(intervalListIndex).getId()));
                    // Data is reloaded only when the runtime model's current period differs from
                    // the recorded previous one, which is then updated; initGraphData here redraws
                    // with the data already held, and fillData's own completion draws again with
                    // the new data.
                    if (runtime.getGraphPeriod().name() != runtime.getGraphPreviousPeriod().name()) {
                        fillData();
                        runtime.setGraphPreviousPeriod(runtime.getGraphPeriod());
                        initGraphData();
                    }
                }
            }
        });

        loadUnit();
    }

    public void initData() {
        initTitle(runtime.getGraphTitle());
        selectedPeriod.setText(runtime.getGraphPeriod().getId());

    }

    /**
     * unit is read once during setup; a null unit makes loadData skip the query and keep the
     * previous data.
     */
    private void loadUnit() {
        unit = runtime.getSelectMedicamentUnit();
    }

    private void loadData() {
        try {
            if (unit != null) {
                // Queries entries between the runtime model's start and end dates for the
                // medicament held as the graph parameter, in the chosen unit.
                data = MedicamentEntryEDao.getBarGraphData(runtime.getGraphStartDate(), runtime.getGraphEndDate(),
                        (MedicamentLocE) runtime.getGraphParam(), unit);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void fillData() {
        try {
            UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());
            // A sync runs first only when the user has no recorded medication sync date and the
            // build is flagged as online; otherwise data comes straight from the local database.
            if (user.getLastSyncDate(TaskType.kTaskTypeMedication) == null
                    && getResources().getBoolean(R.bool.isOnlineApp)) {

                new HPAsyncTask(this, true) {

                    @Override
                    protected Object doInBackground(Object... params) {
                        SyncMedicamentDataJob job = new SyncMedicamentDataJob(runtime.getGraphStartDate(), runtime.getGraphEndDate());
                        // The model's sync-now flag is true for the duration of the job.
                        HPModel.getInstance().setIsSyncNow(true);
                        job.execute();
                        HPModel.getInstance().setIsSyncNow(false);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // In this branch loadData runs in onPostExecute on the main thread, unlike
                        // the other branch, which loads in doInBackground.
                        loadData();
                        initGraphData();
                        super.onPostExecute(result);
                    }
                }.execute();
            } else {
                new HPAsyncTask(this, true) {

                    @Override
                    protected Object doInBackground(Object... params) {
                        loadData();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        super.onPostExecute(result);
                        initGraphData();
                    }
                }.execute();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; the screen returns RESULT_OK after
        // GraphActivityUtils.onBackPressed runs.
        GraphActivityUtils.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the padding and size for the new orientation, then clears the marker bar.
        initdimentionScreen();
        barChart.setMarkerBar(null);
    }

}

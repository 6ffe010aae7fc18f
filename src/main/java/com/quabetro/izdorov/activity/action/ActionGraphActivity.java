/*
 * Shows a chart of the values recorded for one action parameter between a start and end date, or a
 * "no data" label when no points come back, with a dialog for picking the period. The action,
 * parameter, dates, unit, title and period are all read from the shared HPRuntimeModel singleton.
 * After the first layout pass the graph is sized from the display and footer, and fillData runs a
 * one-time background action sync if the user has never synced actions, then loads points into the
 * data field. initGraphData posts to the application handler and either shows the graph with that
 * data or shows the label.
 */
package com.quabetro.izdorov.activity.action;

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
import com.quabetro.izdorov.component.ext.chart.GraphView;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncActionsDataJob;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.GraphActivityUtils;

import java.sql.SQLException;
import java.util.List;

public class ActionGraphActivity extends BaseMenuActivity {
    private GraphView graphView = null;
    private LinearLayout footer = null;
    private LinearLayout interval = null;
    private TextView selectedPeriod = null;
    private List<GraphPeriod> intervalList;
    private TextView noData;
    /**
     * Index of the selected period within intervalList; it starts at 1 and is handed to the period
     * dialog so that entry is preselected.
     */
    private int intervalListIndex = 1;
    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();
    /**
     * One list per series; the chart is shown only when the outer list is non-empty and its first
     * series has at least one point.
     */
    private List<List<GraphData>> data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_graph);
        super.onCreate(savedInstanceState);
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            final LinearLayout root = (LinearLayout) findViewById(R.id.root);

            ViewTreeObserver vto = (root).getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    (root).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Posting defers the work until the current layout pass finishes, so
                    // footer.getHeight() in initdimentionScreen returns the laid-out height.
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
        // Portrait gets a wider left margin (0.18) for axis labels, while landscape uses a
        // narrower left margin (0.11) and taller top and bottom margins (0.15).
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

        // The graph takes the display height minus the footer, and 100 more pixels are taken off
        // when it is initialised. For example, a 1920 display with a 200 footer gives 1720, so
        // init receives 1620.
        int heightGraphView = display.getHeight() - footer.getHeight();

        graphView.init(display.getWidth(), heightGraphView - 100);
        // Re-applies whatever data is currently held, so a resize after rotation redraws the chart
        // without querying again.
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
                // An empty first series counts as no data, even if other series hold points.
                if (data != null && data.size() != 0 && data.get(0).size() != 0) {
                    graphView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    graphView.setData(data, runtime.getGraphUnit());
                } else {
                    graphView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void initListeners() {
        if (interval != null) {
            interval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.ShowGraphPeriodDialog(intervalListIndex);
                }
            });
        }
    }

    @Override
    public void initComponents() {
        graphView = (GraphView) findViewById(R.id.graphView);
        footer = (LinearLayout) findViewById(R.id.footer);
        selectedPeriod = (TextView) findViewById(R.id.graph_interval);
        noData = (TextView) findViewById(R.id.no_data);
        interval = (LinearLayout) findViewById(R.id.select_interval);

        intervalList = GraphPeriod.getAllItemsForAction();
        DialogUtils.createGraphPeriodDialog(this, intervalList, new SCallback() {
            @Override
            public void run(Object value) {
                if (value != null) {
                    intervalListIndex = (Integer) value;
                    selectedPeriod.setText(HPApplication.getInstance().getResources()
                            .getString(intervalList.get(intervalListIndex).getId()));
                    // A reload happens only when the runtime's current period differs by name from
                    // the previous one, and the current period is then recorded as the previous
                    // one so choosing the same period again does nothing.
                    if (runtime.getGraphPeriod().name() != runtime.getGraphPreviousPeriod().name()) {
                        // fillData refreshes the chart on its own once loading ends; the
                        // initGraphData call below redraws at once with whatever data currently
                        // holds.
                        fillData();
                        runtime.setGraphPreviousPeriod(runtime.getGraphPeriod());
                        initGraphData();
                    }
                }
            }
        });
    }

    private void initData() {
        initTitle(runtime.getGraphTitle());
        // The period's id is a string resource id, so the label shows the localised period name.
        selectedPeriod.setText(runtime.getGraphPeriod().getId());

    }

    private void loadData() {
        try {
            if (runtime.getGraphAction() != null) {
                // If no action is selected or the query throws, data keeps its earlier value, and
                // the chart shows that or the no-data label.
                data = UserActionEDao.getGraphData((ActionE) runtime.getGraphAction(),
                        (ActionCategoryParameterE) runtime.getGraphParam(), runtime.getGraphStartDate(),
                        runtime.getGraphEndDate());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void fillData() {
        try {
            UserE user = UserEDao.findByPK(HPModel.getInstance().getUserId());
            // A null last-sync date for actions means this user's action data has never been
            // synced, so it is fetched for the graph's date range before anything is read locally.
            if (user.getLastSyncDate(TaskType.kTaskTypeAction) == null) {
                new HPAsyncTask(ActionGraphActivity.this, true) {
                    @Override
                    protected Object doInBackground(Object... params) {
                        SyncActionsDataJob job = new SyncActionsDataJob(runtime.getGraphStartDate(),
                                runtime.getGraphEndDate());
                        // The model's sync flag is true only while the job runs in the background.
                        HPModel.getInstance().setIsSyncNow(true);
                        job.execute();
                        HPModel.getInstance().setIsSyncNow(false);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        // Local data is read only after the sync has finished, so the chart
                        // includes the newly synced points.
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

    @Override
    public void onBackPressed() {
        GraphActivityUtils.onBackPressed();
        // Leaving this screen always reports RESULT_OK to the activity that started it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the graph geometry is recomputed for the new rotation, and the loaded data is
        // redrawn without another query.
        initdimentionScreen();
    }
}

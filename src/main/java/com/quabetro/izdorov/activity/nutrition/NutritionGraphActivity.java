/*
 * Shows a chart of the current user's values for one action parameter and lets the user pick the
 * period shown. Title, period, parameter, date range and unit all come from the shared runtime
 * model, and the period picker writes its choice back into the same controls. Data is loaded in
 * the post-execute step of an async task and handed to the graph view together with the unit.
 * Layout changes resize the graph to the space above the footer and hand it the data again, so the
 * chart follows rotation and resizing.
 */
package com.quabetro.izdorov.activity.nutrition;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.ext.chart.GraphView;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryParameterE;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.GraphActivityUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NutritionGraphActivity extends BaseMenuActivity implements View.OnLayoutChangeListener {
    private GraphView graphView = null;
    private LinearLayout footer = null;

    private LinearLayout interval = null;
    private TextView selectedPeriod = null;
    private ToggleButton currentToggle;

    /**
     * One inner list per plotted series, as returned by the DAO; it stays null until loadData
     * succeeds.
     */
    private List<List<GraphData>> data;
    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout listener is attached before the view is set, so the first layout pass already
        // sizes the graph.
        final View newView = getLayoutInflater().inflate(R.layout.nutrition_graph, null);
        newView.addOnLayoutChangeListener(this);
        setContentView(newView);
        super.onCreate(savedInstanceState);
        // initData reads selectedPeriod, which is only assigned in initComponents; this class
        // never calls initComponents itself, so the base onCreate must have done so first.
        if(!HPApplication.getInstance().isHasBeenTerminated()) {
            initData();
            fillData();
        }
    }

    @Override
    public void initListeners() {
        if (interval != null) {
            interval.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createDialog();
                }
            });
        }
    }

    @Override
    public void initComponents() {
        graphView = (GraphView) findViewById(R.id.graphView);
        footer = (LinearLayout) findViewById(R.id.footer);
        selectedPeriod = (TextView) findViewById(R.id.graph_interval);
        interval = (LinearLayout) findViewById(R.id.select_interval);
    }

    private void initData() {
        setTitle(runtime.getGraphTitle());
        selectedPeriod.setText(runtime.getGraphPeriod().getId());
    }

    /**
     * A SQLException is printed and leaves data at its previous value, which may still be null.
     */
    private void loadData() {
        try {
            data = UserActionEDao.getGraphData(null, (ActionCategoryParameterE) runtime.getGraphParam(), runtime.getGraphStartDate(), runtime.getGraphEndDate());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void fillData() {
        try {
            UserEDao.findByPK(HPModel.getInstance().getUserId());
            new HPAsyncTask(this, true) {

                @Override
                protected Object doInBackground(Object... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // data is loaded first and then drawn, so the graph gets the result of this
                    // very call.
                    loadData();
                    graphView.setData(data, runtime.getGraphUnit());
                    super.onPostExecute(result);
                }
            }.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is rebuilt on every open with fresh buttons, so the prior choice is carried over
     * by matching the id of currentToggle. With no prior choice, the button with id 2004, the one
     * labelled with the three-month string, starts checked.
     */
    private void createDialog() {
        final List<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2003, R.string.period_1_month));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2004, R.string.period_3_months));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2005, R.string.period_6_months));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2006, R.string.period_1_year));
        toggleButtons.add(GraphActivityUtils.createToggleButton(this, 2007, R.string.period_3_years));

        ToggleButton toggleButton;
        if (currentToggle == null) {
            toggleButton = GraphActivityUtils.findToogleByID(2004, toggleButtons);
        } else {
            toggleButton = GraphActivityUtils.findToogleByID(currentToggle.getId(), toggleButtons);
        }
        toggleButton.setChecked(true);
        currentToggle = toggleButton;

        DialogUtils.createGraphPeriodsDialog(this, toggleButtons, new SCallback() {
            @Override
            public void run(Object value) {
                ToggleButton button = (ToggleButton)(value);
                // currentToggle is never null here, since it is assigned just before the dialog
                // opens.
                currentToggle.setChecked(false);
                button.setChecked(true);
                selectedPeriod.setText(button.getText());
                currentToggle = button;

                // The chart is reloaded only when the runtime model reports a period different
                // from the previous one, and the previous one is then updated so that picking the
                // same period again does no work.
                if (runtime.getGraphPeriod().name() != runtime.getGraphPreviousPeriod().name()) {
                    fillData();
                    runtime.setGraphPreviousPeriod(runtime.getGraphPeriod());
                    graphView.setData(data, runtime.getGraphUnit());
                }
            }
        });
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The bottom padding factor is 0.1 when the right edge is past the bottom edge, which for
        // a view at the origin means wider than tall, and 0.05 otherwise.
        if (right > bottom) {
            graphView.PADDING_BOTTOM_KOEF = 0.1f;
        } else {
            graphView.PADDING_BOTTOM_KOEF = 0.05f;
        }
        if (bottom != oldBottom) {
            // The graph gets the height left after the footer, e.g. bottom 1200 with a 150 px
            // footer gives 1050.
            int heightGraphView = bottom - footer.getHeight();

            graphView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, heightGraphView));
            graphView.init(right, heightGraphView);
            try {
                UserEDao.findByPK(HPModel.getInstance().getUserId());
                graphView.setData(data, runtime.getGraphUnit());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        GraphActivityUtils.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }
}

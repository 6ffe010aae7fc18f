/*
 * Shows a screen listing recent changes across the task modules, and closes itself when there are
 * none. onCreate wires a ChangesAdapter to the shared changesList. refreshData then clears that
 * list and pulls changes of each TaskType from ChangeEDao for one cutoff date. It keeps the
 * changes that pass a per-type filter and tags each with a module title and id. Each type's batch
 * is sorted by sortCollection before filtering, so rows are grouped by module in a fixed order and
 * ordered by date inside each group.
 */
package com.quabetro.izdorov.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.adapter.ChangesAdapter;
import com.quabetro.izdorov.model.entity.changes.ChangeE;
import com.quabetro.izdorov.model.entity.changes.Changes;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.changes.ChangeEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChangesActivity extends BaseMenuActivity {
	
	/**
	 * Handed to ChangesAdapter by reference; refreshData only clears and refills it in place and
	 * never reassigns it, so the adapter always sees the current rows.
	 */
	private ArrayList<Changes> changesList = new ArrayList<Changes>();
	
	private ListView listView;
	private TextView dateFrom;
	private TextView dateTo;
	private TextView noData;
	private LinearLayout closeButton;
	
	private ChangesAdapter changesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fr_m_changes);
		super.onCreate(savedInstanceState);
		
		// When the application reports it has been terminated, setup stops here, so the adapter is
		// never created and refreshData does not run.
		if(HPApplication.getInstance().isHasBeenTerminated()) {
			return;
		}
		
		initTitle(R.string.new_changes);
		
		// The adapter must exist before refreshData runs, because refreshData ends by calling
		// notifyDataSetChanged on it.
		changesAdapter = new ChangesAdapter(ChangesActivity.this, R.layout.section_changes_item, changesList);
		listView.setAdapter(changesAdapter);
		
		refreshData();
		
		// Opening this screen dismisses the push notification with PUSH_NOTIFICATION_ID.
		HPController.CancelNotification(ChangesActivity.this, Constants.PUSH_NOTIFICATION_ID);
	}
	
	@Override
	public void initListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void initComponents() {
		listView = (ListView) findViewById(R.id.list);
		dateFrom = (TextView) findViewById(R.id.date_from);
		dateTo = (TextView) findViewById(R.id.date_to);
		noData = (TextView) findViewById(R.id.no_data);
		closeButton = (LinearLayout) findViewById(R.id.close);
	}
	
	/**
	 * Rebuilds changesList in seven passes, one per task type, in this order: actions,
	 * medications, nutrition, self-measurements, lab analysis, other tests, recommendations. Each
	 * pass queries changes for the cutoff date, calls ChangeEDao.update on the fetched list, sorts
	 * it newest first and appends the rows that pass its filter. A SQLException in any pass is
	 * printed and leaves that pass's list null, so that type adds no rows while the other passes
	 * still run.
	 */
	@Override
	public void refreshData() {
        Log.i(getClass().getSimpleName(), "refreshData");

        changesList.clear();

        // The cutoff is the model's last changes date; when the model has none, DateUtil.initDate
        // applied to the current date is used instead, and the same value is later shown in
        // dateTo.
        Date dateToCurrent = HPModel.getInstance().getLastChangesDateFrom();
        if (dateToCurrent == null) {
            dateToCurrent = DateUtil.initDate(new Date());
        }

        // The stored "changes" counter in preference slot 0 is read and then reset to 0 on every
        // rebuild.
        HPController.getPreferenceInt(0, "changes");
        HPController.savePreference(0, "changes", 0);
        List<ChangeE> changeEList = null;

        try {
            changeEList = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeAction, dateToCurrent, false);
            ChangeEDao.update(changeEList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(changeEList != null) {
            for (ChangeE changeE : sortCollection(changeEList)) {
                // Actions use their own test: a change synced after the cutoff is kept whatever
                // its show flag, while one synced exactly at the cutoff is kept only when getShow
                // is true. For example, a change synced one hour after the cutoff with show false
                // is kept here but would be dropped by the medication test below.
                if(changeE.getSyncDate().after(dateToCurrent) || (changeE.getSyncDate().equals(dateToCurrent) && changeE.getShow())) {
                    Changes ch = new Changes();
                    ch.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_2));
                    ch.setChange(changeE);
                    ch.setModule(Constants.MODULE_ACTIONS);
                    changesList.add(ch);
                }
            }
        }
        // Resetting to null keeps a failed query in the next pass from reusing this pass's rows.
        changeEList = null;

        try {
            changeEList = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeMedication, dateToCurrent, false);
            ChangeEDao.update(changeEList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(changeEList != null) {
            for (ChangeE changeE : sortCollection(changeEList)) {
                // Every type other than actions keeps a change only when it is shown and its sync
                // date is at or after the cutoff.
                if((changeE.getSyncDate().after(dateToCurrent) || changeE.getSyncDate().equals(dateToCurrent)) && changeE.getShow()) {
                    Changes ch = new Changes();
                    ch.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_3));
                    ch.setChange(changeE);
                    ch.setModule(Constants.MODULE_MEDICATIONS);
                    changesList.add(ch);
                }
            }
        }
        changeEList = null;

        try {
            changeEList = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeNutrition, dateToCurrent, false);
            ChangeEDao.update(changeEList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(changeEList != null) {
            for (ChangeE changeE : sortCollection(changeEList)) {
                if((changeE.getSyncDate().after(dateToCurrent) || changeE.getSyncDate().equals(dateToCurrent)) && changeE.getShow()) {
                    Changes ch = new Changes();
                    ch.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_4));
                    ch.setChange(changeE);
                    ch.setModule(Constants.MODULE_NUTRITIONS);
                    changesList.add(ch);
                }
            }
        }
        changeEList = null;

        try {
            changeEList = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeSelfMeasurements ,dateToCurrent, false);
            ChangeEDao.update(changeEList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(changeEList != null) {
            for (ChangeE changeE : sortCollection(changeEList)) {
                if((changeE.getSyncDate().after(dateToCurrent) || changeE.getSyncDate().equals(dateToCurrent)) && changeE.getShow()) {
                    Changes ch = new Changes();
                    ch.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_5));
                    ch.setChange(changeE);
                    ch.setModule(Constants.MODULE_SELF_MEASUREMENT);
                    changesList.add(ch);
                }
            }
        }
        changeEList = null;

        try {
            changeEList = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeLabAnalysis, dateToCurrent, false);
            ChangeEDao.update(changeEList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(changeEList != null) {
            for (ChangeE changeE : sortCollection(changeEList)) {
                if((changeE.getSyncDate().after(dateToCurrent) || changeE.getSyncDate().equals(dateToCurrent)) && changeE.getShow()) {
                    Changes ch = new Changes();
                    ch.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_8));
                    ch.setChange(changeE);
                    ch.setModule(Constants.MODULE_LAB_TESTS);
                    changesList.add(ch);
                }
            }
        }
        changeEList = null;

        try {
            changeEList = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeLabOtherTests, dateToCurrent, false);
            ChangeEDao.update(changeEList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(changeEList != null) {
            for (ChangeE changeE : sortCollection(changeEList)) {
                if((changeE.getSyncDate().after(dateToCurrent) || changeE.getSyncDate().equals(dateToCurrent)) && changeE.getShow()) {
                    Changes ch = new Changes();
                    ch.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_9));
                    ch.setChange(changeE);
                    ch.setModule(Constants.MODULE_OTHER_TESTS);
                    changesList.add(ch);
                }
            }
        }
        changeEList = null;

        try {
            changeEList = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeRecommendation, dateToCurrent, false);
            ChangeEDao.update(changeEList);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(changeEList != null) {
            for (ChangeE changeE : sortCollection(changeEList)) {
                if((changeE.getSyncDate().after(dateToCurrent) || changeE.getSyncDate().equals(dateToCurrent)) && changeE.getShow()) {
                    Changes ch = new Changes();
                    ch.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_14));
                    ch.setChange(changeE);
                    ch.setModule(Constants.MODULE_RECOMMENDATION);
                    changesList.add(ch);
                }
            }
        }

		// dateFrom is shown only when the model holds a last changes date; dateTo always shows the
		// cutoff, which equals that date when it exists and otherwise is the initDate value for
		// now.
		Date dateF = HPModel.getInstance().getLastChangesDateFrom();
		if(dateF != null) {
			dateFrom.setText(DateUtil.formatDate(dateF, R.string.format_time_type3));
			dateFrom.setVisibility(View.VISIBLE);
		} else {
			dateFrom.setVisibility(View.GONE);
		}
		
		dateTo.setText(DateUtil.formatDate(dateToCurrent, R.string.format_time_type3));
		dateTo.setVisibility(View.VISIBLE);
		
		
		//No changes
		if(changesList.size() == 0) {
			// With no rows the activity finishes rather than staying open on the empty message.
			finish();
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
		// The adapter holds this same list object, so it only needs to be told that the contents
		// changed.
		changesAdapter.notifyDataSetChanged();
	}

    /**
     * Sorts the given list in place with Collections.sort and returns that same list. The
     * comparator returns -1 when the first change's getDate is later than the second's, so later
     * dates move ahead: a change dated the 10th sorts before one dated the 9th. Pairs that are not
     * both ChangeE compare as 0.
     */
    public List<ChangeE> sortCollection(List<ChangeE> changeEList) {
        Comparator<Object> comparator = new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                int result = 0;
                if(o1 instanceof ChangeE && o2 instanceof ChangeE) {
                    ChangeE r1 = (ChangeE)o1;
                    ChangeE r2 = (ChangeE)o2;
                    result = 1;
                    if(r1.getDate().compareTo(r2.getDate()) == 1){
                        result = -1;
                    }
                }

                return result;
            }
        };
        Collections.sort(changeEList, comparator);
        return changeEList;
    }

	@Override
	public void onBackPressed() {
		// Back simply closes the screen.
		finish();
	}
}

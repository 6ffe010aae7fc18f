/*
 * Builds a list of today's changes for one user from the local database and shows it under a
 * from/to date header. refreshData first resets the unseen-change counters in the model and in the
 * stored user row. It then runs one query per task type in a fixed order, sorts each result newest
 * first and keeps entries whose show flag is set, wrapping each in a Changes row tagged with a
 * module title and id. Header text and the list or empty-text visibility are set in a Runnable
 * posted to the application handler. deleteAction wipes the stored changes and moves the user's
 * from-date before refreshing, and syncAction queues a background fetch job.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.ChangesAdapter;
import com.quabetro.izdorov.model.entity.changes.ChangeE;
import com.quabetro.izdorov.model.entity.changes.Changes;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.changes.ChangeEDao;
import com.quabetro.izdorov.sync.job.sync.changes.GetChangesJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MChangesFragment extends MBaseFragment {

    /**
     * Rows shown by the list. The same instance is handed to the adapter in onCreateView, and
     * refreshData clears and refills it in place rather than assigning a new list, so
     * notifyDataSetChanged can show the new content.
     */
    private ArrayList<Changes> changesList = new ArrayList<Changes>();
    private ListView listView;
    private ChangesAdapter changesAdapter;
    private TextView dateFrom, dateTo, noData;
    private LinearLayout closeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Nothing to show once the application has been terminated
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return null;
        }

        View view = inflater.inflate(R.layout.fr_m_changes, container, false);

        initComponents(view);

        closeButton.setVisibility(View.GONE);

        // Orders rows by ascending module value: a row with module 2 sorts before one with module
        // 5 because 2 - 5 is negative. This sort only affects what the list held before this call,
        // since initHeader below calls refreshData, which clears the list and refills it in query
        // order.
        Comparator<Changes> comparator = new Comparator<Changes>() {

            @Override
            public int compare(Changes lhs, Changes rhs) {
                return (int) (lhs.getModule() - rhs.getModule());
            }
        };

        Collections.sort(changesList, comparator);

        changesAdapter = new ChangesAdapter(getActivity(), R.layout.section_changes_item, changesList);
        listView.setAdapter(changesAdapter);

        // initHeader must run after the adapter is assigned, because it calls refreshData, which
        // ends with changesAdapter.notifyDataSetChanged.
        initHeader();

        return view;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_CHANGES));

        refreshData();

        // Removes the pending push notification with the shared id once this screen's header is
        // set up.
        HPController.CancelNotification(getActivity(), Constants.PUSH_NOTIFICATION_ID);
    }

    private void initComponents(View view) {
        listView = (ListView) view.findViewById(R.id.list);
        dateFrom = (TextView) view.findViewById(R.id.date_from);
        dateTo = (TextView) view.findViewById(R.id.date_to);
        noData = (TextView) view.findViewById(R.id.no_data);
        closeButton = (LinearLayout)view.findViewById(R.id.close);
    }

    @Override
    public void refreshData() {

        HPModel.getInstance().setNewChangesCount(0L);

        // The user row is updated on a separate thread, but join below blocks the calling thread
        // until that thread ends, so the stored count is already reset when updateChangesCount is
        // called. If the lookup or update throws SQLException, the error is only printed and the
        // stored count keeps its old value.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                UserE u;
                try {
                    u = UserEDao.findByPK(HPModel.getInstance().getUserId());
                    u.setChangesCount(0L);
                    UserEDao.update(u);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();

        try {
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ((MainActivity)getActivity()).updateChangesCount();

        Log.i(getClass().getSimpleName(), "refreshData");
        changesList.clear();

        List<ChangeE> actChange = null;
        // Today's date normalized by DateUtil.initDate. Every query below uses it, and the header
        // later compares the user's from-date against it after the same normalization.
        Date date = DateUtil.initDate(new Date());
        HPController.getPreferenceInt(0, "changes");
        HPController.savePreference(0, "changes", 0);
        // Seven blocks follow, one per task type in this order: actions, medications, nutrition,
        // self-measurements, lab tests, other tests, recommendations. Each block treats a failed
        // query as no rows, sorts the rows newest first and skips rows whose show flag is false.
        // It tags each kept row with that module's title string and module constant, so rows of
        // one type stay together in this order.
        try {
            actChange = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeAction, date, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (actChange != null) {
            for (ChangeE ae : sortCollection(actChange)) {
                if (ae.getShow()) {
                    Changes changes = new Changes();
                    changes.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_2));
                    changes.setChange(ae);
                    changes.setModule(Constants.MODULE_ACTIONS);
                    changesList.add(changes);
                }
            }
        }

        // Reset so that a failed query below leaves null and is skipped, instead of adding the
        // previous type's rows a second time.
        actChange = null;

        try {
            actChange = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeMedication, date, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        if (actChange != null) {
            for (ChangeE ae : sortCollection(actChange)) {
                if (ae.getShow()) {
                    Changes changes = new Changes();
                    changes.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_3));
                    changes.setChange(ae);
                    changes.setModule(Constants.MODULE_MEDICATIONS);
                    changesList.add(changes);
                }
            }

        }

        actChange = null;

        try {
            actChange = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeNutrition, date, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        if (actChange != null) {
            for (ChangeE ae : sortCollection(actChange)) {
                if (ae.getShow()) {
                    Changes changes = new Changes();
                    changes.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_4));
                    changes.setChange(ae);
                    changes.setModule(Constants.MODULE_NUTRITIONS);
                    changesList.add(changes);
                }
            }

        }

        actChange = null;

        try {
            actChange = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeSelfMeasurements, date, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        if (actChange != null) {
            for (ChangeE ae : sortCollection(actChange)) {
                if (ae.getShow()) {
                    Changes changes = new Changes();
                    changes.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_5));
                    changes.setChange(ae);
                    changes.setModule(Constants.MODULE_SELF_MEASUREMENT);
                    changesList.add(changes);
                }
            }
        }

        actChange = null;

        try {
            actChange = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeLabAnalysis, date, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        if (actChange != null) {
            for (ChangeE ae : sortCollection(actChange)) {
                if (ae.getShow()) {
                    Changes changes = new Changes();
                    changes.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_8));
                    changes.setChange(ae);
                    changes.setModule(Constants.MODULE_LAB_TESTS);
                    changesList.add(changes);
                }
            }

        }

        actChange = null;

        try {
            actChange = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeLabOtherTests, date, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        if (actChange != null) {
            for (ChangeE ae : sortCollection(actChange)) {
                if (ae.getShow()) {
                    Changes changes = new Changes();
                    changes.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_9));
                    changes.setChange(ae);
                    changes.setModule(Constants.MODULE_OTHER_TESTS);
                    changesList.add(changes);
                }
            }

        }

        actChange = null;

        try {
            actChange = ChangeEDao.getAllChangesByDateAndType(TaskType.kTaskTypeRecommendation, date, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        if (actChange != null) {
            for (ChangeE ae : sortCollection(actChange)) {
                if (ae.getShow()) {
                    Changes changes = new Changes();
                    changes.setTitle(HPApplication.getInstance().getResources().getString(R.string.module_14));
                    changes.setChange(ae);
                    changes.setModule(Constants.MODULE_RECOMMENDATION);
                    changesList.add(changes);
                }
            }

        }

        // The header and visibility updates are posted to the application handler and run after
        // this method returns, while notifyDataSetChanged at the end runs at once on the calling
        // thread. If no user row is found, the header and list visibility are left as they were.
        HPApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                UserE user = null;
                try {
                    user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (user != null) {
                    // Shows the user's stored from-date only when it falls on the same normalized
                    // day as today. A null from-date, or one on any other day, falls back to
                    // today.
                    dateFrom.setText(DateUtil.formatDate(user.getFromChangesDate() != null && DateUtil.initDate(user.getFromChangesDate()).equals(date) ? user.getFromChangesDate() : date, R.string.format_time_type3));
                    dateFrom.setVisibility(View.VISIBLE);
                    // The to-date comes from the model, not the user row, and its view is hidden
                    // when the date is null.
                    if (HPModel.getInstance().getChangesDateTo() != null) {
                        dateTo.setText(DateUtil.formatDate(HPModel.getInstance().getChangesDateTo(), R.string.format_time_type3));
                        dateTo.setVisibility(View.VISIBLE);
                    } else {
                        dateTo.setVisibility(View.GONE);
                    }
                    // Reads changesList as filled by the queries above, so an empty result shows
                    // the no-data text instead of the list.
                    if (changesList.size() != 0) {
                        listView.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        changesAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts the given list in place by date, latest first, and returns the same list. For example,
     * rows dated the 3rd and the 5th come out as the 5th, then the 3rd. A null element compares as
     * equal to everything because the instanceof check fails. Each element's date must be
     * non-null, since compareTo is called on it.
     */
    public List<ChangeE> sortCollection(List<ChangeE> collection) {
        Comparator<ChangeE> comparator = new Comparator<ChangeE>() {

            @Override
            public int compare(final ChangeE event1, final ChangeE event2) {
                int result = 0;
                if (event1 instanceof ChangeE && event2 instanceof ChangeE) {
                    ChangeE mEvent1 = (ChangeE) event1;
                    ChangeE mEvent2 = (ChangeE) event2;
                    Date date1 = mEvent1.getDate();
                    Date date2 = mEvent2.getDate();
                    // Equal dates return 0, and later dates come first.
                    result = date2.compareTo(date1);
                }
                return result;
            }
        };
        Collections.sort(collection, comparator);
        return collection;
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        // Only the CHANGES callback is handled: it is logged to standard output and true is
        // returned. Any other value is logged and false is returned.
        if (ce == CallbackEnum.CHANGES) {
            System.out.println("FEET " + ce.toString());
            return true;
        } else {
            System.out.println("NOT FEET " + ce.toString());
            return false;
        }

    }

    @Override
    public int getMenuId() {
        return 800;
    }

    @Override
    public void menuMedCallback(int menuItemId) {
        // Menu item 0 deletes all changes, and every other id is ignored.
        switch (menuItemId) {

            case 0:
                deleteAction();
                break;

            default:
                break;
        }
    }

    @Override
    public void deleteAction() {
        super.deleteAction();
        // Deletes every stored change row, sets the user's from-date to the model's current
        // to-date and then refreshes. Any SQLException stops the remaining steps and shows its
        // message in an error dialog. If it is thrown after deleteAll, the rows are already gone
        // while the from-date is unchanged.
        try {
            ChangeEDao.deleteAll();
            UserE user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
            user.setFromChangesDate(HPModel.getInstance().getChangesDateTo());
            UserEDao.update(user);
            refreshData();
        } catch (SQLException e) {
            DialogUtils.createOkDialog(getActivity(), R.string.dialog_title_error, e.getMessage(), null);
            e.printStackTrace();
        }
    }

    @Override
    public void syncAction() {
        super.syncAction();
        uploadData();
    }

    private void uploadData() {

        // Queues a GetChangesJob at low priority with the shared SyncManager. The method returns
        // at once and does not refresh the list itself.
        SyncManager.getInstance().addJob(new GetChangesJob(), Priority.LOW);
    }
}

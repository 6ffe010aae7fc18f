/*
 * Shows the user's actions for one day as an expandable list grouped by category, and lets the
 * user page between days, pick a date, add actions, tick them as executed and delete them in an
 * edit mode. The shown day is the shared HPModel current date: the paging arrows, the date picker
 * and onValueChanged change it and then call refreshData. refreshData loads and sorts that day's
 * actions off the main thread, then posts grouping, expansion, menu and adapter updates to the
 * application handler. Each database change is followed by queueing a post job on SyncManager.
 * HPRuntimeModel carries the selected action between this fragment and the activities it starts.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.action.ActionCommParamEditActivity;
import com.quabetro.izdorov.activity.action.ActionMetadataActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.IPaggingCallback;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.PaggingContainer;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.ActionExpAdapter;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.model.entity.programs.actions.ActionCategoryE;
import com.quabetro.izdorov.model.entity.programs.actions.ActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActionE;
import com.quabetro.izdorov.model.entity.programs.actions.UserActions;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.actions.ActionCategoryEDao;
import com.quabetro.izdorov.persistence.dao.actions.UserActionEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.action.PostCreateUnsyncUserActionsJob;
import com.quabetro.izdorov.sync.job.post.action.PostUpdateUnsyncUserActionListJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncActionsDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MActionFragment extends MBaseFragment {

    /**
     * Request code for ActionMetadataActivity; on an OK result onActivityResult creates a user
     * action from the action that activity left in HPRuntimeModel.
     */
    private static final int R_CODE = 1001;
    /**
     * Request code for ActionCommParamEditActivity, started from listClickCallback; on an OK
     * result the runtime selections are cleared and an update job is queued.
     */
    private static final int R_CODE_COM_PARAM = 1005;

    private LinearLayout arrowLeft;
    private LinearLayout arrowRight;
    private LinearLayout noActions;
    private LinearLayout addButton;

    /**
     * Day this fragment last showed, null until initHeader first runs; initHeader compares it with
     * the HPModel date to decide whether to reload.
     */
    private Date currentDate;

    private LinearLayout deleteBottomLayout, deleteTopLayout, deleteOkButton, deleteButton;
    private ExpandableListView listView;
    private ActionExpAdapter listAdapter;
    private TextView dateTextView;

    private ViewTreeObserver viewTreeObserver;

    private PaggingContainer pgContainer;
    private LinearLayout actionLayout;

    /**
     * Groups built by partitionByCategory. Each ActionExpAdapter is constructed with this same
     * list instance, and partitionByCategory clears and refills it in place, so the adapter sees
     * new groups after notifyDataSetChanged.
     */
    private List<UserActions> userActions = new ArrayList<UserActions>();
    public Map<ActionCategoryE, List<UserActionE>> actionsMap;
    /**
     * Flat list of the day's actions, replaced by getUserActions and sorted by sort index;
     * setCheck looks items up here by id.
     */
    private List<UserActionE> userActionList = new ArrayList<UserActionE>();

    /**
     * Set by partitionByCategory when some action may be deleted, reset by refreshData; getMenuId
     * uses it to choose menu 310 over 320.
     */
    private Boolean isHaveDeleteMode = false;

    /**
     * Menu id last computed by getMenuId; menuMedCallback dispatches on it.
     */
    private int menuId;

    /**
     * Nothing is inflated when the application reports it has been terminated, and null is
     * returned. Otherwise the paging container gets an initial action page and a callback that
     * rebuilds the page after every page change.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = null;
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            view = inflater.inflate(R.layout.fr_m_actions, container, false);

            pgContainer = (PaggingContainer) view.findViewById(R.id.pagging);
            pgContainer.setEnableBulletsView(false);
            pgContainer.init(initActionLayout(), new IPaggingCallback() {

                @Override
                public void onValueChanged(int oldValue, int newValue, Boolean forward) {
                    // A null direction leaves the date unchanged but still rebuilds the page and
                    // reloads. Going forward from day D sets the shared date to D plus one day;
                    // backward sets D minus one.
                    if (forward != null) {
                        if (forward) {
                            HPModel.getInstance().setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(),1));
                        } else {
                            HPModel.getInstance().setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(),-1));
                        }
                        currentDate = HPModel.getInstance().getCurrentDate();
                        updateMenu();
                    }
                    // A new page is inflated each time because initActionLayout rebinds every view
                    // field, the list and the adapter to that new view.
                    actionLayout = initActionLayout();
                    pgContainer.setLayout(actionLayout);
                    refreshData();
                }
            }, -1);

            initHeader();
        }

        return view;
    }

    /**
     * Reloads on first show (currentDate null), when another screen changed the shared date, or
     * when the runtime model flags actions for refresh, then records the date just shown.
     */
    @Override
    public void initHeader() {
        super.initHeader();

        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_ACTIONS));

        if (currentDate == null ||
                (currentDate != null && (!currentDate.equals(HPModel.getInstance().getCurrentDate()) || HPRuntimeModel.getInstance().isRefreshActions()))) {
            notifyDateUpdate();
            //Something has changed and requires refresh
            refreshData();
        }
        currentDate = HPModel.getInstance().getCurrentDate();
    }

    /**
     * Builds one day page filling its parent with weight 1. initControls must run before
     * initListeners, which attaches listeners to the fields it sets.
     */
    public LinearLayout initActionLayout() {

        LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.actions_context_view, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        view.setLayoutParams(lp);

        initControls(view);

        initListeners();

        notifyDateUpdate();

        return view;
    }

    /**
     * Wires the date label, paging arrows, delete bar buttons, add button, group clicks and
     * indicator placement for the current page's views.
     */
    private void initListeners() {
        dateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // DatePickerDialog months are zero-based while DateUtil months are one-based,
                // hence the plus one here and the minus one for the initial value: picking March
                // gives monthOfYear 2, stored as month 3.
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        HPModel.getInstance().setCurrentDate(DateUtil.initDate(year, monthOfYear + 1, dayOfMonth));
                        dateTextView.setText(" ");
                        notifyUdpateDateText();
                        refreshData();
                    }

                    public void notifyUdpateDateText() {
                        notifyDateUpdate();
                    }
                    // set DateFragment year, month and day
                    // in dialog
                }, DateUtil.getYearFromDate(HPModel.getInstance().getCurrentDate()), DateUtil.getMonthFromDate(HPModel.getInstance().getCurrentDate())-1,DateUtil.getDayFromDate(HPModel.getInstance().getCurrentDate())).show();
            }
        });

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The arrows only ask the paging container to move; the date shift and reload
                // happen in the container's onValueChanged callback.
                pgContainer.prevView();

            }
        });

        arrowRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pgContainer.nextView();
            }
        });

        // HPController.onViewClick decides whether the touch is consumed; when it returns true,
        // Android does not deliver the click to the click listener on the same view.
        arrowRight.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return HPController.onViewClick(view, event);
            }
        });

        arrowLeft.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return HPController.onViewClick(view, event);
            }
        });

        // Leaves edit mode directly, clearing the shared edit flag there rather than through
        // changeEditMode.
        deleteOkButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        endEditMode();

                    }
                }
        );

        deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // A null or -1 id means no action is selected, and the list is just
                        // redrawn. Otherwise the selection is reset to -1 and the selected action
                        // is passed to deleteCallback, which reloads the list after deleting.
                        Long selectedUserAction = listAdapter.getSelectUserActionId();

                        if (selectedUserAction != null && selectedUserAction != -1) {

                            listAdapter.setSelecteUserActionId((long) -1);

                            if (deleteCallback != null &&
                                    listAdapter.getSelectedUserAction() != null) {

                                deleteCallback.run(
                                        listAdapter.getSelectedUserAction()
                                );

                            } else {

                                listAdapter.notifyDataSetChanged();

                            }

                        } else {

                            listAdapter.notifyDataSetChanged();

                        }

                    }
                }
        );

        addButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        addActionItem();
                    }
                }
        );

        addButton.setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return HPController.onViewClick(v, event);
                    }
                }
        );

        // Records the toggled state in the adapter and posts the matching expand or collapse to
        // the handler. Returning false lets the list's own group click handling run too.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        final int groupPosition, long id) {
                boolean isExpand = listAdapter.isGroupExpand(groupPosition);

                if (!isExpand) {

                    HPApplication.getInstance().getHandler().post(
                            new Runnable() {

                                @Override
                                public void run() {

                                    listView.expandGroup(groupPosition);

                                }
                            }
                    );

                } else {

                    HPApplication.getInstance().getHandler().post(
                            new Runnable() {

                                @Override
                                public void run() {

                                    listView.collapseGroup(groupPosition);

                                }
                            }
                    );

                }

                listAdapter.setIsGroupExpand(groupPosition, !isExpand);

                return false;
            }

        });

        // Runs on every layout pass so the group indicator follows width changes. The indicator
        // spans from 50dp left of the list's right edge to 10dp inside its width: at density 3
        // with right 1080 and width 1080 that is 930 to 1050 pixels.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                listView.setIndicatorBounds(listView.getRight() - (int) HPController.convertDpToPixel(50f),
                        listView.getWidth() - (int) HPController.convertDpToPixel(10f));
            }
        });


        // Row taps open the parameter editor; checkbox changes store the executed flag.
        listAdapter.setClickCallback(listClickCallback);
        listAdapter.setChCheckedCallback(chBoxCheckedCallback);

    }

    /**
     * Stores the tapped action in the runtime model for the editor activity, then starts that
     * activity with R_CODE_COM_PARAM.
     */
    public SCallback listClickCallback = new SCallback() {
        @Override
        public void run(Object object) {
            if (object != null) {
                HPRuntimeModel.getInstance().setSelectUserAction((UserActionE) object);
                Intent comParamIntent = new Intent(getActivity(), ActionCommParamEditActivity.class);
                startActivityForResult(comParamIntent, R_CODE_COM_PARAM);
            }
        }
    };

    /**
     * Flips the shared edit flag and enters or leaves edit mode to match; when an expert is
     * present, a delete notice is toasted on every toggle.
     */
    private void changeEditMode() {

        if (HPModel.getInstance().isHaveExpert()) HPApplication.postToast(getActivity().getResources().getString(R.string.delete_action_message));

        HPModel.getInstance().setEditFlag(!HPModel.getInstance().getEditFlag());

        if (HPModel.getInstance().getEditFlag()) {
            beginEditMode();
        } else {
            endEditMode();
        }

        listAdapter.notifyDataSetChanged();

    }

    /**
     * The chosen action comes back through HPRuntimeModel and is handled in onActivityResult under
     * R_CODE.
     */
    private void addActionItem() {
        Intent metadataIntent = new Intent(getActivity(), ActionMetadataActivity.class);
        startActivityForResult(metadataIntent, R_CODE);
    }

    /**
     * The schedule is reloaded first so its type is current. A schedule with a type goes through
     * the periodic dialog, which offers deleting the series or this day's entry; without a type
     * the action is marked deleted, reloaded and an update job queued. A SQLException is only
     * printed, and nothing is reloaded.
     */
    public SCallback deleteCallback = new SCallback() {
        @Override
        public void run(Object object) {
            if (object != null) {
                final UserActionE userAction = (UserActionE) object;
                try {
                    ProgramScheduleEDao.refreshWithoutSubcollections(userAction.getSchedule());

                    if (userAction.getSchedule().getType() != null) {
                        createDialog(userAction);
                    } else {
                        UserActionEDao.markAsDeleted(userAction);
                        refreshData();
                        makeUpdateJob();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Checkbox changes from the adapter arrive here with the changed action.
     */
    public SCallback chBoxCheckedCallback = new SCallback() {
        @Override
        public void run(Object object) {
            if (object != null) {
                setCheck((UserActionE) object);
            }
        }
    };

    /**
     * Copies the executed flag onto every action in userActionList with the same id, saves each
     * without the DAO's second-argument behaviour and queues an update job. Expansion is then
     * recomputed, since outside edit mode it follows unexecuted actions.
     */
    private void setCheck(UserActionE userActionItem){
        for (UserActionE item : userActionList) {
            if (item.getId() == userActionItem.getId()) {
                item.setExecuted(userActionItem.getExecuted());

                try {
                    UserActionEDao.update(item, false);

                    List<UserActionE> list = new ArrayList<UserActionE>();
                    list.add(item);

                    makeUpdateJob();
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }
        }

        setExpandCategories();

        listAdapter.notifyDataSetChanged();
    }

    /**
     * Binds this page's views. The delete bars are shown at once when the edit flag is already
     * set, so a page built during edit mode keeps them.
     */
    private void initControls(View view) {
        dateTextView = (TextView) view.findViewById(R.id.date);
        arrowLeft = (LinearLayout) view.findViewById(R.id.arrow_left);
        arrowRight = (LinearLayout) view.findViewById(R.id.arrow_right);

        noActions = (LinearLayout) view.findViewById(R.id.no_actions);
        addButton = (LinearLayout) view.findViewById(R.id.add_button);

        deleteBottomLayout = (LinearLayout) view.findViewById(R.id.delete_layout_bottom);
        deleteTopLayout = (LinearLayout) view.findViewById(R.id.delete_layout_top);
        deleteOkButton = (LinearLayout) view.findViewById(R.id.delete_ok_button);
        deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);

        if (HPModel.getInstance().getEditFlag()) {
            deleteBottomLayout.setVisibility(View.VISIBLE);
            deleteTopLayout.setVisibility(View.VISIBLE);
        }

        listView = (ExpandableListView) view.findViewById(R.id.list);
        listAdapter = new ActionExpAdapter(getActivity(), userActions);
        listView.setGroupIndicator(getResources().getDrawable(R.drawable.list_group_indicator));

        // Captured for the global layout listener added in initListeners.
        viewTreeObserver = listView.getViewTreeObserver();

        listView.setAdapter(listAdapter);

    }

    /**
     * Called from refreshData's background task. On failure a toast is posted and the cleared list
     * stays, so the empty state is shown. The visibility change is posted to the handler because
     * views must be changed on the main thread.
     */
    public void getUserActions() {
        try {
            userActionList = UserActionEDao.getAllUserActions(HPModel.getInstance().getCurrentDate(),false,false, true);
        } catch (Exception e) {
            HPApplication.postToast("User Action failed");
        }

        HPApplication.getInstance().getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (userActionList.size() != 0) {
                    noActions.setVisibility(View.GONE);
                } else {
                    noActions.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Group positions are counted in userActions order, which is the adapter's group order. In
     * edit mode a group opens when it holds a client-reflected action, or an expert-reflected one
     * when the user has no expert. Otherwise it opens when any action is not executed. Groups that
     * do not open are collapsed, and their flag is cleared.
     */
    private void setExpandCategories() {
        int group = 0;
        for (UserActions userActionsItem : userActions) {

            boolean isExpand = false;

            if (userActionsItem.getUserActionList() != null) {

                for (UserActionE userAction : userActionsItem.getUserActionList()) {

                    if (HPModel.getInstance().getEditFlag()) {

                        if (userAction.getReflectionType() == ReflectionType.Client ||
                              (!HPModel.getInstance().isHaveExpert() && userAction.getReflectionType() == ReflectionType.Expert)){

                            isExpand = true;

                            userActionsItem.setIsGroupExpand(isExpand);

                            listView.expandGroup(group);

                            break;
                        }

                    } else if (!userAction.getExecuted()){

                        isExpand = true;

                        userActionsItem.setIsGroupExpand(isExpand);

                        listView.expandGroup(group);

                        break;

                    }

                }

            }

            if (!isExpand) {
                listView.collapseGroup(group);
                userActionsItem.setIsGroupExpand(isExpand);
            }
            group++;
        }
    }

    /**
     * Walks the sorted list and starts a new group whenever the top-level category changes.
     * Actions are keyed by their parent category when they have one, else their own, one level
     * deep. Only adjacent runs merge: categories A, child of A, C, A give groups A with two
     * actions, C, and A again. Returns the refilled userActions, empty for an empty list.
     */
    public List<UserActions> partitionByCategory(List<UserActionE> list) {

        // Iterates a copy of the argument; this local shadows the userActionList field.
        List<UserActionE> userActionList = new ArrayList<UserActionE>(list);

        long actionCategoryId = -1;
        userActions.clear();

        Iterator<UserActionE> it = userActionList.iterator();

        UserActions userActionsItem = null;

        if (userActionList.size() > 0) {

            if (it.hasNext()) {

                UserActionE userActionItem = it.next();
                ActionCategoryE actionCategory = userActionItem.getAction().getCategory();

                // Precedence makes this (not yet set and client-reflected) or no expert, so
                // without an expert any action turns delete mode on.
                if (!isHaveDeleteMode && userActionItem.getReflectionType() == ReflectionType.Client
                        || !HPModel.getInstance().isHaveExpert()) isHaveDeleteMode = true;

                // Each category is refreshed so getParentCategory and getCategoryId are loaded
                // before grouping; a SQLException is only printed.
                try {
                    ActionCategoryEDao.refreshWithoutSubCollections(actionCategory);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                userActionsItem = new UserActions();
                if (actionCategory.getParentCategory() == null) {
                    userActionsItem.setActionCategoryE(actionCategory);
                    actionCategoryId = actionCategory.getCategoryId();
                } else {
                    try {
                        ActionCategoryEDao.refreshWithoutSubCollections(actionCategory.getParentCategory());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    userActionsItem.setActionCategoryE(actionCategory.getParentCategory());
                    actionCategoryId = actionCategory.getParentCategory().getCategoryId();
                }

                // A group starts expanded if any of its actions is not executed;
                // setExpandCategories later sets the final state.
                if (!userActionItem.getExecuted()) userActionsItem.setIsGroupExpand(true);

                userActionsItem.setUserActionItem(userActionItem);
            }

            while (it.hasNext()) {

                UserActionE userActionItem = it.next();

                ActionCategoryE actionCategory = userActionItem.getAction().getCategory();

                if (!isHaveDeleteMode && userActionItem.getReflectionType() == ReflectionType.Client
                        || !HPModel.getInstance().isHaveExpert()) isHaveDeleteMode = true;

                try {
                    ActionCategoryEDao.refreshWithoutSubCollections(actionCategory);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                if (actionCategory.getParentCategory() != null) {
                    try {
                        ActionCategoryEDao.refreshWithoutSubCollections(actionCategory.getParentCategory());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // Same top-level key as the open group, whether matched by own id or parent id,
                // means the action joins that group; otherwise the open group is stored and a new
                // one begins.
                if(actionCategoryId == actionCategory.getCategoryId()) {

                    if (!userActionItem.getExecuted()) userActionsItem.setIsGroupExpand(true);

                    userActionsItem.setUserActionItem(userActionItem);
                } else {

                    if (actionCategory.getParentCategory() != null && actionCategoryId == actionCategory.getParentCategory().getCategoryId()) {

                        if (!userActionItem.getExecuted()) userActionsItem.setIsGroupExpand(true);

                        userActionsItem.setUserActionItem(userActionItem);
                    } else {

                        userActions.add(userActionsItem);

                        userActionsItem = new UserActions();

                        if (!userActionItem.getExecuted()) userActionsItem.setIsGroupExpand(true);

                        if (actionCategory.getParentCategory() == null) {
                            userActionsItem.setActionCategoryE(actionCategory);
                            actionCategoryId = actionCategory.getCategoryId();
                        } else {
                            userActionsItem.setActionCategoryE(actionCategory.getParentCategory());
                            actionCategoryId = actionCategory.getParentCategory().getCategoryId();
                        }

                        userActionsItem.setUserActionItem(userActionItem);
                    }
                }
            }
            // Stores the last open group, which the loop never adds itself.
            userActions.add(userActionsItem);
        }
        return userActions;
    }

    /**
     * Sorts userActionList by ascending sort index. Collections.sort is stable, so actions with
     * equal indexes keep the DAO's order, and non-UserActionE items compare as equal.
     */
    public void sortCollection() {
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object olhs, Object orhs) {
                if (olhs instanceof UserActionE && orhs instanceof UserActionE) {
                    if (((UserActionE) olhs).getSortIndex() < ((UserActionE) orhs).getSortIndex()) return -1;
                    if (((UserActionE) olhs).getSortIndex() > ((UserActionE) orhs).getSortIndex()) return 1;
                }
                return 0;
            }
        };
        Collections.sort(userActionList, comparator);
    }


    /**
     * Non-OK results are ignored and leave the runtime selections in place. For R_CODE the user
     * action is created in the background for the current date, and the runtime links are cleared
     * only on success. The create job, reload and label update then run whether or not creation
     * succeeded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == R_CODE) {

                final ActionE action = HPRuntimeModel.getInstance().getSelectAction();

                if (action != null) {

                    new HPAsyncTask(getBaseActivity()) {

                        protected Object doInBackground(Object... params) {

                            if (HPController.createUserAction(action, HPModel.getInstance().getCurrentDate())) {

                                removeLinks();

                            }

                            return null;

                        }

                        protected void onPostExecute(Object result) {
                            makeCreateJob();
                            refreshData();
                            notifyDateUpdate();
                        }

                    }.execute();
                }

            }
            // The editor saved its changes itself; this only clears selections and queues an
            // update job, with no reload here.
            if (requestCode == R_CODE_COM_PARAM) {
                removeLinks();
                makeUpdateJob();
            }
        }
    }

    /**
     * Clears the four selection slots shared with the action activities so a stale selection is
     * not reused.
     */
    private void removeLinks() {
        HPRuntimeModel.getInstance().setSelectAction(null);
        HPRuntimeModel.getInstance().setSelectedActionCategory(null);
        HPRuntimeModel.getInstance().setSelectUserAction(null);
        HPRuntimeModel.getInstance().setSelectUserActionValueList(null);
    }

    /**
     * Both choices reload and queue an update job even when the database call threw. The series
     * deletion is given the current date along with the action.
     */
    private void createDialog(final UserActionE userAction) {
        final Runnable deleteAllAction = new Runnable() {
            @Override
            public void run() {

                try {
                    UserActionEDao.deletePeriodicUserActions(userAction, HPModel.getInstance().getCurrentDate());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                refreshData();
                makeUpdateJob();
            }
        };

        final Runnable deleteCurrentAction = new Runnable() {
            @Override
            public void run() {

                try {
                    UserActionEDao.markAsDeleted(userAction);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                refreshData();
                makeUpdateJob();
            }
        };

        AlertDialog dialog = DialogUtils.PeriodicalDialog(getActivity(), deleteAllAction, deleteCurrentAction, DialogType.DELETE);

        dialog.show();

    }


    /**
     * Clears the refresh flag and resets delete mode so partitioning recomputes it. The add button
     * shows when there is no expert, or with an expert only while the current date is before now.
     * A day sync may be queued, then the data is reloaded asynchronously.
     */
    @Override
    public void refreshData() {

        HPRuntimeModel.getInstance().setRefreshActions(false);
        isHaveDeleteMode = false;

        if (HPModel.getInstance().isHaveExpert() && HPModel.getInstance().getCurrentDate().before(new Date()) ||
                !HPModel.getInstance().isHaveExpert())
            addButton.setVisibility(View.VISIBLE);
        else addButton.setVisibility(View.GONE);

        try {
            // A DatabaseException here is shown as a dialog, and loading continues.
            if (HPController.needSyncronizeAction(
                    DateUtil.initDate(HPModel.getInstance().getCurrentDate()))) {
                SyncManager.getInstance().addJob(new SyncActionsDataJob(DateUtil.initDate(HPModel.getInstance().getCurrentDate())), Priority.LOW);
                System.out.println("need ActionSync");
            } else {
                System.out.println("don't need ActionSync");
            }
        } catch (DatabaseException e) {
            getBaseActivity().showExceptionAsDialog(e);
        }


        // Loading and sorting run in the background; grouping, expansion, menu and adapter updates
        // are posted to the handler because they touch views. updateMenu follows
        // partitionByCategory, which sets the isHaveDeleteMode flag that getMenuId reads.
        new HPAsyncTask(getBaseActivity()) {
            protected Object doInBackground(Object... params) {
                userActionList.clear();
                getUserActions();
                sortCollection();

                HPApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        partitionByCategory(userActionList);
                        setExpandCategories();
                        updateMenu();
                        listAdapter.notifyDataSetChanged();
                    }
                });
                return null;
            }

        }.execute();

    }

    /**
     * Under menu 310, item 0 adds an action and item 1 toggles edit mode and clears the selection.
     * Under 320 only adding is offered, and other ids such as 200 do nothing.
     */
    @Override
    public void menuMedCallback(int menuItemId) {

        if (menuId == 310) {
            switch (menuItemId) {
                case 0:
                    addActionItem();
                    break;
                case 1:
                    changeEditMode();
                    listAdapter.setSelecteUserActionId((long) -1);
                    break;

                default:
                    break;
            }
        } else if (menuId == 320) {
            switch (menuItemId) {
                case 0:
                    addActionItem();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only ACTION callbacks are accepted.
     */
    @Override
    public boolean checkCallback(CallbackEnum ce) {

        switch (ce) {
            case ACTION:
                return true;
        }
        return false;
    }

    /**
     * Uses the same test as the add button. Editable days give 310 when delete mode is on, else
     * 320; with an expert and a date not before now the id is 200.
     */
    @Override
    public int getMenuId() {
        // Main add item
        if (HPModel.getInstance().isHaveExpert() && HPModel.getInstance().getCurrentDate().before(new Date()) ||
                !HPModel.getInstance().isHaveExpert()) {

            if (isHaveDeleteMode) {

                menuId = 310;

            } else {

                menuId = 320;

            }

        } else if (HPModel.getInstance().isHaveExpert()) {

            menuId = 200;

        }
        return menuId;
    }

    /**
     * A manual sync also queues a sync of the current day.
     */
    @Override
    public void syncAction() {
        super.syncAction();
        syncData();
    }

    /**
     * Uses the same date as start and end, so only one day is requested.
     */
    private void syncData() {
        // sync single day

        SyncManager.getInstance().addJob(new SyncActionsDataJob(
                DateUtil.initDate(HPModel.getInstance().getCurrentDate()),
                DateUtil.initDate(HPModel.getInstance().getCurrentDate())), Priority.LOW);
    }


    /**
     * Queued at high priority after a user action is created locally.
     */
    private void makeCreateJob() {
        SyncManager.getInstance().addJob(new PostCreateUnsyncUserActionsJob(), Priority.HIGH);
    }

    /**
     * The job is added from a handler post, so callers on any thread queue it on the application
     * handler's thread.
     */
    private void makeUpdateJob() {

        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                SyncManager.getInstance().addJob(new PostUpdateUnsyncUserActionListJob(), Priority.HIGH);
            }
        });
    }

    /**
     * Hides the action bar and the host's tab fragment to make room for the delete bars. The cast
     * requires the host activity to be MainActivity.
     */
    private void beginEditMode() {
        getActivity().getActionBar().hide();

        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.hide(((MainActivity)getActivity()).getTabFragment());
        transaction.commit();

        deleteBottomLayout.setVisibility(View.VISIBLE);
        deleteTopLayout.setVisibility(View.VISIBLE);

        setExpandCategories();
    }

    /**
     * Clears the edit flag itself because the delete bar's OK button calls this directly, then
     * restores the tab fragment, action bar and expansion rules.
     */
    public void endEditMode() {
        HPModel.getInstance().setEditFlag(false);

        FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
        transaction.show(((MainActivity)getActivity()).getTabFragment());
        transaction.commit();

        getActivity().getActionBar().show();

        deleteBottomLayout.setVisibility(View.GONE);
        deleteTopLayout.setVisibility(View.GONE);

        setExpandCategories();

    }

}

/*
 * Shows one day's medication entries in an expandable list grouped by time of day, with paging
 * between days. Paging, header setup and returning from other screens move or read the current
 * date held in HPModel and call refreshData. refreshData loads that date's entries in a background
 * task under the fragment's lock, sorts them, groups them into morning, noon, evening and any-time
 * groups, and hands the groups to the adapter. Adapter callbacks for checking, deleting and
 * opening an entry write through the DAO, set the calendar-refresh flag in HPRuntimeModel and
 * queue a high-priority upload job. Selections for the add and detail screens travel through
 * HPRuntimeModel and are cleared by removeLinks; edit mode is a global flag in HPModel.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentInsideViewActivity;
import com.quabetro.izdorov.activity.medicament.MedicamentMetadataListFilterActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.IPaggingCallback;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.PaggingContainer;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.controller.adapter.MedicationExpAdapter;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.Medicaments;
import com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc.MedicamentLocE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.DateType;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.model.enums.DialogType;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.model.enums.ReflectionType;
import com.quabetro.izdorov.persistence.dao.ProgramScheduleEDao;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.post.medicaments.PostUpdateMedicamentEntryListJob;
import com.quabetro.izdorov.sync.job.sync.data.SyncMedicamentDataJob;
import com.quabetro.izdorov.utils.BackgroundUtils;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Hooks into MBaseFragment by overriding initHeader, refreshData, menuMedCallback, getMenuId,
 * addAction and deleteAction; the date-panel arrows page through days.
 */
public class MMedicationFragment extends MBaseFragment {

    private ExpandableListView listView;
    /**
     * deleteButton and the delete layouts live outside the pages and are bound once; addButton,
     * noMedicaments and layout_2 are rebound each time a new page is built.
     */
    private LinearLayout noMedicaments, deleteBottomLayout, deleteButton, addButton, deleteTopLayout, layout_2;
    private MedicationExpAdapter listAdapter;
    /**
     * Entries for the current date, replaced on each reload; refreshData's background and UI steps
     * both touch it under the fragment's lock.
     */
    private List<MedicamentEntryE> MedicamentEntryList = new ArrayList<MedicamentEntryE>();
    /**
     * Groups built by partitionByDayTime; their order is the adapter's group order, which
     * setExpandCategories relies on when it passes a list index to expandGroup.
     */
    private List<Medicaments> medicaments = new ArrayList<Medicaments>();
    private PaggingContainer pgContainer;
    private TextView noMedicamentsTitle;
    /**
     * Reset to false at the start of each refresh and set during grouping; getMenuId uses it to
     * choose menu 410 over 420.
     */
    private Boolean isHaveDeleteMode = false;
    private Button curDayButton;
    /**
     * View tree observer of the current page's list, captured in initComponents so initListeners
     * can attach the indicator-bounds listener.
     */
    private ViewTreeObserver vto;
    /**
     * Last date this fragment loaded; initHeader compares it with the model date to decide whether
     * to reload.
     */
    private Date currentDate;
    /**
     * Cached by getMenuId and read by menuMedCallback to interpret menu item indexes.
     */
    private int menuId;

    /**
     * Request code for the add flow; onActivityResult turns its result into new entries.
     */
    private static final int R_CODE = 1020;
    /**
     * Request code for the entry detail screen; onActivityResult clears the shared selection on
     * any result.
     */
    private static final int R_CODE_COM_PARAM = 1021;

        /**
         * The adapter passes the toggled entry; a null argument is ignored.
         */
        public SCallback chBoxCheckedCallback = new SCallback() {
            @Override
            public void run(Object checkedItemMedicament) {
                if(checkedItemMedicament != null) {

                    setCheck((MedicamentEntryE) checkedItemMedicament);
                }
            }
        };

        /**
         * An entry whose schedule has a type is treated as repeating, and the user picks between
         * deleting one or many in a dialog; any other entry is marked deleted at once. On
         * SQLException nothing is refreshed or uploaded.
         */
        public SCallback deleteCallback = new SCallback() {
            @Override
            public void run(Object medicamentEntryItem) {

                if (medicamentEntryItem != null) {

                    MedicamentEntryE medicamentEntryItemE = (MedicamentEntryE) medicamentEntryItem;

                    try {

                        // Refreshes the schedule from the database before its type is read, so the
                        // branch below uses the stored type.
                        ProgramScheduleEDao.refreshWithoutSubcollections(medicamentEntryItemE.getSchedule());

                        if (medicamentEntryItemE.getSchedule().getType() != null) {

                            createDialog(medicamentEntryItemE);

                        } else {

                            MedicamentEntryEDao.markAsDeleted(medicamentEntryItemE);

                            refreshData();
                            // Tells the medication calendar to reload, since an entry disappeared
                            // from this day.
                            HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);

                            makeUpdateJob();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        /**
         * Collects every loaded entry that shares the clicked entry's schedule id, stores them and
         * the clicked entry in HPRuntimeModel, and opens the detail screen. Example: loaded
         * A(schedule 1), B(2), C(1); clicking A stores [A, C].
         */
        public SCallback listClickCallback = new SCallback() {
            @Override
            public void run(Object medicamentEntryItem) {

                if (medicamentEntryItem != null) {

                    MedicamentEntryE medicamentEntryItemE = (MedicamentEntryE) medicamentEntryItem;
                    List<MedicamentEntryE> MedicamentEntryList0 = new ArrayList<MedicamentEntryE>();

                    for(MedicamentEntryE item: MedicamentEntryList) {
                        // Ids are compared with equals, so boxed ids match by value.
                        if(medicamentEntryItemE.getSchedule().getId().equals(item.getSchedule().getId()))
                            MedicamentEntryList0.add(item);
                    }

                    HPRuntimeModel.getInstance().setMedicamentEntryList(MedicamentEntryList0);
                    HPRuntimeModel.getInstance().setSelectMedicamentEntry(medicamentEntryItemE);

                    // The list is empty only when the clicked entry's schedule matches no loaded
                    // entry; then no screen opens, though the runtime model still holds the empty
                    // list.
                    if(MedicamentEntryList0.size() > 0) {

                        Intent medicamentInsideView = new Intent(getActivity(), MedicamentInsideViewActivity.class);
                        startActivityForResult(medicamentInsideView, R_CODE_COM_PARAM);
                    }
                }
            }
        };

    /**
     * Builds the paging container with a first page and a callback that runs on each page change.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // When the application reports it was terminated, no view is created at all.
        if (HPApplication.getInstance().isHasBeenTerminated()) {

            return null;
        }

        View rootView = inflater.inflate(R.layout.fr_m_medications, container, false);
        findControls(rootView);

        // forward true moves the model date one day ahead, false one day back, and null leaves it;
        // in every case a new page is built and the data reloaded.
        pgContainer.init(initMedicamentLayout(), new IPaggingCallback() {
            @Override
            public void onValueChanged(int oldValue, int value, Boolean forward) {

                if (forward != null) {
                    if (forward) {

                        HPModel.getInstance().setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), 1));
                    } else {

                        HPModel.getInstance().setCurrentDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -1));
                    }

                    currentDate = HPModel.getInstance().getCurrentDate();

                    updateMenu();
                }

                // Each page change inflates a fresh page, and initMedicamentLayout rebinds
                // listView, listAdapter and the buttons to it, so all later field use targets the
                // newest page.
                layout_2 = initMedicamentLayout();
                pgContainer.setLayout(layout_2);

                refreshData();
            }
        }, -1);

        selectDayButton();

        return rootView;
    }

    /**
     * Binds views that sit outside the paged pages; if the global edit flag is already set, the
     * delete bars start visible.
     */
    private void findControls(View view) {

        pgContainer = (PaggingContainer)view.findViewById(R.id.pagging);
        pgContainer.setEnableBulletsView(false);

        deleteBottomLayout = (LinearLayout) view.findViewById(R.id.delete_layout_bottom);
        deleteTopLayout = (LinearLayout) view.findViewById(R.id.delete_layout_top);
        deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);

        noMedicamentsTitle = (TextView) view.findViewById(R.id.no_medicaments_title);

        if (HPModel.getInstance().getEditFlag()) {

            deleteBottomLayout.setVisibility(View.VISIBLE);
            deleteTopLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads only when the model date differs from the last loaded date or the runtime model asks
     * for a medication refresh.
     */
    @Override
    public void initHeader() {

        super.initHeader();

        getBaseActivity().initTitle("");

        FlurryAgent.logEvent(getString(R.string.flurry_medicament_day_view));

        if(currentDate == null || !currentDate.equals(HPModel.getInstance().getCurrentDate()) ||
                HPRuntimeModel.getInstance().isRefreshMedicaments()) {
            refreshData();
        }
        notifyDateUpdate();

        currentDate = HPModel.getInstance().getCurrentDate();

        selectDayButton();
    }

    /**
     * Inflates one day page filling its parent with weight 1, binds the page's views to fields,
     * then wires listeners; initComponents must run first because the listeners attach to the
     * fields it sets.
     */
    public LinearLayout initMedicamentLayout() {

        LinearLayout view = (LinearLayout) View.inflate(getActivity(), R.layout.medicament_context_view, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;

        view.setLayoutParams(lp);

        initComponents(view);
        initListeners();

        notifyDateUpdate();

        return view;
    }

    /**
     * Moving the pager back fires the page callback, which steps the date back one day.
     */
    @Override
    public void leftButtonDatePanelAction() {

        pgContainer.prevView();
    }

    @Override
    public void rightButtonDatePanelAction() {

        pgContainer.nextView();
    }

    /**
     * Wires the delete bar, the add and today buttons, group clicks and the adapter callbacks for
     * the page just built.
     */
    private void initListeners() {

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A null or -1 id means nothing is selected, so the list is only redrawn;
                // otherwise the selection id is reset to -1 before the delete runs.
                Long medicamentEntryItem = listAdapter.getSelectedMedicamentEntryId();

                // Comparing the Long with the long literal unboxes it, so this is a value
                // comparison.
                if ((medicamentEntryItem == null) || (medicamentEntryItem == -1L)) {

                    listAdapter.notifyDataSetChanged();

                    return;
                } else {

                    listAdapter.setSelectMedicamentEntryId(-1L);
                }

                if (deleteCallback != null && listAdapter.getSelectedMedicamentEntry() != null) {

                    deleteCallback.run(listAdapter.getSelectedMedicamentEntry());

                    return;
                }

                listAdapter.notifyDataSetChanged();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addMed();
            }
        });

        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // The touch listener's return value is what HPController.onViewClick reports for
                // this event.
                return HPController.onViewClick(view, event);
            }
        });

            // The adapter keeps its own expanded state per group; the click flips it and posts the
            // matching expand or collapse to the handler so it runs after this handler returns.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, final int groupPosition, final long id) {

                    boolean isExpand = listAdapter.isGroupExpand(groupPosition);

                    if (!isExpand) {

                        HPApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                listView.expandGroup(groupPosition);
                            }
                        });
                    } else {

                        HPApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                listView.collapseGroup(groupPosition);
                            }
                        });
                    }

                    listAdapter.setIsGroupExpand(groupPosition, !isExpand);

                    // Returning false also lets the list's own toggle run; the posted call runs
                    // later and leaves the group in the state the adapter recorded.
                    return false;
                }
            });

            // Runs on every layout pass, placing the group indicator 40 dp from the list's right
            // edge and ending it 10 dp inside its width; at 3 px per dp and width 1080 with the
            // list at x 0, bounds are 960 to 1050.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    listView.setIndicatorBounds(listView.getRight() - (int)HPController.convertDpToPixel(40),
                            listView.getWidth() - (int)HPController.convertDpToPixel(10));
                }
            });

        curDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToCurrentDay();
            }
        });

        // Each page gets a new adapter, so the callbacks are registered again every time.
        listAdapter.setClickCallback(listClickCallback);
        listAdapter.setChCheckedCallback(chBoxCheckedCallback);
        listAdapter.setDeleteCallback(deleteCallback);
    }

    /**
     * Flips the global edit flag and enters or leaves edit mode to match; when an expert is
     * present a toast explains deletion first.
     */
    private void changeEditMode() {

        if (HPModel.getInstance().isHaveExpert()) {

            HPApplication.postToast(getActivity().getResources().getString(R.string.delete_med_message));
        }

        // Toggles the global edit flag, then enters or leaves edit mode to match it.
        HPModel.getInstance().setEditFlag(!HPModel.getInstance().getEditFlag());

        if (HPModel.getInstance().getEditFlag()) {
            beginEditMode();
        } else {
            endEditMode();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the medicament search; its result arrives in onActivityResult under R_CODE.
     */
    private void addMed() {

        FlurryAgent.logEvent(getString(R.string.flurry_medicament_search));

        Intent metadataIntent = new Intent(getActivity(), MedicamentMetadataListFilterActivity.class);
        startActivityForResult(metadataIntent, R_CODE);
    }

    /**
     * Copies the executed flag onto every loaded entry with the same id, saves each, flags the
     * calendar and queues an upload per match, then re-evaluates which groups stay open.
     */
    private void setCheck(MedicamentEntryE medicamentEntryItem) {

        for(MedicamentEntryE item: MedicamentEntryList) {
            if(item.getId() == medicamentEntryItem.getId()){
                if(medicamentEntryItem.getExecuted()) {
                    FlurryAgent.logEvent(getString(R.string.flurry_medicament_check));
                }
                item.setExecuted(medicamentEntryItem.getExecuted());

                try {
                    MedicamentEntryEDao.update(item, false);
                    HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);
                    makeUpdateJob();
                } catch (SQLException e) {

                    e.printStackTrace();
                }
            }
        }

        // Re-running expansion collapses a group once all its entries are executed, outside edit
        // mode.
        setExpandCategories();
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Creates a new adapter for this page; the empty header is not selectable.
     */
    private void initComponents(View view) {

        curDayButton = (Button) view.findViewById(R.id.cur_day_button);

        addButton = (LinearLayout) view.findViewById(R.id.add_button);

        listView = (ExpandableListView) view.findViewById(R.id.list);
        noMedicaments = (LinearLayout) view.findViewById(R.id.no_medicaments);
        noMedicamentsTitle = (TextView) view.findViewById(R.id.no_medicaments_title);

        listAdapter = new MedicationExpAdapter(getActivity());

        listView.setGroupIndicator(getResources().getDrawable(R.drawable.list_group_indicator));

        // The header is added before setAdapter, which older Android versions require for list
        // headers.
        listView.addHeaderView(new EmptySection(getActivity(), 0), null, false);    //add top margin

        vto = listView.getViewTreeObserver();

        listView.setAdapter(listAdapter);
    }

    /**
     * Replaces the list with the DAO's entries for the model date; on failure the list keeps its
     * prior contents, which refreshData has just cleared.
     */
    public void getMedicamentList(){

        try {
            MedicamentEntryList = MedicamentEntryEDao.getAllMedicamentEntries(HPModel.getInstance().getCurrentDate(), false, false);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Walks groups in adapter order: in edit mode a group opens if it holds an entry the user may
     * delete (Client, or Expert when no expert is present); otherwise it opens if any entry is
     * unexecuted. Example: morning all executed, evening one pending gives morning closed, evening
     * open.
     */
    private void setExpandCategories() {

        int group = 0;

        for(Medicaments medicamentsItem: medicaments) {

            boolean isExpand = false;

            if(medicamentsItem.getMedicamentEntryList() != null) {

                for(MedicamentEntryE medicamentEntry: medicamentsItem.getMedicamentEntryList()) {

                    if (HPModel.getInstance().getEditFlag()) {

                        if(medicamentEntry.getReflectionType() == ReflectionType.Client || (((!HPModel.getInstance().isHaveExpert()) && (medicamentEntry.getReflectionType() == ReflectionType.Expert)))) {

                            isExpand = true;
                            medicamentsItem.setIsGroupExpand(isExpand);

                            listView.expandGroup(group);
                            break;
                        }
                    } else if (!medicamentEntry.getExecuted()){

                        isExpand = true;
                        medicamentsItem.setIsGroupExpand(isExpand);

                        listView.expandGroup(group);
                        break;
                    }
                }
            }
            if(!isExpand) {
                listView.collapseGroup(group);
                medicamentsItem.setIsGroupExpand(isExpand);
            }
            group++;
        }
    }

    /**
     * Clears and refills the shared group list, bucketing entries by day time and marking a bucket
     * open if any entry in it is unexecuted; returns the field itself, so the adapter holds the
     * same list instance.
     */
    public List<Medicaments> partitionByDayTime(List<MedicamentEntryE> medicamentEntryList) {

        medicaments.clear();

        Medicaments morning     = new Medicaments();
        Medicaments noon        = new Medicaments();
        Medicaments evening     = new Medicaments();
        Medicaments anyTime     = new Medicaments();

        for (MedicamentEntryE item : medicamentEntryList) {

            // && binds tighter than ||, so with no expert every entry turns delete mode on, and
            // with an expert only Client entries do; once set it stays on until the next refresh.
            if(!isHaveDeleteMode && (item.getReflectionType() == ReflectionType.Client) || !HPModel.getInstance().isHaveExpert()) {
                isHaveDeleteMode = true;
            }

            // A null day time throws here; a value with no case joins no group.
            switch (item.getDayTime()) {

                case M:

                    morning.setMedicamentEntryItem(item);

                    if(!item.getExecuted()) {
                        morning.setIsGroupExpand(true);
                    }
                    break;
                case N:

                    noon.setMedicamentEntryItem(item);

                    if(!item.getExecuted()) {
                        noon.setIsGroupExpand(true);
                    }
                    break;
                case E:

                    evening.setMedicamentEntryItem(item);

                    if(!item.getExecuted()) {
                        evening.setIsGroupExpand(true);
                    }
                    break;
                case U:

                    anyTime.setMedicamentEntryItem(item);

                    if(!item.getExecuted()) {
                        anyTime.setIsGroupExpand(true);
                    }
                    break;
            }
        }

        // Only non-empty buckets become groups, always in the order morning, noon, evening, any
        // time; with no noon entries, evening becomes group 1.
        if(morning.getMedicamentEntryList().size() != 0){

            morning.setDayTime(DayTime.M.getValue());
            medicaments.add(morning);
        }

        if(noon.getMedicamentEntryList().size() != 0){

            noon.setDayTime(DayTime.N.getValue());
            medicaments.add(noon);
        }

        if(evening.getMedicamentEntryList().size() != 0){

            evening.setDayTime(DayTime.E.getValue());
            medicaments.add(evening);
        }

        if(anyTime.getMedicamentEntryList().size() != 0){

            anyTime.setDayTime(DayTime.U.getValue());
            medicaments.add(anyTime);
        }

        return medicaments;
    }

    /**
     * Sorts the loaded entries by ascending sort index; Collections.sort is stable, so equal
     * indexes keep the DAO's order.
     */
    public void sortCollection() {

        Comparator myComparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 instanceof MedicamentEntryE && o2 instanceof MedicamentEntryE) {
                    if (((MedicamentEntryE)o1).getSortIndex() < ((MedicamentEntryE)o2).getSortIndex()) {
                        return -1;
                    }
                    else if (((MedicamentEntryE)o1).getSortIndex() > ((MedicamentEntryE)o2).getSortIndex()) {
                        return 1;
                    }
                }
                return 0;
            }
        };

        Collections.sort(MedicamentEntryList, myComparator);
    }

    /**
     * R_CODE with OK creates entries for the current date from the list the add flow left in
     * HPRuntimeModel; R_CODE_COM_PARAM with OK clears the shared selection, uploads and reloads,
     * and on any other result only clears it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        Activity activity = getActivity();

        if (resultCode == Activity.RESULT_OK) {
            			if (requestCode == R_CODE) {
                            final List<MedicamentEntryE> medicamentEntryList = HPRuntimeModel.getInstance().getMedicamentEntryList();
                    // A null list means nothing was picked, so no task is started.
                    if (medicamentEntryList != null) {
                        new HPAsyncTask(getBaseActivity(), true) {
                            @Override
                            protected Object doInBackground(Object... params) {

                                try {
                                    if(HPController.createMedicationEntry(medicamentEntryList, HPModel.getInstance().getCurrentDate())) {

                                        // Shared selection is cleared only when creation reports
                                        // success; on failure the picked list stays in the runtime
                                        // model.
                                        removeLinks();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {

                                // Reloads after the creation attempt whether or not it succeeded.
                                refreshData();
                                notifyDateUpdate();
                            }
                        }.execute();
                    }

                }
            if (requestCode == R_CODE_COM_PARAM) {

                removeLinks();

                makeUpdateJob();

                refreshData();
            }
        }else {

            if (requestCode == R_CODE_COM_PARAM) {
                removeLinks();
            }
        }
    }

    /**
     * Clears the four selection fields the medicament screens share through HPRuntimeModel.
     */
    private void removeLinks(){

        HPRuntimeModel.getInstance().setSelectMedicamentLoc(null);
        HPRuntimeModel.getInstance().setSelectMedicamentCategory(null);
        HPRuntimeModel.getInstance().setSelectMedicamentEntry(null);
        HPRuntimeModel.getInstance().setMedicamentEntryList(null);
    }

    /**
     * Offers deleting the repeating entries from the current date on, or only this one; both
     * choices reload, flag the calendar and queue an upload even if the DAO call threw.
     */
    private void createDialog(final MedicamentEntryE medicamentEntry) {

        Runnable deleteAllAction = new Runnable() {
            @Override
            public void run() {

                try {
                    MedicamentEntryEDao.deletePeriodicMedicamentEntries(medicamentEntry, HPModel.getInstance().getCurrentDate(), true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                refreshData();
                HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);

                makeUpdateJob();
            }
        };

        Runnable deleteCurrentAction = new Runnable() {
            @Override
            public void run() {

                try {
                    MedicamentEntryEDao.markAsDeleted(medicamentEntry);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                refreshData();
                HPRuntimeModel.getInstance().setRefreshMedicamentCalendar(true);

                makeUpdateJob();
            }
        };

        final AlertDialog dialog = DialogUtils.PeriodicalDialog(getActivity(), deleteAllAction, deleteCurrentAction, DialogType.DELETE);
        dialog.show();
    }

    /**
     * Resets the refresh flag and delete mode, updates date panel and buttons, queues a sync if
     * needed, then loads entries in the background and rebuilds the list on completion.
     */
    @Override
    public void refreshData() {

        HPRuntimeModel.getInstance().setRefreshMedicaments(false);

        isHaveDeleteMode = false;

        ((MainActivity) getActivity()).datePanelUpdate(DateType.DayOfWeekDateMonthYear);

        int visible = View.VISIBLE;

        // Hides the today button when today lies strictly between the current date minus 4 and
        // plus 4 days; at day granularity a date 3 days away hides it and 4 days away shows it.
        if(DateUtil.initDate(new Date()).before(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), 4)) &&
                DateUtil.initDate(new Date()).after(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -4))) {

            visible = View.GONE;
        }

        curDayButton.setVisibility(visible);

        // Adding is allowed with no expert, or with an expert only for dates before now; the same
        // rule decides the menu in getMenuId.
        if((HPModel.getInstance().isHaveExpert() && HPModel.getInstance().getCurrentDate().before(new Date())) || !HPModel.getInstance().isHaveExpert()) {

            addButton.setVisibility(View.VISIBLE);

            if(HPModel.getInstance().getCurrentDate().equals(DateUtil.initDate(new Date()))) {
                noMedicamentsTitle.setText(HPApplication.getInstance().getResources().getString(R.string.no_medicaments_for_today));
            } else {
                noMedicamentsTitle.setText(HPApplication.getInstance().getResources().getString(R.string.no_medicaments));
            }
        } else {

            addButton.setVisibility(View.GONE);
        }

    // Check if need syncronize MedicationSchedule

        try {
            // Queues a low-priority sync covering just the current day when needed; a
            // DatabaseException is shown as a dialog and loading still continues.
            if(HPController.needSyncronizeMedication(DateUtil.initDate(HPModel.getInstance().getCurrentDate()))) {
                SyncManager.getInstance().addJob(new SyncMedicamentDataJob(DateUtil.initDate(HPModel.getInstance().getCurrentDate()),
                        DateUtil.initDate(HPModel.getInstance().getCurrentDate())), Priority.LOW);


                System.out.println("need MadicationSync");
            } else {

                System.out.println("don't need MadicationSync");
            }

        } catch (DatabaseException e) {

            getBaseActivity().showExceptionAsDialog(e);
            }

        new HPAsyncTask(getBaseActivity(), false) {
            @Override
            protected Object doInBackground(Object... params) {
                // The lock is the fragment's: a second refresh must not empty the list while the
                // first one's UI part reads it.
                synchronized (MMedicationFragment.this) {
                    MedicamentEntryList.clear();

                    getMedicamentList();
                    sortCollection();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
              synchronized (MMedicationFragment.this) {

                // With entries, shows the list and a background chosen by the backgrounds setting,
                // then groups and expands; with none, leaves edit mode and shows the empty view.
                if(MedicamentEntryList.size() != 0) {

                    noMedicaments.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if (HPController.getPreferenceBoolean(0, Constants.KEY_SETTINGS_BACKGROUNDS, true)) {

                        pgContainer.setBackgroundResource(BackgroundUtils.getBckgrounByDateAndBackgroundType(new Date(), 10));
                    } else {

                        pgContainer.setBackgroundResource(R.drawable.stripes_bg);
                    }

                    listAdapter.setData(partitionByDayTime(MedicamentEntryList));
                    setExpandCategories();
                } else {

                    endEditMode();

                    noMedicaments.setVisibility(View.VISIBLE);
                    pgContainer.setBackgroundResource(R.drawable.basic_bg);

                    listView.setVisibility(View.GONE);
                    listAdapter.setData(null);
                }

                // Runs after grouping so getMenuId sees this load's delete-mode value.
                updateMenu();

                listAdapter.notifyDataSetChanged();
                checkShopProduts();
                super.onPostExecute(result);
              }
            }
        }.execute();
    }

    /**
     * Menu 410 maps index 0 to edit mode and 1 to sync; menu 420 maps 0 to sync; any other menu,
     * such as 200, ignores the callback.
     */
    @Override
    public void menuMedCallback(int index) {

        if (menuId == 410) {

            switch (index) {

                case 0:
                    changeEditMode();
                    listAdapter.setSelectMedicamentEntryId(-1L);
                    break;

                case 1:
                    syncData();
                    break;
            }
        } else if (menuId == 420){

            switch (index) {

                case 0:
                    syncData();
                    break;
            }
        }
    }

    /**
     * Queues a low-priority sync whose range starts and ends on the current day.
     */
    private void syncData() {

          SyncManager.getInstance().addJob(new SyncMedicamentDataJob(DateUtil.initDate(HPModel.getInstance().getCurrentDate()),
              DateUtil.initDate(HPModel.getInstance().getCurrentDate())), Priority.LOW);
    }

    /**
     * Only the MEDICATION callback type is accepted.
     */
    @Override
    public boolean checkCallback(CallbackEnum ce) {

        switch (ce)
        {
            case MEDICATION:

                return true;

            default:
                return false;
        }
    }

    /**
     * Past dates or no expert give 410 when delete mode is on and 420 otherwise; every other case
     * has an expert and a date not before now, giving 200.
     */
    @Override
    public int getMenuId() {

        if((HPModel.getInstance().isHaveExpert() && HPModel.getInstance().getCurrentDate().before(new Date())) || !HPModel.getInstance().isHaveExpert()) {

            menuId = isHaveDeleteMode ? 410 : 420;
        } else if(HPModel.getInstance().isHaveExpert()) {

            menuId = 200;
        }

        return menuId;
    }

    /**
     * Posted to the application handler, so the high-priority upload is queued after the current
     * call returns rather than inline.
     */
    private void makeUpdateJob() {

        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                SyncManager.getInstance().addJob(new PostUpdateMedicamentEntryListJob(), Priority.HIGH);
            }
        });
    }

    @Override
    public void addAction() {

        super.addAction();

        addMed();
    }

    @Override
    public void deleteAction() {

        super.deleteAction();
        changeEditMode();
        listAdapter.setSelectMedicamentEntryId(-1L);
    }

    /**
     * Hides the action bar and tab fragment, shows the delete bars and reopens groups that hold
     * deletable entries.
     */
    private void beginEditMode() {

        getActivity().getActionBar().hide();

        FragmentTransaction fTransaction = getActivity().getFragmentManager().beginTransaction();
        fTransaction.hide(((MainActivity)getActivity()).getTabFragment());
        fTransaction.commit();

        deleteBottomLayout.setVisibility(View.VISIBLE);
        deleteTopLayout.setVisibility(View.VISIBLE);

        setExpandCategories();
    }

    /**
     * Clears the global edit flag itself, so refreshData on an empty day also ends edit mode; then
     * restores the tab fragment, action bar and normal expansion.
     */
    public void endEditMode() {

        HPModel.getInstance().setEditFlag(false);

        FragmentTransaction fTransaction = getActivity().getFragmentManager().beginTransaction();
        fTransaction.show(((MainActivity) getActivity()).getTabFragment());
        fTransaction.commit();

        getActivity().getActionBar().show();

        deleteBottomLayout.setVisibility(View.GONE);
        deleteTopLayout.setVisibility(View.GONE);

        setExpandCategories();
    }

    /**
     * Sets the model date to today and calls initHeader, which reloads only if the date changed or
     * a refresh is pending.
     */
    public void goToCurrentDay() {

        HPModel.getInstance().setCurrentDate(DateUtil.initDate(new Date()));
        initHeader();
    }

    /**
     * Collects the localized medicament of each loaded entry that has one and passes them to
     * HPController; its callback redraws the list through the handler.
     */
    private void checkShopProduts() {

        List<MedicamentLocE> medicaments = new ArrayList<MedicamentLocE>();

            for (MedicamentEntryE item : MedicamentEntryList) {

                if (item.getLocalizedMedicament() != null) {

                    medicaments.add(item.getLocalizedMedicament());
                }
            }

            HPController.checkShopProduts(medicaments, new SCallback() {
                @Override
                public void run(Object value) {

                    HPApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {

                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
}

/*
 * Shows the user's lab test results for one selected date as sections grouped by localized group
 * type, and can switch to a view mode that opens a graph of a single result. The selected date,
 * the selected group type and the refresh flag live in the HPRuntimeModel singleton, which other
 * screens also read and write. refreshData drives everything: it picks a date, loads that date's
 * results, filters them into UserLabAnalysisList, loads localized names, then builds the section
 * container off the main thread. Results coming back from the add, history, date-picker and graph
 * screens trigger a refresh or a return to list mode.
 */
package com.quabetro.izdorov.fragment.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.lab_test.LabTestAddOrEditActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestGraphActivity;
import com.quabetro.izdorov.activity.lab_test.LabTestHistoryActivity;
import com.quabetro.izdorov.activity.other.DateAndTestActivity;
import com.quabetro.izdorov.activity.settings.SettingsProfileActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.LabTestDDSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.LabAnalysisTypeEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocEDao;
import com.quabetro.izdorov.persistence.dao.labanalysis.labAnalysisLoc.LabAnalysisLocEDao;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.sync.job.sync.data.SyncLabAnalysisDataJob;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.DialogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds two modes: list mode shows the grouped results, and view mode (isViewMode true) hides the
 * list and uses refreshData to open the graph screen. processBack and a graph result switch back
 * to list mode.
 */
public class MLabTestsFragment extends MBaseFragment {

    /**
     * Request codes for this fragment's own screens. The date-picker and graph screens use the
     * literal codes 1100 and 1200, which onActivityResult also matches.
     */
    private static final int R_CODE_ADD = 1;
    private static final int R_CODE_HISTORY = 2;

    /**
     * Created in the background step of refreshData and read in onPostExecute to fill
     * allLabAnalysisContent.
     */
    private SectionContainer scAllLabAnalysis;

    private LinearLayout layout;
    private LinearLayout allLabAnalysisContent;
    private LinearLayout noLabTests;
    private LinearLayout addButton;
    private TextView title;
    private ScrollView scrollContent;

    private boolean isViewMode;

    /**
     * Filtered results for the selected date. refreshData clears it, and initUserLabAnalysisList
     * only appends, so each refresh rebuilds it from empty. sortCollection reorders it in place
     * before the sections are built.
     */
    private List<UserLabAnalysisE> UserLabAnalysisList = new ArrayList<UserLabAnalysisE>();
    /**
     * Localized group types keyed by group type id. getGroupTypeName and the section headers look
     * entries up here. put replaces an entry with the same id, and nothing in this class removes
     * entries.
     */
    private Map<Long, LabAnalysisGroupTypeLocE> locGroupTypeMap = new TreeMap<Long, LabAnalysisGroupTypeLocE>();
    /**
     * Localized analyses keyed by analysis id. They supply the per-section maps and the graph unit
     * and title.
     */
    private Map<Long, LabAnalysisLocE> locAnalysisMap = new TreeMap<Long, LabAnalysisLocE>();
    /**
     * Loaded from the KEY_HELP_HISTORY preference, so the history help dialog appears at most once
     * across launches.
     */
    private boolean isHelpShown = false;
    /**
     * -100 means the yellow-zone preference has not been read yet, so the first onResume only
     * records the value.
     */
    private float yellow = -100;

    /**
     * Passed to every section as its edit action. It ignores the value and opens the add/edit
     * screen with R_CODE_ADD, so an OK result refreshes the list.
     */
    private SCallback editCallback = new SCallback() {
        @Override
        public void run(Object value) {
            Intent addIntent = new Intent(getActivity(), LabTestAddOrEditActivity.class);
            startActivityForResult(addIntent, R_CODE_ADD);
        }
    };
    private HPRuntimeModel runtime = HPRuntimeModel.getInstance();

    /**
     * Header action for every section. The isOpenActivity flag blocks a second launch while one is
     * pending. The callback enters view mode and calls refreshData, which then takes its graph
     * branch for the runtime's selected result.
     */
    public SCallback headerClickAction = new SCallback() {
        @Override
        public void run(Object value) {
            if (!HPRuntimeModel.getInstance().isOpenActivity()) {
                HPRuntimeModel.getInstance().setOpenActivity(true);
                isViewMode = true;
                initViewLayout();
                updateMenu();
                refreshData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        // When the application reports it has been terminated, no view is created.
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return null;
        } else {
            view = inflater.inflate(R.layout.fr_m_lab_tests, container, false);

            // The help flag must be read before initHeader, because initHeader can call
            // refreshData, which decides whether to show the help dialog.
            isHelpShown = HPController.getPreferenceBoolean(0, Constants.KEY_HELP_HISTORY);
            // initComponents must run before initListeners and initHeader, since both use the
            // views it looks up.
            initComponents(view);
            initListeners();
            initHeader();
        }
        return view;
    }


    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(R.string.lab_test);
        FlurryAgent.logEvent(getString(R.string.flurry_lab_test_screen));

        // Reloads only when another screen has raised the refresh flag or nothing is loaded yet.
        // The list starts empty, so the first call always loads. Reloading also resets the date to
        // the most recent one through initDate.
        if (HPRuntimeModel.getInstance().isRefreshLabAnalysis() || (UserLabAnalysisList != null && UserLabAnalysisList.size() == 0)) {
            isViewMode = false;
            initViewLayout();
            initDate();
            refreshData();

        }
    }

    private void initViewLayout() {
        // View mode hides the whole scrollable list. The graph screen is then the only content.
        scrollContent.setVisibility(isViewMode ? View.GONE : View.VISIBLE);
    }


    private void initComponents(View view) {
        layout = (LinearLayout) view.findViewById(R.id.layout);
        allLabAnalysisContent = (LinearLayout) view.findViewById(R.id.content);
        noLabTests = (LinearLayout) view.findViewById(R.id.no_lab_tests);
        addButton = (LinearLayout) view.findViewById(R.id.add_button);
        title = (TextView) view.findViewById(R.id.title);
        scrollContent = (ScrollView) view.findViewById(R.id.scroll_content);
    }

    private void initListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addAction();

            }
        });
    }

    private void initTitles(Date date) {
        if (date != null) {
            // Formats with the device's long date format for the current locale. A null date
            // clears the title.
            String _date = DateFormat.getLongDateFormat(HPApplication.getContext()).format(date);
            title.setText(_date);
        } else {
            title.setText("");
        }
    }

    @Override
    public void refreshData() {
        // The flag is cleared first, so a later initHeader will not reload again unless another
        // screen sets it.
        HPRuntimeModel.getInstance().setRefreshLabAnalysis(false);
        if (!isViewMode) {
            HPRuntimeModel.getInstance().setShowLARange(true);
            List<UserLabAnalysisE> list = new ArrayList<UserLabAnalysisE>();
            UserLabAnalysisList.clear();
            try {
                // When a sync is needed, a low-priority job is only queued. The data loaded below
                // is whatever is stored locally now. A DatabaseException is shown as a dialog and
                // loading continues.
                if (HPController.needSyncronizeLabTests()) {
                    uploadData();
                    System.out.println("need LabTestSync");
                } else {
                    System.out.println("don't need LabTestSync");
                }
            } catch (DatabaseException e) {
                getBaseActivity().showExceptionAsDialog(e);
            }

            try {
                // Current date
                if (HPRuntimeModel.getInstance().getSelectLabAnalysisDate() == null) {
                    initDate();
                }

                // If the chosen date has no results, for example after they were deleted
                // elsewhere, initDate moves the selection to the last available date and the query
                // runs again. On SQLException the list keeps its value, the empty list created
                // above.
                if (HPRuntimeModel.getInstance().getSelectLabAnalysisDate() != null) {
                    list = UserLabAnalysisEDao.getAllUserLAByDateAndUser(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
                    if (list == null || (list != null && list.size() == 0)) {
                        initDate();
                        list = UserLabAnalysisEDao.getAllUserLAByDateAndUser(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }


            if (list != null) {

                // Fills UserLabAnalysisList with only the results of the selected group type, but
                // returns the unfiltered list. The localized maps below are therefore built from
                // every analysis on the date.
                list = initUserLabAnalysisList(list);
                List<LabAnalysisE> labAnalysisList = getLabAnalysisList(list);
                initLocalizedAnalysisMap(labAnalysisList);
                List<LabAnalysisGroupTypeE> groupTypeList = getLabAnalysisGroupTypeList(labAnalysisList);
                initLocalizedGroupTypeMap(groupTypeList);

                // If on selected date there are tests, but there are no tests for this type of body
                // system from the list of groups, switch on all groups of indicators
                if ((list.size() > 0 && UserLabAnalysisList.size() == 0) || list.size() == 0) {
                    HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(null);
                    HPRuntimeModel.getInstance().setSelectLabTestTypeIndex(0);
                    initUserLabAnalysisList(null);
                }
            } else {
                // There are no tests on selected date
                if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
                    HPRuntimeModel.getInstance().setSelectLabAnalysisTypeLoc(null);
                    HPRuntimeModel.getInstance().setSelectLabTestTypeIndex(0);
                    initUserLabAnalysisList(null);
                }
            }

            // The help dialog waits for the next global layout, so the spinner position from
            // getSpinerPoint is measured. The listener removes itself first, so it runs once.
            // isHelpShown is set before that run, so repeated refreshes do not add more listeners.
            if (!isHelpShown && UserLabAnalysisList != null && UserLabAnalysisList.size() > 0) {
                isHelpShown = true;
                ViewTreeObserver vto = layout.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        Point point = getBaseMenuActivity().getSpinerPoint();
                        DialogUtils.createHelpDialog(getActivity(), R.string.dialog_help_text_history, R.drawable.ic_history_white, point, 0, R.drawable.ic_menu_white);
                        HPController.savePreference(0, Constants.KEY_HELP_HISTORY, isHelpShown);

                    }
                });
            }


            // The empty-state view and the date title both depend on the filtered list, so a date
            // with no matching results shows no date.
            noLabTests.setVisibility((UserLabAnalysisList != null && UserLabAnalysisList.size() > 0) ? View.GONE : View.VISIBLE);

            initTitles((UserLabAnalysisList != null && UserLabAnalysisList.size() > 0) ? HPRuntimeModel.getInstance().getSelectLabAnalysisDate() : null);


            // The background step only creates the container. addAllLabAnalysisSection adds the
            // sections through a Runnable posted to the application handler, not directly on the
            // background thread.
            new HPAsyncTask(getBaseActivity()) {
                protected Object doInBackground(Object... params) {

                    // init and add all lab test medical
                    scAllLabAnalysis = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());
                    addAllLabAnalysisSection(scAllLabAnalysis);
                    return null;
                }

                ;

                @Override
                protected void onPostExecute(Object result) {
                    // Earlier content is removed first, so repeated refreshes do not stack
                    // containers.
                    allLabAnalysisContent.removeAllViews();
                    allLabAnalysisContent.addView(scAllLabAnalysis.getFullLayout(true));
                    super.onPostExecute(result);
                }
            }.execute();

        } else {
            try {
                // Without a selected result nothing opens. The fragment stays in view mode with
                // the list hidden until processBack switches it back.
                if (HPRuntimeModel.getInstance().getSelectUserLabAnalysis() != null) {
                    // The graph covers the full period from DateUtil.getMinDate up to today's
                    // date, given by DateUtil.initDate.
                    runtime.setGraphStartDate(DateUtil.getMinDate());
                    runtime.setGraphEndDate(DateUtil.initDate(new Date()));
                    runtime.setGraphPeriod(GraphPeriod.FULL);
                    runtime.setGraphPreviousPeriod(GraphPeriod.FULL);
                    runtime.setGraphModuleType(GraphModuleType.LAB_ANALYSIS);
                    UserLabAnalysisE item = runtime.getSelectUserLabAnalysis();
                    // The analysis entity is refreshed, without its sub-collections, before it is
                    // handed to the graph as its parameter.
                    LabAnalysisEDao.refreshWithoutSubCollections(item.getAnalysis());
                    runtime.setGraphParam(item.getAnalysis());
                    // Unit and title are set only when a localized entry exists. Otherwise this
                    // code leaves them unchanged.
                    if (locAnalysisMap.containsKey(item.getAnalysis().getId())) {
                        runtime.setGraphUnit(locAnalysisMap.get(item.getAnalysis().getId()).getUnit());
                        runtime.setGraphTitle(locAnalysisMap.get(item.getAnalysis().getId()).getName());
                    }
                    Intent intent = new Intent(getActivity(), LabTestGraphActivity.class);
                    // Request code 1200. An OK result returns the fragment to list mode without
                    // reloading.
                    startActivityForResult(intent, 1200);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    private List<LabAnalysisE> getLabAnalysisList(List<UserLabAnalysisE> list) {
        List<LabAnalysisE> labAnalysisList = new ArrayList<LabAnalysisE>();
        // One entry per result, so an analysis measured twice on a date appears twice. The same
        // holds for the group-type list.
        for (UserLabAnalysisE item : list) {
            labAnalysisList.add(item.getAnalysis());
        }
        return labAnalysisList;
    }

    private List<LabAnalysisGroupTypeE> getLabAnalysisGroupTypeList(List<LabAnalysisE> list) {
        List<LabAnalysisGroupTypeE> labAnalysisGroupTypeList = new ArrayList<LabAnalysisGroupTypeE>();
        for (LabAnalysisE item : list) {
            labAnalysisGroupTypeList.add(item.getGroupType());
        }
        return labAnalysisGroupTypeList;
    }

    private void initLocalizedGroupTypeMap(List<LabAnalysisGroupTypeE> groupTypeList) {
        try {
            // The raw cast requires the DAO to return an ArrayList. An SQLException only prints
            // and leaves the map as it was.
            List<LabAnalysisGroupTypeLocE> locGroupTypeList = (ArrayList) LabAnalysisGroupTypeLocEDao
                    .getItemsByGroupTypeList(groupTypeList, HPModel.getInstance().getLocaleType());

            if (locGroupTypeList != null) {
                for (LabAnalysisGroupTypeLocE item : locGroupTypeList) {
                    locGroupTypeMap.put(item.getAnalysisGroupType().getId(), item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initLocalizedAnalysisMap(List<LabAnalysisE> list) {
        try {
            List<LabAnalysisLocE> locLabAnalysisList = (ArrayList) LabAnalysisLocEDao
                    .getItemsByAnalysisList(list, HPModel.getInstance().getLocaleType());
            if (locLabAnalysisList != null) {
                for (LabAnalysisLocE item : locLabAnalysisList) {
                    locAnalysisMap.put(item.getAnalysis().getId(), item);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument reloads the selected date from the DAO, with the same fallback to initDate
     * when it is empty. Any other list is used as given. Matches are appended to
     * UserLabAnalysisList, which the caller must clear first.
     */
    private List<UserLabAnalysisE> initUserLabAnalysisList(List<UserLabAnalysisE> userLabAnalysisList) {
        List<UserLabAnalysisE> list = null;
        if (userLabAnalysisList == null) {
            try {
                if (HPRuntimeModel.getInstance().getSelectLabAnalysisDate() != null) {
                    list = UserLabAnalysisEDao.getAllUserLAByDateAndUser(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());

                    if (list == null || (list != null && list.size() == 0)) {
                        initDate();
                        list = UserLabAnalysisEDao.getAllUserLAByDateAndUser(HPRuntimeModel.getInstance().getSelectLabAnalysisDate());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            list = userLabAnalysisList;
        }

        if(list != null) {
            // With a group filter set, each result keeps its analysis only if the analysis's group
            // type matches. The analysis and its group type are refreshed first so that
            // getGroupTypeId can be read. The match compares getGroupTypeId with the localized
            // entry's getuId.
            if (HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc() != null) {
                LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
                for (UserLabAnalysisE item : list) {
                    try {
                        LabAnalysisEDao.refreshWithoutSubCollections(item.getAnalysis());
                        LabAnalysisTypeEDao.refreshWithoutSubCollections(item.getAnalysis().getGroupType());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    if (item.getAnalysis().getGroupType().getGroupTypeId().equals(locGroupType.getuId())) {
                        UserLabAnalysisList.add(item);
                    }
                }
            } else {
                UserLabAnalysisList.addAll(list);
            }
        }

        return list;
    }

    /**
     * Sorts the list, then cuts it into one LabTestDDSection per run of adjacent items with the
     * same group type id. Example: sorted ids A, A, B. At B the id differs from the previous A, so
     * a section [A, A] is added. The trailing [B] is added after the loop.
     */
    private void addAllLabAnalysisSection(SectionContainer sc) {
        HPApplication.getInstance().getHandler().post(new Runnable() {
            public void run() {

                if (UserLabAnalysisList != null && UserLabAnalysisList.size() > 0) {
                    sortCollection();

                    // Grouping by group type
                    List<UserLabAnalysisE> list = new ArrayList<UserLabAnalysisE>();
                    Map<Long, LabAnalysisLocE> locAnalysis = new TreeMap<Long, LabAnalysisLocE>();
                    UserLabAnalysisE userLabAnalysis = null;
                    userLabAnalysis = UserLabAnalysisList.get(0);

                    for (UserLabAnalysisE item : UserLabAnalysisList) {
                        // group type changed: close the current section
                        if (!item.getAnalysis().getGroupType().getId().equals(userLabAnalysis.getAnalysis().getGroupType().getId())) {
                            // A copy of the list is passed because list is cleared next.
                            // locAnalysis is replaced rather than cleared, because the finished
                            // section keeps a reference to the old map.
                            sc.addSection(new LabTestDDSection(getBaseActivity(), new ArrayList<UserLabAnalysisE>(list), locGroupTypeMap.get(userLabAnalysis.getAnalysis().getGroupType().getId()), locAnalysis, false, headerClickAction, editCallback, null));
                            list.clear();
                            locAnalysis = new TreeMap<Long, LabAnalysisLocE>();
                        }

                        locAnalysis.put(item.getAnalysis().getId(), locAnalysisMap.get(item.getAnalysis().getId()));
                        list.add(item);
                        userLabAnalysis = item;
                    }
                    // Closes the last run. This is safe to do unconditionally because the list is
                    // known to be non-empty here.
                    sc.addSection(new LabTestDDSection(getBaseActivity(), new ArrayList<UserLabAnalysisE>(list), locGroupTypeMap.get(userLabAnalysis.getAnalysis().getGroupType().getId()), locAnalysis, false, headerClickAction, editCallback, null));

                }
            }
        });
    }

    private void initDate() {
        List<Date> dates = null;
        // With a group filter set, only dates with results of that group type count, and the
        // runtime's full date list is left untouched. Without a filter, the TreeSet removes
        // duplicate dates and sorts them in ascending order.
        LabAnalysisGroupTypeLocE locGroupType = HPRuntimeModel.getInstance().getSelectLabAnalysisTypeLoc();
        try {
            if (locGroupType != null) {
                dates = UserLabAnalysisEDao.getAllDatesByUserAndAnalysisType(locGroupType.getAnalysisGroupType());
            } else {
                // all distinct dates of the user, sorted
                dates = new ArrayList<Date>(new TreeSet<Date>(UserLabAnalysisEDao.getAllDatesByUser()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (dates != null && dates.size() > 0) {
            if (locGroupType == null) {
                HPRuntimeModel.getInstance().setLabAnalysisDates(dates);
            }
            // Selects the last date in the list. In the unfiltered case that is the most recent
            // date. No dates, or an SQLException, clears both the list and the selection.
            HPRuntimeModel.getInstance().setSelectLabAnalysisDate(dates.get(dates.size() - 1));
        }else{
            HPRuntimeModel.getInstance().setLabAnalysisDates(null);
            HPRuntimeModel.getInstance().setSelectLabAnalysisDate(null);
        }
    }

    private void uploadData() {
        // Queues the job with SyncManager at low priority and returns at once. Nothing here waits
        // for it to finish.
        SyncManager.getInstance().addJob(new SyncLabAnalysisDataJob(), Priority.LOW);
    }

    private void showHistory() {
        Intent labTestHistory = new Intent(getActivity(), LabTestHistoryActivity.class);
        startActivityForResult(labTestHistory, R_CODE_HISTORY);
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
        // The fragment reacts only to lab-analysis callbacks.
        return ce == CallbackEnum.LAB_ANALYSIS;
    }

    @Override
    public void menuMedCallback(int menuItemId) {
        // Menu item 0 opens the date and test picker (1100) after marking lab tests as the wheel's
        // module. Item 1 opens the history and item 2 queues a sync. Other ids are ignored.
        switch (menuItemId) {
            case 0: {
                HPRuntimeModel.getInstance().setSelectModuleForWheel(Constants.MODULE_LAB_TESTS);
                Intent dateAndTestIntent = new Intent(getActivity(), DateAndTestActivity.class);
                startActivityForResult(dateAndTestIntent, 1100);
                break;
            }
            case 1: {
                showHistory();
                break;
            }
            case 2: {
                uploadData();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getMenuId() {
        return 1010;
    }


    /**
     * Orders by localized group name ignoring case, then by the analysis order within one name.
     * Two group types with the same name share one ordering, so their items can mix. A group type
     * with no localized entry in locGroupTypeMap sorts as if its name were empty.
     */
    public void sortCollection() {
        // A raw comparator. Any pair that is not two UserLabAnalysisE compares as equal. Example:
        // "Blood" and "blood" count as one name, so their orders decide: 3 against 5 gives a
        // negative result. getOrder must not be null.
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 instanceof UserLabAnalysisE && o2 instanceof UserLabAnalysisE) {

                    if (getGroupTypeName((UserLabAnalysisE) o1).
                            equalsIgnoreCase(getGroupTypeName((UserLabAnalysisE) o2))) {
                        return ((UserLabAnalysisE) o1).getAnalysis().getOrder().compareTo(((UserLabAnalysisE) o2).getAnalysis().getOrder());
                    } else {
                        return getGroupTypeName((UserLabAnalysisE) o1).compareToIgnoreCase(getGroupTypeName((UserLabAnalysisE) o2));
                    }
                }
                return 0;
            }
        };

        // Collections.sort is stable, so items that compare equal keep their loaded order.
        Collections.sort(UserLabAnalysisList, comparator);

    }

    private String getGroupTypeName(UserLabAnalysisE item) {
        LabAnalysisGroupTypeLocE loc = locGroupTypeMap.get(item.getAnalysis().getGroupType().getId());
        // A missing localized entry yields an empty name, which sorts before any non-empty name.
        return loc != null ? loc.getName() : "";
    }

    @Override
    public boolean processBack() {

        boolean handled = false;

        // Back is consumed only in view mode, which it leaves. Otherwise false lets the caller
        // handle back.
        if (isViewMode) {
            isViewMode = false;
            initViewLayout();
            updateMenu();
            handled = true;
        }

        return handled;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results act. A cancelled graph screen, for example, leaves the fragment in view
        // mode.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1200: {
                    // Returning from the graph only shows the list again. The data was not
                    // changed, so there is no reload.
                    isViewMode = false;
                    initViewLayout();
                    break;

                }

                case 1100: {
                    refreshData();
                    break;
                }
                case R_CODE_ADD: {
                    refreshData();
                    break;
                }
                case R_CODE_HISTORY: {
                    refreshData();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        float newYellow = HPController.getPreferenceFloat(0, Constants.KEY_YELLOW_ZONE);
        // Refreshes only when the yellow-zone preference changed since the last resume. Example:
        // 0.1 stored, now 0.2, so refreshData runs. The first resume only records the value.
        if (yellow != -100 && yellow != newYellow) {
            refreshData();
        }
        yellow = newYellow;
    }

    @Override
    public void addAction() {
        super.addAction();
        UserE user = null;
        try {
            // An SQLException leaves user null, which takes the profile-prompt path below.
            user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Adding needs a user with birthdate and gender. Without them, the dialog offers the
        // profile settings, and its negative button does nothing.
        if (user == null || user.getBirthdate() == null || user.getGender() == null) {
            DialogUtils.createAlertDialog(getActivity(), R.string.lab_test_dialog_title, R.string.lab_test_dialog_text,
                    R.string.lab_test_dialog_positive_btn, R.string.lab_test_dialog_negative_btn, new Runnable() {
                        @Override
                        public void run() {
                            Intent profileIntent = new Intent(getActivity(), SettingsProfileActivity.class);
                            startActivity(profileIntent);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
        } else {
            Intent addIntent = new Intent(getActivity(), LabTestAddOrEditActivity.class);
            // Marks the add screen as creating a new result, not editing. The edit callback does
            // not set this flag.
            HPRuntimeModel.getInstance().setTestIsEditMode(false);
            FlurryAgent.logEvent(getString(R.string.flurry_lab_test_add_screen));
            startActivityForResult(addIntent, R_CODE_ADD);

        }
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }
}

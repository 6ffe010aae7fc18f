/*
 * Builds a bar of tab sections, each bound to a module id, and shows the selected module's
 * fragment in a container. When the view is created, the tab count is read through UserEDao and
 * tabs get modules from their stored tab index. Tabs still empty are then filled with unassigned
 * available modules in sort order, and the new assignments are saved. Every selection runs through
 * tabCallback into selectModule, which either starts a separate activity or hides the previous
 * fragment and shows the module's own, recording earlier module ids in tabStackList.
 * assignModuleForTab moves or swaps a module onto a tab and saves the new indexes.
 */
package com.quabetro.izdorov.fragment.complex;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.messages.MessagesActivity;
import com.quabetro.izdorov.activity.recommendation.RecommendationsActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.section.TabSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.tab.MBaseFragment;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.persistence.dao.ModuleEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TabFragment extends Fragment {

    /**
     * One section per tab slot, sized from MAX_TABS in onCreateView.
     */
    private TabSection[] views;
    /**
     * Stays -1 until the first fragment module is shown; modules that open an activity never
     * change it.
     */
    private Long curentModuleId = -1L;
    private MBaseFragment currentFragment;
    /**
     * Static, so the value read for one instance is seen by all; it starts at the constant default
     * and keeps its previous value if the database read fails.
     */
    private static Long MAX_TABS = Constants.MAX_TAB_COUNT;
    /**
     * Tag of the fragment shown last, used to hide it when another one is shown.
     */
    private String lastFragmentTag = null;

    /**
     * History of module ids left behind when switching modules, newest last; the push rules are in
     * selectModule.
     */
    private List<Long> tabStackList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tabs_bar, container, false);
        try {
            // Must be read before the array below is sized and before any loop bounded by MAX_TABS
            // runs.
            MAX_TABS = UserEDao.getMaxTabCount();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        views = new TabSection[MAX_TABS.intValue()];
        initFragments();
        initTabs(rootView);
        // 0 is a tab position, not a module id: the module on the first tab is selected through
        // the normal callback path, so the tabs must already be built.
        selectTabById(0);
        // Clears badge slots 1 and 2 on the last tab.
        setBadgeText(1, "");
        setBadgeText(2, "");
        return rootView;
    }

    public void initTabs(ViewGroup view) {
        for (int i = 0; i < MAX_TABS; i++) {
            // Each section gets tabCallback, so its selections come back into selectModule.
            views[i] = new TabSection(this, getActivity(), tabCallback, null, null);
        }

        // Orders modules with ModuleComparatorByOrder; because this is a TreeSet, modules the
        // comparator ranks as equal keep only one entry.
        Set<ModuleE> moduleSet = new TreeSet<ModuleE>(new ModuleUtils.ModuleComparatorByOrder(true));

        moduleSet.addAll(HPRuntimeModel.getInstance().getModules());

        for (ModuleE _module : moduleSet) {
            // Stored indexes outside 0 to MAX_TABS-1 are ignored; if two modules store the same
            // index, the later one in order takes the tab.
            if ((_module.getTabIndex() >= 0) && (_module.getTabIndex() < MAX_TABS)) {
                views[_module.getTabIndex()].setData(_module.getUid());
            }
        }
        boolean isDayViewAndCalendarAsOneTab = HPApplication.getInstance().getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab);
        // _lastPos is the set position of the module used last for filling, so later empty tabs
        // only take modules further along and none is placed twice; with eligible modules at
        // positions 2 and 5, the first empty tab gets 2 and the next gets 5.
        int _lastPos = -1;
        int _pos = 0;
        // fill the still empty tabs with the next available modules that have no tab assigned
        for (int i = 0; i < MAX_TABS; i++) {
            // A tab whose data is -1 counts as empty.
            if (views[i].getData() == -1) {
                _pos = 0;
                for (ModuleE _module : moduleSet) {
                    if ((_module.getTabIndex() == -1) && (_pos > _lastPos) && _module.isAvailable()) {
                        // Skips lab and other tests while the health card module is available,
                        // feedback while MAX_TABS equals the default count, and medications and
                        // self-measurement while day view and calendar share one tab.
                        if (!(((_module.getUid().equals(Constants.MODULE_LAB_TESTS) || _module.getUid().equals(Constants.MODULE_OTHER_TESTS)) && (ModuleUtils.isAvailable(Constants.MODULE_HEALTH_CARD))) || (_module.getUid().equals(Constants.MODULE_FEEDBACK) && MAX_TABS.equals(Constants.MAX_TAB_COUNT)) || ((_module.getUid().equals(Constants.MODULE_MEDICATIONS)) && isDayViewAndCalendarAsOneTab) || ((_module.getUid().equals(Constants.MODULE_SELF_MEASUREMENT)) && isDayViewAndCalendarAsOneTab))) {
                            views[i].setData(_module.getUid());
                            _lastPos = _pos;
                            break;
                        }
                    }
                    _pos++;
                }
            }
        }

        for (int i = 0; i < MAX_TABS; i++) {
            // Only positive ids count as modules. Modules placed by the fill step still have index
            // -1 and get their tab index saved here, so the next build finds them in the first
            // pass.
            if (views[i].getData() > 0) {
                ModuleE _module = ModuleUtils.getModuleFromList(views[i].getData());
                if (_module != null) {
                    if (_module.getTabIndex() == -1) {
                        _module.setTabIndex(i);
                        try {
                            ModuleEDao.update(_module);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        // Sections are added in index order, so the on-screen order matches the array.
        for (int i = 0; i < MAX_TABS; i++) {
            view.addView(views[i], i);
        }
    }

    private void initFragments() {
    }


    public void selectTab(TabSection _tab) {
        // Null entries are skipped; every other tab is deselected.
        for (int i = 0; i < views.length; i++) {
            TabSection ts = views[i];
            if (ts != null) {
                ts.select((ts == _tab));
            }
        }
    }

    public void selectTabById(final int _tabId) {
        // _tabId must be below views.length.
        TabSection _tab = views[_tabId];
        if (_tab != null) {
            tabCallback.run(_tab.getData());
        }
    }

    public SCallback tabCallback = new SCallback() {
        @Override
        public void run(Object moduleId) {
            // selectModule runs once for each tab holding moduleId, and not at all for an id no
            // tab holds.
            for (int i = 0; i < MAX_TABS; i++) {
                TabSection ts = views[i];
                if (ts.getData().equals(moduleId)) {
                    selectModule((Long) moduleId);
                }
            }
        }
    };

    public void selectModule(Long moduleId) {
        // These two modules open their own activities and leave the current module, the history
        // and the tab highlight unchanged.
        if(moduleId.equals(Constants.MODULE_RECOMMENDATION)){
            Intent intent = new Intent(getActivity(), RecommendationsActivity.class);
            startActivity(intent);
        }else if(moduleId.equals(Constants.MODULE_MESSAGES)){
            Intent intent = new Intent(getActivity(), MessagesActivity.class);
            startActivity(intent);
        }else{
            // Trace: selecting A with an empty history pushes nothing; B then pushes A, giving
            // [A]; C then pushes B, giving [A, B]; selecting B again pushes nothing because B is
            // already the newest entry.
            if(!moduleId.equals(curentModuleId)){
                if(tabStackList.size() > 0 && !tabStackList.get(tabStackList.size() - 1).equals(moduleId)){
                    tabStackList.add(curentModuleId);
                }else if(curentModuleId != -1 && tabStackList.size() == 0){
                    tabStackList.add(curentModuleId);
                }
            }

            curentModuleId = moduleId;
            // The module's position in the module list also indexes the runtime model's fragment
            // list, so both lists must keep the same order.
            int _modulePos = ModuleUtils.getModulePosFromList(moduleId);
            if (_modulePos != -1) {
                MBaseFragment _fragment = (MBaseFragment) HPRuntimeModel.getInstance().getModuleFragments().get(_modulePos);
                if (_fragment != null) {
                    // Reselecting the module whose fragment is already shown changes nothing
                    // further.
                    if (_fragment != currentFragment) {
                        System.out.println("New Module = " + moduleId + "; new fr=" + _fragment.getClass().getSimpleName());
                        currentFragment = _fragment;
                        // Added to the back stack with the module id as its tag.
                        showMenuFragment(_fragment, String.valueOf(moduleId), true);
                        boolean isDayViewAndCalendarAsOneTab = HPApplication.getInstance().getResources().getBoolean(R.bool.isDayViewAndCalendarAsOneTab);
                        for (TabSection ts : views) {
                            // Medications and self-measurement highlight their calendar tab when
                            // the two views share one tab, and lab or other tests highlight the
                            // health card tab; getTabIndexByModuleId returns views.length when no
                            // tab holds the target, so the plain highlight is used then.
                            if(moduleId.equals(Constants.MODULE_MEDICATIONS) && isDayViewAndCalendarAsOneTab && getTabIndexByModuleId(Constants.MODULE_MEDICAMENT_CALENDAR) < views.length){
                                selectTab(views[getTabIndexByModuleId(Constants.MODULE_MEDICAMENT_CALENDAR)]);
                            }else if(moduleId.equals(Constants.MODULE_SELF_MEASUREMENT) && isDayViewAndCalendarAsOneTab && getTabIndexByModuleId(Constants.MODULE_SELFM_CALENDAR) < views.length){
                                selectTab(views[getTabIndexByModuleId(Constants.MODULE_SELFM_CALENDAR)]);
                            }else if ((moduleId.equals(Constants.MODULE_LAB_TESTS) || moduleId.equals(Constants.MODULE_OTHER_TESTS)) && getTabIndexByModuleId(Constants.MODULE_HEALTH_CARD) < views.length) {
                                selectTab(views[getTabIndexByModuleId(Constants.MODULE_HEALTH_CARD)]);
                            } else {
                                ts.select(ts.getData().equals(moduleId));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the index of the first tab holding moduleUid, or views.length when none does.
     */
    private int getTabIndexByModuleId(long moduleUid) {
        int pos = 0;
        for (TabSection view : views) {
            if (view.getData().equals(moduleUid)) {
                break;
            }
            pos++;
        }
        return pos;
    }


    private String getLastMenuPushed() {
        return lastFragmentTag;
    }

    private void setLastMenuPushed(String _lastFragmentTag) {
        lastFragmentTag = _lastFragmentTag;
    }

    /**
     * Add proper menu fragment to the backstack manager
     *
     * @param fragment
     */
    public void showMenuFragment(MBaseFragment fragment, String tag, boolean addToBackStack) {
        // The previous tag is read before it is replaced, so the fragment shown last is the one
        // that gets hidden.
        showFragment(R.id.fragment_container, fragment, tag, getLastMenuPushed(), addToBackStack);
        setLastMenuPushed(tag);
    }

    /**
     * show fragment: if it already exists, it gets shown; else it gets added
     *
     * @param resId
     * @param fragment
     * @param tag
     * @param lastTag
     * @param addToBackstack
     */
    protected void showFragment(final int resId, final MBaseFragment fragment, final String tag, final String lastTag, boolean addToBackstack) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding rather than removing keeps the previous fragment and its state for when it is
        // shown again.
        if (lastTag != null) {
            Fragment lastFragment = fragmentManager.findFragmentByTag(lastTag);
            if (lastFragment != null) {
                transaction.hide(lastFragment);
            }
        }

        if (fragment.isAdded()) {
            transaction.show(fragment);
            // An already added fragment is shown again and asked to set up its header anew.
            fragment.initHeader();
        } else {
            // A new fragment is added to resId under tag, and the tag also becomes its breadcrumb
            // short title.
            transaction.add(resId, fragment, tag)
                    .setBreadCrumbShortTitle(tag);
        }

        if (addToBackstack) {
            transaction.addToBackStack(tag);
        }
        // commit schedules the transaction, so the fragment changes take effect after this method
        // returns.
        transaction.commit();
    }

    /**
     * clears the back stack
     */
    public void clearBackStack() {
        FragmentManager fm = getFragmentManager();
        // The count is read once before popping, so every entry present at the start is popped.
        int count = fm.getBackStackEntryCount();
        for (int i = 0; i < count; ++i) {
            fm.popBackStackImmediate();
        }
    }

    public TabSection[] getViews() {
        return views;
    }

    public void setViews(TabSection[] views) {
        this.views = views;
    }

    /**
     * tabSection must be one of views, and when no tab holds data yet, data must be the id of a
     * module in the module list.
     */
    public void assignModuleForTab(Long data, TabSection tabSection) {
        // An SQLException stops at the failing update; index changes already saved and tab data
        // already set stay as they are.
        try {
            ModuleE _moduleNew = null;
            ModuleE _moduleRepeated = null;
            ModuleE _moduleOld = null;

            int currentTabPos = -1;
            int repeatedTabPos = -1;

            _moduleNew = ModuleUtils.getModuleFromList(data);

            // Finds the tab already holding data, if any, and the position of tabSection.
            for (int i = 0; i < MAX_TABS; i++) {
                if (views[i].getData() != null) {
                    if (views[i].getData().equals(data)) {
                        _moduleRepeated = ModuleUtils.getModuleFromList(views[i].getData());
                        repeatedTabPos = i;
                    }
                }
                if (views[i] == tabSection) {
                    currentTabPos = i;
                }
            }
            // Data is on no tab: the module it replaces gets index -1 and the new module takes
            // this tab.
            if (_moduleRepeated == null) {
                _moduleOld = ModuleUtils.getModuleFromList((Long) views[currentTabPos].getData());
                if (_moduleOld != null) {
                    _moduleOld.setTabIndex(-1);
                    ModuleEDao.update(_moduleOld);
                }
                _moduleNew.setTabIndex(currentTabPos);
                ModuleEDao.update(_moduleNew);
                views[currentTabPos].setData(data);
            } else {
                // the module is already on another tab: swap the two tabs
                _moduleOld = ModuleUtils.getModuleFromList((Long) views[currentTabPos].getData());
                // Swap trace: with tabs [A, B, C], assigning C to tab 0 gives C index 0 and A
                // index 2, so the tabs become [C, B, A]; assigning a tab its own module leaves it
                // unchanged.
                _moduleRepeated.setTabIndex(currentTabPos);
                ModuleEDao.update(_moduleRepeated);
                if (_moduleOld != null) {
                    _moduleOld.setTabIndex(repeatedTabPos);
                    ModuleEDao.update(_moduleOld);
                    views[repeatedTabPos].setData(_moduleOld.getUid());
                } else {
                    // With no module to swap back, the tab that held the module is left empty.
                    views[repeatedTabPos].setData(-1L);
                }
                views[currentTabPos].setData(_moduleRepeated.getUid());
            }

            // The current fragment reloads to reflect the new assignment, unless the application
            // is marked as terminated.
            if (getCurrentFragment() != null) {
                if(!HPApplication.getInstance().isHasBeenTerminated()){
                    getCurrentFragment().refreshData();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public MBaseFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setBadgeText(int pos, String text) {
        // Badges live on the last tab, and pos picks the badge slot there; nothing happens before
        // the tabs exist.
        if(views != null && views[MAX_TABS.intValue() - 1] != null){
            views[MAX_TABS.intValue() - 1].setBadgeText(pos, text);
        }
    }

    public List<Long> getTabStackList() {
        // Returns the live list, so changes made by callers alter the history that selectModule
        // uses.
        return tabStackList;
    }

    public Long getCurrentModuleId(){
        return curentModuleId;
    }
}

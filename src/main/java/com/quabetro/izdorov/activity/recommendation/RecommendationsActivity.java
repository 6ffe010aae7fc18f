/*
 * Hosts the recommendation list as three action-bar tabs, Open, Month and All, that all show one
 * shared MRecommendationFragment. Selecting a tab tells the fragment which TabType to show; the
 * first selection attaches the fragment, and later ones ask it to refill its list. While resumed,
 * the activity holds a UICallbackHolder and hands it to the fragment and to any sync job started
 * from syncAction. The job's refresh call then reloads the fragment through the application's
 * handler. Pausing clears the holder, so syncs started while paused carry null.
 */
package com.quabetro.izdorov.activity.recommendation;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseMenuActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.fragment.tab.MRecommendationFragment;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.job.sync.data.SyncRecommendationJob;
import com.quabetro.izdorov.utils.ModuleUtils;

public class RecommendationsActivity extends BaseMenuActivity {

    /**
     * One fragment instance serves all three tabs; only its tab index changes.
     */
    private MRecommendationFragment fragment = new MRecommendationFragment();
    /**
     * Null until the first onTabSelected, which uses that to choose between attaching and
     * refilling the fragment.
     */
    private TabType currentTabType;
    /**
     * Makes only the first onResume load data; later reloads come from the sync callback or from
     * tab changes.
     */
    private boolean isFirstEntry = true;

    private UICallbackHolder callbackHolder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.i(RecommendationsActivity.class.getSimpleName(), "onCreate()");
        // tab_activity supplies fragment_container, the target of the first tab's replace.
        setContentView(R.layout.tab_activity);
        super.onCreate(savedInstanceState);

        if (!HPApplication.getInstance().isHasBeenTerminated()) {

            final ActionBar actionBar = getActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            final ActionBar.Tab openTab = actionBar.newTab()
                    .setTabListener(new RecommTabListener(TabType.OPEN))
                    .setCustomView(R.layout.custom_activity_tab_left);
            final ActionBar.Tab monthTab = actionBar.newTab()
                    .setTabListener(new RecommTabListener(TabType.MONTH))
                    .setCustomView(R.layout.custom_activity_tab_center);
            final ActionBar.Tab allTab = actionBar.newTab()
                    .setTabListener(new RecommTabListener(TabType.ALL))
                    .setCustomView(R.layout.custom_activity_tab_right);

            TextView openTabText = (TextView) openTab.getCustomView().findViewById(R.id.tab_text);
            openTabText.setText(R.string.open);
            TextView monthTabText = (TextView) monthTab.getCustomView().findViewById(R.id.tab_text);
            monthTabText.setText(R.string.month);
            TextView allTabText = (TextView) allTab.getCustomView().findViewById(R.id.tab_text);
            allTabText.setText(R.string.all);

            // Each custom tab view forwards its clicks to select() on its own tab.
            openTab.getCustomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab.select();
                }
            });
            monthTab.getCustomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    monthTab.select();
                }
            });
            allTab.getCustomView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allTab.select();
                }
            });


            // Added in this order, so OPEN, MONTH and ALL sit left to right, matching their left,
            // center and right custom layouts.
            actionBar.addTab(openTab);
            actionBar.addTab(monthTab);
            actionBar.addTab(allTab);

            initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_RECOMMENDATION));

            // Makes OPEN the initial tab; whichever tab selection comes first attaches the
            // fragment.
            actionBar.selectTab(openTab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!HPApplication.getInstance().isHasBeenTerminated()) {
            // A fresh holder on every resume; while resumed, syncAction also passes it to new sync
            // jobs.
            callbackHolder = new UICallbackHolder();
            fragment.setCallbackHolder(callbackHolder);
            if (isFirstEntry){
                isFirstEntry = false;
                fragment.refreshData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, the fragment holds no callback and syncAction passes null.
        callbackHolder = null;
        fragment.setCallbackHolder(null);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initComponents() {
    }

    @Override
    public int getMenuId() {
        return 200;
    }

    @Override
    public void syncAction() {
        // Passes the current holder, which is null while the activity is paused.
        SyncManager.getInstance().addJob(new SyncRecommendationJob(callbackHolder), Priority.LOW);
    }

    @Override
    public void onBackPressed() {
        // Finishes without setting a result, unlike the two detail screens.
        finish();
    }

    /**
     * Called from SyncRecommendationJob; refresh posts the reload to the application's Handler
     * instead of touching the fragment on the caller's thread.
     */
    public class UICallbackHolder implements SyncRecommendationJob.UIRecommendationsCallback {

        @Override
        public void refresh() {
            HPApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.refreshData();
                }
            });
        }
    }

    /**
     * Tab kinds handed to the fragment through setCurrentTabIndex.
     */
    public static enum TabType {

        OPEN, MONTH, ALL

    }

    class RecommTabListener implements ActionBar.TabListener {

        /**
         * Fixed per listener, so each tab always reports the same TabType.
         */
        private TabType type;

        public RecommTabListener(final TabType type) {
            this.type = type;
        }

        @Override
        public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
            if (!HPApplication.getInstance().isHasBeenTerminated()) {
                // Set before attaching or refilling so the fragment works with the newly chosen
                // tab.
                fragment.setCurrentTabIndex(type);

                // the fragment is attached on the first selection only; later selections just refill its list
                if (currentTabType == null) {
                    ft.replace(R.id.fragment_container, fragment);
                } else {
                    fragment.fillCurrentListWrapped();
                }

                // Recorded after the branch; once it is non-null, the fragment is never replaced
                // again.
                currentTabType = type;
            }
        }

        /**
         * Unselect and reselect need no work because the fragment stays attached across all tabs.
         */
        @Override
        public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        }

    }

}

/*
 * Builds the sync tab. Two fixed buttons start SyncActivity for all data or for all metadata, and
 * the list below holds one SyncSection per available module, whose click starts SyncActivity for
 * that module. Every launch passes a "ModuleId" extra and uses request code 1100. When
 * SyncActivity returns RESULT_OK for that code, onActivityResult shows a confirmation dialog and
 * rebuilds the list. refreshData does the rebuild on the application handler: it refills the
 * sections list in initSection, then replaces the scroll view's content with a new
 * SectionContainer.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.SyncActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.SyncSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.model.enums.TaskType;
import com.quabetro.izdorov.utils.DialogUtils;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.util.ArrayList;

public class MSyncFragment extends MBaseFragment {

    private ScrollView mContent;
    private SectionContainer sc;
    /**
     * Refilled on every refresh. initSection clears it before adding, so repeated refreshes never
     * duplicate rows.
     */
    private ArrayList<SyncSection> sections = new ArrayList<SyncSection>();

    private LinearLayout syncAllBtn;
    private LinearLayout syncMetadataBtn;

    /**
     * Given to each SyncSection. The value passed back is cast to Long and used as the module id,
     * so a section must pass a Long or the cast throws ClassCastException.
     */
    public SCallback clickCallback = new SCallback() {
        @Override
        public void run(Object value) {
            onSyncSectionClick((Long) value);
        }
    };

    /**
     * Long presses reach onSyncSectionLongClick, whose body is empty, so they have no effect.
     */
    public SCallback longclickCallback = new SCallback() {
        @Override
        public void run(Object value) {
            onSyncSectionLongClick((Long) value);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = null;
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return v;
        }

        v = inflater.inflate(R.layout.fr_m_sync, container, false);

        initHeader();

        mContent = (ScrollView) v.findViewById(R.id.content);
        syncAllBtn = (LinearLayout) v.findViewById(R.id.sync_all_button);
        syncMetadataBtn = (LinearLayout) v.findViewById(R.id.update_metadata_button);
        // The touch listeners hand every event to HPController.onViewClick and return its result.
        // The click listeners below fire only when that call returns false, because a View runs
        // its own click handling only when the touch listener does not consume the event.
        syncAllBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });
        syncMetadataBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return HPController.onViewClick(v, event);
            }
        });
        syncAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SyncActivity.class);
                // The full-sync id travels in the same "ModuleId" extra that a section click uses,
                // so SyncActivity tells a full sync from a single-module sync only by this value.
                intent.putExtra("ModuleId", Constants.SYNC_ALL_DATA_ID);
                startActivityForResult(intent, 1100);
            }
        });
        syncMetadataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SyncActivity.class);
                intent.putExtra("ModuleId", Constants.SYNC_ALL_METADATA_ID);
                startActivityForResult(intent, 1100);
            }
        });

        // refreshData posts its work, so the list is added only after onCreateView has returned
        // the view.
        refreshData();

        return v;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_SYNC));
    }

    /**
     * Uses the same request code as the header buttons, so onActivityResult handles every sync
     * launched from this fragment in one case.
     */
    private void onSyncSectionClick(Long value) {
    	Intent intent = new Intent(getActivity(), SyncActivity.class);
        intent.putExtra("ModuleId", value);
        startActivityForResult(intent, 1100);
    }

    private void onSyncSectionLongClick(Long value) {

    }

    /**
     * Modules are checked in a fixed order: actions, medications, nutrition, self measurement, lab
     * tests, other tests, recommendation. Any module that ModuleUtils reports unavailable is
     * skipped, and if none is available the list stays empty. Each section gets the module id, the
     * activity, both callbacks, null and its TaskType.
     */
    private void initSection() {
        sections.clear();
        if (ModuleUtils.isAvailable(Constants.MODULE_ACTIONS)) {
            sections.add(new SyncSection(Constants.MODULE_ACTIONS, getActivity(), clickCallback, longclickCallback, null, TaskType.kTaskTypeAction));
        }
        if (ModuleUtils.isAvailable(Constants.MODULE_MEDICATIONS)) {
            sections.add(new SyncSection(Constants.MODULE_MEDICATIONS, getActivity(), clickCallback,
                    longclickCallback, null, TaskType.kTaskTypeMedication));
        }
        if (ModuleUtils.isAvailable(Constants.MODULE_NUTRITIONS)) {
            sections.add(new SyncSection(Constants.MODULE_NUTRITIONS, getActivity(), clickCallback,
                    longclickCallback, null, TaskType.kTaskTypeNutrition));
        }
        if (ModuleUtils.isAvailable(Constants.MODULE_SELF_MEASUREMENT)) {
            sections.add(new SyncSection(Constants.MODULE_SELF_MEASUREMENT, getActivity(), clickCallback,
                    longclickCallback, null, TaskType.kTaskTypeSelfMeasurements));
        }
        if (ModuleUtils.isAvailable(Constants.MODULE_LAB_TESTS)) {
            sections.add(new SyncSection(Constants.MODULE_LAB_TESTS, getActivity(), clickCallback,
                    longclickCallback, null, TaskType.kTaskTypeLabAnalysis));
        }
        if (ModuleUtils.isAvailable(Constants.MODULE_OTHER_TESTS)) {
            sections.add(new SyncSection(Constants.MODULE_OTHER_TESTS, getActivity(), clickCallback,
                    longclickCallback, null, TaskType.kTaskTypeLabOtherTests));
        }
        if (ModuleUtils.isAvailable(Constants.MODULE_RECOMMENDATION)) {
            sections.add(new SyncSection(Constants.MODULE_RECOMMENDATION, getActivity(), clickCallback,
                    longclickCallback, null, TaskType.kTaskTypeRecommendation));
        }
    }

    /**
     * Adds sections in list order, which is the order initSection produced.
     */
    private void addAllSection(SectionContainer sc) {
        for (SyncSection sync : sections) {
            sc.addSection(sync);
        }
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {
    	return false;
    }

    @Override public int getMenuId() {
        return 100;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 1100:
            // Any result other than RESULT_OK, such as a cancelled sync, shows no dialog and
            // leaves the list unchanged.
            if (resultCode == getActivity().RESULT_OK) {
                DialogUtils.createOkDialog(getActivity(), R.string.dialog_title_message,
                        R.string.sync_ready_message, null);
                refreshData();
            }
        default:
            break;
        }
    }

    @Override
    public void refreshData() {

        // The rebuild is posted to the application handler, so it runs later on that handler's
        // thread rather than inside the caller.
        HPApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                initSection();

                sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List, getActivity());
                // Old content is removed first because a ScrollView accepts only one direct child.
                mContent.removeAllViews();
                // This ONLY_BOTTOM list container with gray separators is the one that gets filled
                // and added to the view.
                sc = new SectionContainer(SContainerView.ONLY_BOTTOM, SContainerType.List, getActivity());
                sc.setSeparatorColor(SectionContainer.SeparatorColor.GRAY);
                addAllSection(sc);
                mContent.addView(sc.getFullLayout(true));

            }
        });
    }
}

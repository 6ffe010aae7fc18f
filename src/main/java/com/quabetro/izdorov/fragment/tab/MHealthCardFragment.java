/*
 * Shows a health card screen inside a scroll view, with one section for lab tests and one for
 * other tests. onCreateView sets up the header, finds the scroll view and takes the tab fragment
 * from MainActivity, then calls refreshData. refreshData builds a new section container on a
 * background task and posts a Runnable that swaps the container's layout into the scroll view.
 * Tapping a section passes its value to the tab fragment, which selects that module.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.MainActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.container.SCallback;
import com.quabetro.izdorov.component.container.SContainerType;
import com.quabetro.izdorov.component.container.SContainerView;
import com.quabetro.izdorov.component.container.SectionContainer;
import com.quabetro.izdorov.component.section.EmptySection;
import com.quabetro.izdorov.component.section.HealthCardSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.complex.TabFragment;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.sync.HPAsyncTask;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MHealthCardFragment extends MBaseFragment {

    private SectionContainer sc;

    private ScrollView mContent;

    private TabFragment tabFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Nothing to show once the application has been terminated
        if (HPApplication.getInstance().isHasBeenTerminated()) {
            return null;
        }

        View view = inflater.inflate(R.layout.fr_m_health_card, container, false);
        initHeader();
        findControls(view);
        // refreshData must come after findControls, because the posted Runnable uses mContent and
        // the section callbacks use tabFragment.
        refreshData();

        return view;
    }

    @Override
    public boolean isShowDatePanel() {
        return false;
    }

    @Override
    public void initHeader() {
        super.initHeader();
        showDatePanel();
        getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_HEALTH_CARD));
    }

    private void findControls(View view) {

        mContent = (ScrollView) view.findViewById(R.id.content);
        tabFragment = ((MainActivity) getActivity()).getTabFragment();

    }

    private void addSection(ModuleE cur) {

        // Each module section is preceded by an EmptySection built with 0.
        sc.addSection(new EmptySection(getActivity(), 0));

        sc.addSection(new HealthCardSection(cur.getUid(), getActivity(), new SCallback() {

            @Override
            public void run(Object value) {
                // The callback value is cast to Long, so the section must pass a Long, or the cast
                // throws ClassCastException.
                tabFragment.selectModule((Long) value);

            }
        }, null, null));
    }

    private void initSection() {

        // A new container is built on every refresh and replaces the one held in sc. Sections are
        // added in order: lab tests, then other tests.
        sc = new SectionContainer(SContainerView.NONE, SContainerType.List, getActivity());

        addSection(ModuleUtils.getModuleFromList(Constants.MODULE_LAB_TESTS.longValue()));
        addSection(ModuleUtils.getModuleFromList(Constants.MODULE_OTHER_TESTS.longValue()));

    }

    @Override
    public void refreshData() {
        new HPAsyncTask(getBaseActivity()) {

            @Override
            protected Object doInBackground(Object... params) {

                initSection();

                HPApplication.getInstance().getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on the handler's thread. The old content is removed first because a
                        // ScrollView accepts only one direct child, and then the container's full
                        // layout is added.
                        mContent.removeAllViews();
                        mContent.addView(sc.getFullLayout(true));
                    }
                });

                return null;
            }
        }.execute();
    }

    @Override
    public boolean checkCallback(CallbackEnum ce) {

        return false;
    }

    @Override
    public int getMenuId() {
        return 100;
    }
}

/*
 * Builds the "more" tab as a scroll view holding one MoreSection for each module that is
 * available, visible and not placed on a tab (tab index -1). onCreateView inflates the layout,
 * sets the title and finds the controls, then refreshData posts work to the application handler to
 * rebuild the section list and replace the scroll view's content. Each section gets two callbacks:
 * one selects its module in the tab fragment, the other starts a drag of the section unless it is
 * the settings module. Tab views 1 to 3 are set as their own drag listeners. findControls must run
 * before refreshData, because the posted work reads tabFragment and mContent.
 */
package com.quabetro.izdorov.fragment.tab;

import android.content.ClipData;
import android.content.Context;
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
import com.quabetro.izdorov.component.section.MoreSection;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.fragment.complex.TabFragment;
import com.quabetro.izdorov.model.entity.ext.ModuleE;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.utils.ModuleUtils;

import java.util.ArrayList;
import java.util.Set;

public class MMoreFragment extends MBaseFragment {
	private ScrollView mContent;

	private SectionContainer sc;
	TabFragment tabFragment;

	private ArrayList<MoreSection> sections = new ArrayList<MoreSection>();

	///////////////
	// Life cycle
	///////////////
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = null;

		// After the application has been terminated no layout is inflated and no header or data is
		// set up, so this returns null.
		if (!(HPApplication.getInstance().isHasBeenTerminated())) {
			view = inflater.inflate(R.layout.fr_m_more, container, false);

			initHeader();
			findControls(view);
			refreshData();
		}

		return view;
	}
	///////////////
	// Initialization
	///////////////
	@Override
	public void initHeader() {
		super.initHeader();
		getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_MORE));
	}

	private void findControls(View view) {
		tabFragment = ((MainActivity) getActivity()).getTabFragment();
		mContent = (ScrollView) view.findViewById(R.id.content);
	}
	
	private void initSection() {
		// Clearing first means repeated refreshes rebuild the list instead of adding duplicate
		// sections.
		sections.clear();
		// Each of tab views 1 to 3 is set as its own drag listener, so each must implement
		// View.OnDragListener. Index 0 is not registered.
		tabFragment.getViews()[1].setOnDragListener(tabFragment.getViews()[1]);
		tabFragment.getViews()[2].setOnDragListener(tabFragment.getViews()[2]);
		tabFragment.getViews()[3].setOnDragListener(tabFragment.getViews()[3]);
		Set<ModuleE> modules = ModuleUtils.getModuleSetForView();

		// Sections appear in the iteration order of the returned set.
		for (final ModuleE _module : modules) {
			if (ModuleUtils.isAvailable(_module.getUid()) && ModuleUtils.isVisible(_module)
					&& _module.getTabIndex() == -1) {
				sections.add(new MoreSection(_module.getUid(), getActivity(),
						new SCallback() {
							@Override
							public void run(Object value) {
								// The first callback receives the module id as a Long and hands it
								// to the tab fragment.
								tabFragment.selectModule((Long) value);
							}
						}, new SCallback() {
							@Override
							public void run(final Object value) {
								// The drag is started from a runnable posted to the application
								// handler, not inside the callback itself.
								HPApplication.getInstance().getHandler().post(new Runnable() {
									@Override
									public void run() {
										MoreSection section = (MoreSection) value;
										if (!section.getData().equals(Constants.MODULE_SETTINGS)) {
											// The clip data carries no content. The section is
											// passed as the drag's local state in startDrag, so a
											// drop target gets it from the drag event's local
											// state.
											ClipData clipData = ClipData.newPlainText("", "");
											MoreSectionShadow dsb = new MoreSectionShadow(section,
													HPApplication.getContext());

											section.startDrag(clipData, dsb, section, 0);
										}
									}
								});
							}
						}, null));
			}
		}
	}

	/**
	 * Add section to section container
	 *
	 * @param sc
	 */
	private void addAllSection(SectionContainer sc) {
		for (MoreSection more : sections) {
			sc.addSection(more);
		}
	}

	@Override
	public void refreshData() {

		// The whole container is rebuilt and swapped into the scroll view each time, on the
		// application handler.
		HPApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				initSection();
				sc = new SectionContainer(SContainerView.BOTH_INC, SContainerType.List,
						getActivity());
				addAllSection(sc);
				mContent.removeAllViews();
				mContent.addView(sc.getFullLayout(true));
			}
		});

	}

	@Override
	public boolean checkCallback(final CallbackEnum ce) {

		// No callback type is reported as handled.
		boolean res = false;

		return res;
	}

	///////////////
	// Callbacks
	///////////////

	@Override
	public int getMenuId() {
		return 100;
	}

	/**
	 * The drag shadow is produced by the default DragShadowBuilder from the view passed in. The
	 * context argument is not read.
	 */
	static public class MoreSectionShadow extends View.DragShadowBuilder {
		int resId;

		public MoreSectionShadow(View v, Context context) {
			super(v);
		}

	}

}

/*
 * Sets the sensors module title and shows an expandable list bound to mAdapter. It has no data to
 * reload and accepts no callbacks.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.adapter.ActionExpAdapter;
import com.quabetro.izdorov.model.enums.CallbackEnum;
import com.quabetro.izdorov.utils.ModuleUtils;

public class MSensorsFragment extends MBaseFragment {

	ActionExpAdapter mAdapter;
	ExpandableListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// When the application is marked as terminated, no view is built and null is returned, so
		// the header and list setup are skipped.
		if (HPApplication.getInstance().isHasBeenTerminated())
			return null;
		View v = inflater.inflate(R.layout.fr_m_sensors, container, false);
		initHeader();
		list = ((ExpandableListView) v.findViewById(R.id.list));
		list.setAdapter(mAdapter);
		return v;
	}

	@Override
	public void initHeader() {
		super.initHeader();
		this.getBaseActivity().initTitle(ModuleUtils.getModuleStringID(Constants.MODULE_SENSORS));
	}

	@Override
	public void refreshData() {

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

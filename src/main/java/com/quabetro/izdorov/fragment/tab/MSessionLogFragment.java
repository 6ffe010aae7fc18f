/*
 * Inflates a fixed layout and does nothing more: it loads no data, accepts no callbacks and
 * returns the same menu id as the sensors tab.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.model.enums.CallbackEnum;

public class MSessionLogFragment extends MBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_m_session, container, false);
		return v;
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

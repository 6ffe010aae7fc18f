/*
 * Shows a fixed reminder layout and nothing more: it handles no callbacks, its refresh does
 * nothing, and getMenuId returns 100 to the base fragment.
 */
package com.quabetro.izdorov.fragment.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.model.enums.CallbackEnum;

public class MReminderFragment extends MBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fr_m_reminder, container, false);
		return v;
	}
	
	@Override
	public boolean checkCallback(CallbackEnum ce) {
		return false;
	}

	@Override
	public void refreshData() {
		
	}
	
	@Override
	public int getMenuId() {
		return 100;
	}
}

/*
 * Defines no view of its own: refreshData does nothing, checkCallback returns false and getMenuId
 * returns 100.
 */
package com.quabetro.izdorov.fragment.tab;

import com.quabetro.izdorov.model.enums.CallbackEnum;

public class MainTodayProgramFragment extends MBaseFragment {

    @Override
	public void refreshData() {
    }

    @Override
    public boolean checkCallback( CallbackEnum ce) {
            return false;
    }

    @Override
	public int getMenuId() {
        return 100;
    }
}

/*
 * Two schedule kinds, daily and weekly, each holding a string resource id that getValue() resolves
 * through the application singleton on every call.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum ScheduleType {

    DAILY(R.string.daily),
    WEEKLY(R.string.weekly);

    private int value;

    ScheduleType(int value){
        this.value = value;
    }

    public String getValue() {
        return HPApplication.getInstance().getString(value);
    }
}

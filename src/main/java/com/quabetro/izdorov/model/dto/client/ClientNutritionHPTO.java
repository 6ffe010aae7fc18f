/*
 * Pairs a list of client menus with a list of schedules; both are stored by reference and are null
 * until set.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;

import java.util.List;

public class ClientNutritionHPTO {
    private List<ClientMenuItemTO> menusList;
    private List<ScheduleTO> scheduleList;

    public List<ClientMenuItemTO> getMenusList() {
        return menusList;
    }

    /**
     * The parameter name is singular, but the setter takes and stores a whole list.
     */
    public void setMenusList(List<ClientMenuItemTO> menusTO) {
        this.menusList = menusTO;
    }

    public List<ScheduleTO> getScheduleList() {
        return scheduleList;
    }

    public void setScheduleList(List<ScheduleTO> scheduleTO) {
        this.scheduleList = scheduleTO;
    }
}

/*
 * Bundles a list of client action items with a list of schedules, both null until set. The
 * accessors are named ActionItemTOs and ScheduleTOs, so under the JavaBeans convention the
 * properties are actionItemTOs and scheduleTOs, not the field names actionItemList and
 * scheduleList.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;

import java.util.List;

public class ClientActionItemsTO {
    private List<ClientActionItemTO> actionItemList;
    private List<ScheduleTO> scheduleList;

    public ClientActionItemsTO() {}

    public List<ClientActionItemTO> getActionItemTOs() {
        return actionItemList;
    }

    public void setActionItemTOs(List<ClientActionItemTO> actionItemTOs) {
        this.actionItemList = actionItemTOs;
    }

    public List<ScheduleTO> getScheduleTOs() {
        return scheduleList;
    }

    public void setScheduleTOs(List<ScheduleTO> scheduleTOs) {
        this.scheduleList = scheduleTOs;
    }
}

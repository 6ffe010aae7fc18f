/*
 * Bundles medication groups with a list of schedules, both null until set. Under the JavaBeans
 * convention the accessors name the properties clientMedicationsItems and scheduleTOs, not the
 * fields medicationsItemList and scheduleList.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;

import java.util.List;

public class ClientMedicationsItemsTO {
    private List<ClientMedicationsItemTO> medicationsItemList;
    private List<ScheduleTO> scheduleList;

    public ClientMedicationsItemsTO() {}

    public List<ClientMedicationsItemTO> getClientMedicationsItems() {
        return medicationsItemList;
    }

    public void setClientMedicationsItems(List<ClientMedicationsItemTO> medicationsItemList) {
        this.medicationsItemList = medicationsItemList;
    }

    public List<ScheduleTO> getScheduleTOs() {
        return scheduleList;
    }

    public void setScheduleTOs(List<ScheduleTO> scheduleList) {
        this.scheduleList = scheduleList;
    }
}

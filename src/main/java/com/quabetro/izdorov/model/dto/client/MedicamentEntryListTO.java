/*
 * Mutable holder for a dated entry carrying a unit id, a product id, a schedule, a language string
 * and two separate lists of ClientMedicationItemTO, all set and read through plain accessors.
 * Nothing links the fields to each other, so any consistency between them is up to whoever fills
 * the object.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

public class MedicamentEntryListTO {
    /**
     * Every field is a wrapper or reference type, so an unset value reads back as null rather than
     * 0.
     */
    private Long id;
    private DateEx date;
    private Long unitId;
    private ScheduleTO scheduleTO;
    private String language;
    /**
     * This list and medicationItemList hold the same element type but are independent fields;
     * setting one never changes the other.
     */
    private List<ClientMedicationItemTO> clientMedicationItemList;
    private List<ClientMedicationItemTO> medicationItemList;
    private Long productId;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public DateEx getDate() {
        return date;
    }
    public void setDate(DateEx date) {
        this.date = date;
    }
    public Long getUnitId() {
        return unitId;
    }
    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public List<ClientMedicationItemTO> getClientMedicationItemList() {
        return clientMedicationItemList;
    }

    public void setClientMedicationItemList(List<ClientMedicationItemTO> clientMedicationItemList) {
        this.clientMedicationItemList = clientMedicationItemList;
    }

    public Long getProductId() {
        return productId;
    }
    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public ScheduleTO getScheduleTO() {
        return scheduleTO;
    }

    public void setScheduleTO(ScheduleTO scheduleTO) {
        this.scheduleTO = scheduleTO;
    }

    public List<ClientMedicationItemTO> getMedicationItemList() {
        return medicationItemList;
    }

    public void setMedicationItemList(List<ClientMedicationItemTO> medicationItemList) {
        this.medicationItemList = medicationItemList;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

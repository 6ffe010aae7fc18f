/*
 * Groups medicament entries under one time-of-day label, together with a flag for whether the
 * group is expanded. It is a plain holder, not a database table.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import java.util.ArrayList;
import java.util.List;

public class Medicaments {

    private String DayTime;
    /**
     * Starts as false, so a new group is collapsed until setIsGroupExpand changes it.
     */
    private Boolean isGroupExpand = false;
    /**
     * Starts as an empty list so setMedicamentEntryItem can append at once. Passing null to
     * setMedicamentEntryList would make later appends throw.
     */
    private List<MedicamentEntryE> medicamentEntryList = new ArrayList<>();

    public List<MedicamentEntryE> getMedicamentEntryList() {
        return medicamentEntryList;
    }

    public void setMedicamentEntryList(List<MedicamentEntryE> medicamentEntryList) {
        this.medicamentEntryList = medicamentEntryList;
    }
    /**
     * Appends to the current list rather than replacing it.
     */
    public void setMedicamentEntryItem(MedicamentEntryE medicamentEntryItem) {
        this.medicamentEntryList.add(medicamentEntryItem);
    }

    public String getDayTime() {
        return DayTime;
    }

    public void setDayTime(String dayTime) {
        DayTime = dayTime;
    }

    public Boolean getIsGroupExpand() {
        return isGroupExpand;
    }

    public void setIsGroupExpand(Boolean groupExpand) {
        isGroupExpand = groupExpand;
    }
}

/*
 * Holds a list of DateTO entries with two Boolean flags that mark whether meta changes and program
 * changes are present.
 */
package com.quabetro.izdorov.model.dto;

import java.util.List;

public class DatesTO {

    /**
     * Both flags start null, so an unset flag can be told apart from false.
     */
    private Boolean isMetaChangesPresent = null;

    /**
     * Null until set rather than an empty list, so check it before iterating.
     */
    private List<DateTO> dateList;

    private Boolean isProgramChangesPresent = null;

    public Boolean getIsMetaChangesPresent() {
        return isMetaChangesPresent;
    }

    public void setIsMetaChangesPresent(Boolean isMetaChangesPresent) {
        this.isMetaChangesPresent = isMetaChangesPresent;
    }

    public List<DateTO> getDateList() {
        return dateList;
    }

    public void setDateList(List<DateTO> dateList) {
        this.dateList = dateList;
    }

    public Boolean getIsProgramChangesPresent() {
        return isProgramChangesPresent;
    }

    public void setIsProgramChangesPresent(Boolean isProgramChangesPresent) {
        this.isProgramChangesPresent = isProgramChangesPresent;
    }
}

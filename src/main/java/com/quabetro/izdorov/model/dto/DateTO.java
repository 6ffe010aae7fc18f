/*
 * Pairs a DateEx with a Boolean show flag.
 */
package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.ext.DateEx;

public class DateTO {

    /**
     * The explicit null gives the flag three states: true, false, or not set.
     */
    private Boolean show = null;

    private DateEx date;

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }
}

/*
 * Wraps one DateEx so that a date can be passed as an object, and the date is null until set.
 */
package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.ext.DateEx;

public class DateObject {

    private DateEx date;

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

}

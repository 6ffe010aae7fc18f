/*
 * Marker subclass of Date with no added state; its type alone picks the JSON date format.
 */
package com.quabetro.izdorov.model.ext;

import java.util.Date;

/**
 * A Date that JSON writes as a calendar date (see DateJsonSerializer); otherwise a plain Date.
 */
public class DateEx extends Date {

    public DateEx() {
        super();
    }

    public DateEx(long time) {
        super(time);
    }
}

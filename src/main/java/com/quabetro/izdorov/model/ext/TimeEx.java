/*
 * Marker subclass of Date whose type alone selects the time-of-day JSON form.
 */
package com.quabetro.izdorov.model.ext;

import java.util.Date;

/**
 * A Date that JSON writes as a time of day (see TimeJsonSerializer); otherwise a plain Date.
 */
public class TimeEx extends Date {

    public TimeEx(long time) {
        super(time);
    }
}

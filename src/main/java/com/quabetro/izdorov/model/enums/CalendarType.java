/*
 * Lists the calendar kinds: medicament, self-measurement, or no calendar.
 */
package com.quabetro.izdorov.model.enums;

public enum CalendarType {
    MEDICAMENT,
    SELF_MEASUREMENT,
    NONE;
}

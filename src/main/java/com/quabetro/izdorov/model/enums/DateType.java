package com.quabetro.izdorov.model.enums;

/**
 * Formats a date label can take.
 */
public enum DateType {

    DayOfWeekDateMonthYear, // Day of week|date and month|year
    MonthYear // month|year
}

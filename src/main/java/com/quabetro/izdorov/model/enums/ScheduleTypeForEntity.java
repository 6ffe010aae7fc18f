/*
 * Four schedule states with no data; code relying on ordinal() gets 0 for kScheduleTypeUnknown
 * through 3 for kScheduleTypeWeekly.
 */
package com.quabetro.izdorov.model.enums;

public enum ScheduleTypeForEntity {
    kScheduleTypeUnknown,
    kScheduleTypeNothing,
    kScheduleTypeDaily,
    kScheduleTypeWeekly,
}

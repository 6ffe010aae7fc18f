/*
 * Plain holder with a getter and a setter for each schedule field, except terminationCount, which
 * has only a getter. Every field is boxed or an object, so any of them can be null. Nothing here
 * checks that the type, the week days and the dates agree with each other.
 */
package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.enums.ScheduleType;
import com.quabetro.izdorov.model.enums.WeekDay;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

/**
 * Schedule of a program item: its type, week days, interval and start and end.
 */
public class ScheduleTO {

    /**
     * Null until set, since the class never assigns it itself.
     */
    private Long id;

    private ScheduleType scheduleType;

    private List<WeekDay> weekDays;

    /**
     * Stored locally as the schedule period.
     */
    private Byte executionInterval;

    /**
     * The reference given is kept without copying.
     */
    private DateEx startDate;

    private DateEx terminationDate;

    /**
     * Number of executions after which the schedule ends; read only, the client never sends it.
     */
    private Long terminationCount;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public List<WeekDay> getWeekDays() {
        return weekDays;
    }

    /**
     * The same list object is stored and returned, so changes to it after this call show here.
     */
    public void setWeekDays(List<WeekDay> weekDays) {
        this.weekDays = weekDays;
    }

    public Byte getExecutionInterval() {
        return executionInterval;
    }

    /**
     * Byte holds -128 to 127, so an interval above 127 cannot be stored.
     */
    public void setExecutionInterval(Byte executionInterval) {
        this.executionInterval = executionInterval;
    }

    public DateEx getStartDate() {
        return startDate;
    }

    public void setStartDate(DateEx startDate) {
        this.startDate = startDate;
    }

    public DateEx getTerminationDate() {
        return terminationDate;
    }

    public void setTerminationDate(DateEx terminationDate) {
        this.terminationDate = terminationDate;
    }

    /**
     * No setter pairs with this getter, so this class never writes the value.
     */
    public Long getTerminationCount() {
        return terminationCount;
    }
}

/*
 * Shared fields of the client program items, with a setter for everything except id. A schedule is
 * referenced either by scheduleId or by a full scheduleTO. scheduleTO has a setter but no getter,
 * so this class only ever writes it.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.ext.DateEx;

/**
 * Common part of the client program items (actions, medications, nutrition): the item id, its
 * date and schedule, and the delete flag.
 */
public class ClientItemTO {

    /**
     * No setter, so this class never writes the id.
     */
    private Long id;
    private DateEx date;
    private Long scheduleId;
    /**
     * Sent instead of scheduleId when the schedule is new to the server.
     */
    private ScheduleTO scheduleTO;
    /**
     * Boxed, so a missing flag stays null.
     */
    private Boolean deleteFlag;

    public Long getId() {
        return id;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    /**
     * Setting an id does not clear scheduleTO, and setting scheduleTO does not clear the id; a
     * caller that switches must reset the other field itself.
     */
    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setScheduleTO(ScheduleTO scheduleTO) {
        this.scheduleTO = scheduleTO;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}

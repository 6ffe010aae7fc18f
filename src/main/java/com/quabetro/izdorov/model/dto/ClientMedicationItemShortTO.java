package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.ext.DateEx;

import java.util.Date;

/**
 * Medication item (Short version)
 *
 */
public class ClientMedicationItemShortTO {

    /**
     * An order-number of the position in the program
     */
    private Integer order;

    /**
     * A flag that indicates if the task was executed
     */
    private Boolean executed;

    /**
     * A comment provided by the client to an expert
     */
    private String clientComment;

    /**
     * A comment provided by the expert to a client
     */
    private String expertComment;

    /**
     * Flag to delete an item on a server or not
     */
    private Boolean deleteFlag;

    /**
     * An ID of the executed event
     */
    private Long scheduleId;

    /**
     * Exposed only through a getter and setter; no constructor sets it.
     */
    private Long unitId;

    /**
     * Has no setter, so it stays null unless something outside these setters fills it.
     */
    private DateEx date;

    public ClientMedicationItemShortTO() {
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    /**
     * Declared as Date but returns the DateEx field, so callers see it as a plain Date.
     */
    public Date getDate() {
        return date;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }
}

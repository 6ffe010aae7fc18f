/*
 * Adds to the base medication fields the state of one scheduled intake: executed and delete flags,
 * the client's comment, a position, the schedule id, the date and the unit id. The expert comment
 * and amount come from ClientMedicationItemBaseTO. reflectionType starts as
 * RoleDiscriminators.CLIENT, so a new instance reports the client role unless it is changed.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.enums.RoleDiscriminators;
import com.quabetro.izdorov.model.ext.DateEx;

public class ClientMedicationItemTO extends ClientMedicationItemBaseTO{
    private Boolean executed;
    private String clientComment;
    private Integer order;
    private Boolean deleteFlag;
    private Long scheduleId;
    private DateEx date;
    /**
     * Kept apart from the unit held by an enclosing ClientMedicationsItemTO, so the two can
     * differ; nothing here keeps them in step.
     */
    private Long unitId;
    private RoleDiscriminators reflectionType = RoleDiscriminators.CLIENT;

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

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public RoleDiscriminators getReflectionType() {
        return reflectionType;
    }

    public void setReflectionType(RoleDiscriminators reflectionType) {
        this.reflectionType = reflectionType;
    }


}

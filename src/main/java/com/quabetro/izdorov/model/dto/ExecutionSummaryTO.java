/*
 * Summarises task execution on one date: the total number of tasks, how many were executed, and an
 * EditStatus.
 */
package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.enums.EditStatus;
import com.quabetro.izdorov.model.ext.DateEx;

public class ExecutionSummaryTO {


    private DateEx executionDate;
    /**
     * Nothing ties executedTasks to totalTasks. For example, 3 executed out of 5 is held as two
     * independent Integers, and either one may be null.
     */
    private Integer totalTasks;
    private Integer executedTasks;
    private EditStatus editStatus;

    public DateEx getExecutionDate() {
        return executionDate;
    }

    /**
     * The parameter is named date, but it sets executionDate.
     */
    public void setExecutionDate(DateEx date) {
        this.executionDate = date;
    }

    public Integer getTotalTasks() {
        return totalTasks;
    }

    public void setTotalTasks(Integer totalTasks) {
        this.totalTasks = totalTasks;
    }

    public Integer getExecutedTasks() {
        return executedTasks;
    }

    public void setExecutedTasks(Integer executedTasks) {
        this.executedTasks = executedTasks;
    }

    public EditStatus getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(EditStatus editStatus) {
        this.editStatus = editStatus;
    }
}

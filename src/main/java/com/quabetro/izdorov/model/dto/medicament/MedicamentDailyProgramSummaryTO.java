/*
 * Summarises one day of a client's medication program: when it is to be carried out, when a
 * notification is due, the client id, the task summaries and an edit status. It extends BaseTO, so
 * it also carries whatever fields that class defines.
 */
package com.quabetro.izdorov.model.dto.medicament;

import com.quabetro.izdorov.model.dto.BaseTO;
import com.quabetro.izdorov.model.enums.EditStatus;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

public class MedicamentDailyProgramSummaryTO extends BaseTO {

    /**
     * Set independently of notificationDate; nothing here ties one date to the other or checks
     * their order.
     */
    private DateEx executionDate;
    
    private DateEx notificationDate;

    private Long clientId;

    private List<MedicamentTaskSummaryTO> tasks;
    
    /**
     * Value from the EditStatus enum; null until setEditStatus is called.
     */
    private EditStatus editStatus;

    public DateEx getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(DateEx executionDate) {
        this.executionDate = executionDate;
    }

    public DateEx getNotificationDate() {
        return notificationDate;
    }

    public void setNotificationDate(DateEx notificationDate) {
        this.notificationDate = notificationDate;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public List<MedicamentTaskSummaryTO> getTasks() {
        return tasks;
    }

    public void setTasks(List<MedicamentTaskSummaryTO> tasks) {
        this.tasks = tasks;
    }

    public EditStatus getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(EditStatus editStatus) {
        this.editStatus = editStatus;
    }

}

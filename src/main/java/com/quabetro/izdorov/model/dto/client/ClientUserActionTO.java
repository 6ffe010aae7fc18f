/*
 * Mutable data holder for one action entry: an item id, two separate comment strings, a list of
 * parameter values and a schedule, each exposed through a plain getter and setter pair with no
 * validation or copying.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.ScheduleTO;
import com.quabetro.izdorov.model.dto.action.ActionParameterValueShortTO;

import java.util.List;

public class ClientUserActionTO {
    private Long actionItemId;
    private String expertComment;
    private String clientComment;
    /**
     * The list reference is stored and returned exactly as given, so a caller that edits the
     * returned list edits this object's state; the field stays null until set.
     */
    private List<ActionParameterValueShortTO> parameterList;
    private ScheduleTO scheduleTO;

    public ScheduleTO getScheduleTO() {
        return scheduleTO;
    }

    public void setScheduleTO(ScheduleTO scheduleTO) {
        this.scheduleTO = scheduleTO;
    }

    public Long getActionItemId() {
        return actionItemId;
    }

    public void setActionItemId(Long actionItemId) {
        this.actionItemId = actionItemId;
    }

    public String getExpertComment() {
        return expertComment;
    }

    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public List<ActionParameterValueShortTO> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<ActionParameterValueShortTO> parameterList) {
        this.parameterList = parameterList;
    }
}

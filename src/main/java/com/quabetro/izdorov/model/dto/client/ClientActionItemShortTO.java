/*
 * Describes one client action entry in compact form: its own id, the date, comments from both
 * sides, its position, the id of the action item it belongs to, a list of per-parameter values,
 * and executed and delete flags. The parameter list uses the short value type, which holds only an
 * id and two numbers. All fields are null until set.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.action.ActionParameterValueShortTO;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

public class ClientActionItemShortTO {
    private Long id;
    private DateEx date;
    private String clientComment;
    private String expertComment;
    private Integer order;
    private Long actionItemId;
    /**
     * Elements hold only a parameter id with client and expert values; the list is kept by
     * reference and may be null.
     */
    private List<ActionParameterValueShortTO> parameters;
    private Boolean executed;
    /**
     * Boolean wrapper, so null is a state distinct from false and means the flag was not supplied.
     */
    private Boolean deleteFlag;

    public String getClientComment() {
        return clientComment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }
    public String getExpertComment() {
        return expertComment;
    }
    public void setExpertComment(String expertComment) {
        this.expertComment = expertComment;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }


    public Long getActionItemId() {
        return actionItemId;
    }

    public void setActionItemId(Long aid) {
        this.actionItemId = aid;
    }

    public List<ActionParameterValueShortTO> getParameters() {
        return parameters;
    }

    public void setParameters(List<ActionParameterValueShortTO> parameters) {
        this.parameters = parameters;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }
}

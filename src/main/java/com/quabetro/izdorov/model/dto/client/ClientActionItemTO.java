/*
 * Extends ClientItemTO with the fields of a client action entry: the action item id, both
 * comments, its position, a full parameter value list and an executed flag. actionItemList holds
 * more entries of this same class, so instances can nest as deep as the caller builds them.
 * reflectionType starts as RoleDiscriminators.CLIENT instead of null, so an instance reports the
 * client role until setReflectionType replaces it.
 */
package com.quabetro.izdorov.model.dto.client;

import com.quabetro.izdorov.model.dto.action.ActionParameterValueTO;
import com.quabetro.izdorov.model.enums.RoleDiscriminators;

import java.util.List;

public class ClientActionItemTO extends ClientItemTO {

    private Long actionItemId;
    private String expertComment;
    private String clientComment;
    private Integer order;
    private List<ActionParameterValueTO> parameterList;
    private Boolean executed;
    /**
     * Self-referential list of the same type; a recursive walk over it ends only if callers build
     * it as a tree without cycles.
     */
    private List<ClientActionItemTO> actionItemList;
    private RoleDiscriminators reflectionType = RoleDiscriminators.CLIENT;


    public String getClientComment() {
        return clientComment;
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

    public List<ActionParameterValueTO> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<ActionParameterValueTO> parameters) {
        this.parameterList = parameters;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public List<ClientActionItemTO> getActionItemList() {
        return actionItemList;
    }

    public void setActionItemList(List<ClientActionItemTO> actionItemList) {
        this.actionItemList = actionItemList;
    }

    public RoleDiscriminators getReflectionType() {
        return reflectionType;
    }

    /**
     * Passing null here clears the CLIENT default.
     */
    public void setReflectionType(RoleDiscriminators reflectionType) {
        this.reflectionType = reflectionType;
    }
}

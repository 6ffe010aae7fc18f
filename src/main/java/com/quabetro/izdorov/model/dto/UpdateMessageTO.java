/*
 * Describes a message update by its id, its sender and its list of recipients, each of them a
 * UserForUpdate.
 */
package com.quabetro.izdorov.model.dto;

import com.quabetro.izdorov.model.dto.user.UserForUpdate;

import java.util.List;

public class UpdateMessageTO {
    private Long id;
    private UserForUpdate sender;
    /**
     * Null until set. The setter keeps the list reference as passed, so later changes to that list
     * show through the getter.
     */
    private List<UserForUpdate> recipients;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UserForUpdate getSender() {
        return sender;
    }

    public void setSender(UserForUpdate sender) {
        this.sender = sender;
    }

    public List<UserForUpdate> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<UserForUpdate> recipients) {
        this.recipients = recipients;
    }
}

/*
 * Wraps one MessageE chosen for viewing; it has only a setter and no table.
 */
package com.quabetro.izdorov.model.entity.messages;

/**
 * Holder of a message picked for viewing; not a table.
 */
public class ViewMessage {

    private MessageE message;

    public void setMessage(MessageE message) {
        this.message = message;
    }
}

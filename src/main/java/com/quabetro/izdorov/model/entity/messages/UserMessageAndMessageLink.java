/*
 * Joins one message to a sender and a recipient, each a UserMessageE row, and repeats the two
 * users' server ids in plain columns. All three foreign fields auto-refresh, so loading a link
 * also loads the message and both users with further queries. The setters are independent: setting
 * sender does not fill senderUID, so callers must set both to keep them in step.
 */
package com.quabetro.izdorov.model.entity.messages;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite entity linking a message with its sender and recipient. The server ids of both are kept
 * in their own columns, so links can be found by user without loading the user rows.
 */
@DatabaseTable(tableName = UserMessageAndMessageLink.TABLE_NAME)
public class UserMessageAndMessageLink {
    public static final String FIELD_ID = "id";
    public static final String FIELD_MESSAGE = "message";
    public static final String FIELD_SENDER = "sender";
    public static final String FIELD_RECIPIENT = "recipient";
    public static final String FIELD_SENDER_UID = "senderUID";
    public static final String FIELD_RECIPIENT_UID = "recipientUID";

    public static final String TABLE_NAME = "userMessageAndMessageLink";

    /**
     * Generated by the database on create; the class has no getter for it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_MESSAGE, foreign = true, foreignAutoRefresh = true)
    private MessageE message;

    @DatabaseField(columnName = FIELD_SENDER, foreign = true, foreignAutoRefresh = true)
    private UserMessageE sender;

    @DatabaseField(columnName = FIELD_RECIPIENT, foreign = true, foreignAutoRefresh = true)
    private UserMessageE recipient;

    @DatabaseField(columnName = FIELD_SENDER_UID)
    private Long senderUID;

    @DatabaseField(columnName = FIELD_RECIPIENT_UID)
    private Long recipientUID;

    /**
     * ORMLite builds link rows through this no-argument constructor.
     */
    public UserMessageAndMessageLink() {
    }

    public MessageE getMessage() {
        return message;
    }

    public void setMessage(MessageE message) {
        this.message = message;
    }

    public UserMessageE getSender() {
        return sender;
    }

    public void setSender(UserMessageE sender) {
        this.sender = sender;
    }

    public UserMessageE getRecipient() {
        return recipient;
    }

    public void setRecipient(UserMessageE recipient) {
        this.recipient = recipient;
    }

    public Long getSenderUID() {
        return senderUID;
    }

    /**
     * Only stores the value. It does not look at sender, so a sender set before or after this call
     * is not checked against it.
     */
    public void setSenderUID(Long senderUID) {
        this.senderUID = senderUID;
    }

    public Long getRecipientUID() {
        return recipientUID;
    }

    public void setRecipientUID(Long recipientUID) {
        this.recipientUID = recipientUID;
    }
}

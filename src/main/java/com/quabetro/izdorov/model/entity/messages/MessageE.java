/*
 * Holds one message as an ORMLite row, together with a lazy collection of the
 * UserMessageAndMessageLink rows whose message column points at it. update copies a newer copy of
 * a message onto a stored row, so the row keeps its generated id. The parent message is kept only
 * in memory and must be set separately with setParent. Dates are stored as text and the sync
 * status by its enum name.
 */
package com.quabetro.izdorov.model.entity.messages;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.SyncStatusEx;

import java.util.Collection;
import java.util.Date;

/**
 * ORMLite entity for one message; messageId is the server id, separate from the generated row id.
 * Read and delete dates are those of the current user.
 */
@DatabaseTable(tableName = MessageE.TABLE_NAME)
public class MessageE {
    public static final String FIELD_ID = "id";
    public static final String FIELD_MESSAGE_ID = "messageId";
    public static final String FIELD_PARENT_ID = "parentId";
    public static final String FIELD_SUBJECT = "subject";
    public static final String FIELD_CONTENT = "content";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_READ_DATE = "readDate";
    public static final String FIELD_DELETE_DATE = "deleteDate";
    public static final String FIELD_SYNC_STATUS = "syncStatus";

    public static final String TABLE_NAME = "message";

    /**
     * The database assigns this when the row is created, so it is null for a message that has not
     * been stored yet.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_MESSAGE_ID)
    private Long messageId;

    /**
     * Server id of the message this one answers.
     */
    @DatabaseField(columnName = FIELD_PARENT_ID)
    private Long parentId;

    @DatabaseField(columnName = FIELD_SUBJECT)
    private String subject;

    @DatabaseField(columnName = FIELD_CONTENT)
    private String content;

    /**
     * DATE_STRING makes ORMLite write the date as formatted text rather than as a number; a null
     * date is stored as null.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING)
    private Date date;

    @DatabaseField(columnName = FIELD_READ_DATE, dataType = DataType.DATE_STRING)
    private Date readDate;

    @DatabaseField(columnName = FIELD_DELETE_DATE, dataType = DataType.DATE_STRING)
    private Date deleteDate;

    /**
     * ENUM_STRING stores the constant's name, so renaming a SyncStatusEx constant makes rows
     * written with the old name fail to map back.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatusEx syncStatus;

    /**
     * Lazy collection of the links that point back at this message.
     */
    @ForeignCollectionField(eager = false)
    private Collection<UserMessageAndMessageLink> links;

    /**
     * Not a column: the parent is linked in memory only, parentId is what is stored.
     */
    private MessageE parent;

    /**
     * ORMLite creates instances through this constructor before it fills the fields.
     */
    public MessageE() {
    }

    /**
     * Copies everything but the row id, nulls included; the links reference is taken over too.
     */
    public void update(MessageE newMessage) {
        setMessageId(newMessage.getMessageId());
        setParentId(newMessage.getParentId());
        setSubject(newMessage.getSubject());
        setContent(newMessage.getContent());
        setDate(newMessage.getDate());
        setReadDate(newMessage.getReadDate());
        setDeleteDate(newMessage.getDeleteDate());
        setSyncStatus(newMessage.getSyncStatus());
        // The collection object itself is shared, so iterating either message's links afterwards
        // reads the same collection. parent is not copied and keeps its old value.
        setLinks(newMessage.getLinks());
    }

    /**
     * Null until the row has been created in the database; update never changes it.
     */
    public Long getId() {
        return id;
    }

    public Long getMessageId() {
        return messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getReadDate() {
        return readDate;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }

    public Date getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(Date deleteDate) {
        this.deleteDate = deleteDate;
    }

    public SyncStatusEx getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatusEx syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Null for a message built in code. For a message read by ORMLite the collection is lazy, and
     * it queries the link table each time it is iterated.
     */
    public Collection<UserMessageAndMessageLink> getLinks() {
        return links;
    }

    public void setLinks(Collection<UserMessageAndMessageLink> links) {
        this.links = links;
    }

    public void setParent(MessageE parent) {
        this.parent = parent;
    }
}

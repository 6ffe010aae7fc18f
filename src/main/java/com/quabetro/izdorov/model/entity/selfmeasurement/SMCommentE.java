/*
 * Maps a comment on a self-measurement category in the smComment table: a client comment, an
 * expert comment, a date stored as text, a sync status and links to the category and the user.
 * update copies every field except id from another comment, so an existing row can be refreshed in
 * place before it is saved.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Date;

@DatabaseTable(tableName = SMCommentE.TABLE_NAME)
public class SMCommentE {

    public final static String TABLE_NAME = "smComment";

    public final static String FIELD_ID = "id";
    public final static String FIELD_SYNC_STATUS = "syncStatus";
    public final static String FIELD_CLIENT_COMMENT = "clientComment";
    public final static String FIELD_EXPERT_COMMENT = "expertComment";
    public final static String FIELD_DATE = "date";
    public final static String FIELD_CATEGORY = "category";
    public final static String FIELD_USER = "user";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * No dataType is set, so the enum uses ORMLite's default enum mapping rather than an explicit
     * ENUM_STRING.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS)
    private SyncStatus syncStatus;

    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;

    @DatabaseField(columnName = FIELD_EXPERT_COMMENT)
    private String expertComment;

    /**
     * Stored as formatted text through DATE_STRING, not as a numeric timestamp.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING)
    private Date date;

    /**
     * The column keeps the category's id; foreignAutoRefresh loads the SMCategoryE when the
     * comment is read.
     */
    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private SMCategoryE category;

    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    public SMCommentE() {
    }

    /**
     * Unlike the other update methods here, this one also copies user, and only id is kept. Dates
     * and linked objects are assigned by reference, not copied.
     */
    public void update(SMCommentE newComment){
        setClientComment(newComment.getClientComment());
        setExpertComment(newComment.getExpertComment());
        setSyncStatus(newComment.getSyncStatus());
        setDate(newComment.getDate());
        setCategory(newComment.getCategory());
        setUser(newComment.getUser());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public SMCategoryE getCategory() {
        return category;
    }

    public void setCategory(SMCategoryE category) {
        this.category = category;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

/*
 * Maps one examination entry row through ORMLite. The row carries a title, date, comment, active
 * flag and sync status, plus foreign links to its category and user, and its attached files come
 * from a lazy child collection. The category link is the column that
 * OtherExaminationCategoryE.entries reads back, so setting it decides which category lists the
 * entry. update refreshes the data fields from another instance but leaves the local key and sync
 * status alone, so a local sync state survives a refresh.
 */
package com.quabetro.izdorov.model.entity.otherexaminations;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = OtherExaminationEntryE.TABLE_NAME)
public class OtherExaminationEntryE {

    public static final String TABLE_NAME = "otherExaminationEntry";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_ENTRY_ID = "entryID";
    public static final String FIELD_COMMENT = "comment";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_USER = "user";
    public static final String FIELD_IS_ACTIVE = "isActive";
    public static final String FIELD_SYNC_STATUS = "syncStatus";


    /**
     * Local key that the database generates on insert; update never copies it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * Entry number kept apart from the local id; update replaces it from the incoming instance.
     */
    @DatabaseField(columnName = FIELD_ENTRY_ID)
    private Long entryId;

    @DatabaseField(columnName = FIELD_TITLE)
    private String title;

    /**
     * DATE_STRING stores the date as formatted text, not as a number. Changing the dataType would
     * leave existing rows in a form the new mapping does not read.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING)
    private Date date;

    @DatabaseField(columnName = FIELD_COMMENT )
    private String comment;

    @DatabaseField(columnName = FIELD_IS_ACTIVE )
    private Boolean isActive;

    /**
     * ENUM_STRING writes the constant's name, so renaming a constant in SyncStatusEx stops rows
     * stored under the old name from loading.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatusEx syncStatus;

    /**
     * The column holds the category's id. With foreignAutoRefresh, reading an entry also queries
     * and fills the whole category object, which costs one extra lookup per entry read.
     */
    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private OtherExaminationCategoryE category;

    @DatabaseField(columnName= FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    /**
     * Lazy child collection, filled from the entry column of the file table when iterated.
     */
    @ForeignCollectionField(eager = false)
    private Collection<OtherExaminationFileE> files;

    /**
     * Copies every data field and the category, user and files references from newEntry, sharing
     * those objects with it. The local id and syncStatus are kept.
     */
    public void update(OtherExaminationEntryE newEntry){
        setEntryId(newEntry.getEntryId());
        setTitle(newEntry.getTitle());
        setComment(newEntry.getComment());
        setDate(newEntry.getDate());
        setCategory(newEntry.getCategory());
        setUser(newEntry.getUser());
        setFiles(newEntry.getFiles());
        setIsActive(newEntry.getIsActive());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public OtherExaminationCategoryE getCategory() {
        return category;
    }

    public void setCategory(OtherExaminationCategoryE category) {
        this.category = category;
    }

    public Collection<OtherExaminationFileE> getFiles() {
        return files;
    }

    public void setFiles(Collection<OtherExaminationFileE> files) {
        this.files = files;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public SyncStatusEx getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatusEx syncStatus) {
        this.syncStatus = syncStatus;
    }
}

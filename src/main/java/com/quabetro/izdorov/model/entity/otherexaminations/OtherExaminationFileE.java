/*
 * Maps one file row attached to an examination entry through ORMLite. The row carries a file
 * number, a text identifier, a name, an active flag, a sync status and foreign links to its entry
 * and user. The entry link is the column that OtherExaminationEntryE.files reads back, so setting
 * it is what attaches a file to an entry. update refreshes everything except the local key and the
 * sync status.
 */
package com.quabetro.izdorov.model.entity.otherexaminations;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

@DatabaseTable(tableName = OtherExaminationFileE.TABLE_NAME)
public class OtherExaminationFileE {

    public static final String TABLE_NAME = "otherExaminationFile";
    public static final String FIELD_ID = "id";
    public static final String FIELD_FILE_ID = "fileID";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_ENTRY = "entry";
    /**
     * This is an ordinary text column, unrelated to the database-generated id field below; ORMLite
     * never fills it on its own.
     */
    public static final String FIELD_GENERATED_ID = "generatedId";
    /**
     * The column is named "active", unlike the "isActive" columns of the category and entry
     * tables, so queries on this table must use this constant.
     */
    public static final String FIELD_IS_ACTIVE = "active";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_USER = "user";

    /**
     * Local key that the database generates on insert; update never changes it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_FILE_ID)
    private Long fileId;

    @DatabaseField(columnName = FIELD_GENERATED_ID)
    private String generatedId;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;

    @DatabaseField(columnName = FIELD_IS_ACTIVE)
    private Boolean isActive;

    /**
     * Typed as SyncStatus, not the SyncStatusEx used by entries. It is stored by constant name, so
     * renaming a constant breaks loading of rows already saved under the old name.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    /**
     * Foreign column holding the owning entry's id. Reading a file also loads that whole entry,
     * and through the entry's own auto-refresh its category and user as well.
     */
    @DatabaseField(columnName = FIELD_ENTRY, foreign = true, foreignAutoRefresh = true)
    private OtherExaminationEntryE entry;

    @DatabaseField(columnName= FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;


    /**
     * Copies the fileId, name, entry, active flag, generatedId and user from newOtherFile. The
     * local id and syncStatus are left unchanged, and the entry and user references are shared
     * with the source object.
     */
    public void update(OtherExaminationFileE newOtherFile){
        setFileId(newOtherFile.getFileId());
        setName(newOtherFile.getName());
        setEntry(newOtherFile.getEntry());
        setIsActive(newOtherFile.getIsActive());
        setGeneratedId(newOtherFile.getGeneratedId());
        setUser(newOtherFile.getUser());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OtherExaminationEntryE getEntry() {
        return entry;
    }

    public void setEntry(OtherExaminationEntryE entry) {
        this.entry = entry;
    }

    public String getGeneratedId() {
        return generatedId;
    }

    public void setGeneratedId(String generatedId) {
        this.generatedId = generatedId;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

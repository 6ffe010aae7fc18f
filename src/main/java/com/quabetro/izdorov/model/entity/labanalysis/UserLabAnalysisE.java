/*
 * Maps one row of the userLabAnalysis table: links to the analysis, the user and the limits group,
 * a date, the value fields and the sync state. The column names live in the FIELD_ constants, so
 * the annotations and queries share one spelling. The update method copies a newer item into an
 * existing object, which keeps that object's own row id.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Date;

/**
 * ORMLite entity for one result a user entered for a lab analysis on a date. A numeric analysis
 * keeps numValue, the others strValue and marker. Deleting only sets deleteFlag, so the deletion
 * can be sent to the server.
 */
@DatabaseTable(tableName = UserLabAnalysisE.TABLE_NAME)
public class UserLabAnalysisE {
    /**
     * Column names used by the annotations below; renaming one changes the stored column, so
     * queries using the constant follow it but existing tables do not.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_ANALYSIS = "analysis";
    public static final String FIELD_USER = "user";
    public static final String FIELD_GROUP = "group";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_NUM_VALUE = "numValue";
    public static final String FIELD_STR_VALUE = "strValue";
    public static final String FIELD_MARKER = "marker";
    public static final String FIELD_DELETE_FLAG = "deleteFlag";
    public static final String FIELD_SYNC_STATUS = "syncStatus";

    /**
     * The table name, also referenced by the class annotation.
     */
    public static final String TABLE_NAME = "userLabAnalysis";

    /**
     * Assigned by the database on insert, so it stays null until the row is created; update never
     * copies it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * Auto-refreshed, so reading a result also loads the full analysis object rather than only its
     * id.
     */
    @DatabaseField(columnName = FIELD_ANALYSIS, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisE analysis;

    /**
     * Also auto-refreshed, so each read of a result brings an extra lookup for the user.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    /**
     * The limits group the value is judged by; auto-refreshed, as charts read its limits directly.
     */
    @DatabaseField(columnName = FIELD_GROUP, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisGroupE group;

    /**
     * Stored as a date string and indexed, so lookups and ordering by date use the index; the text
     * form follows ORMLite's DATE_STRING format.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date date;

    /**
     * Boxed, so it can be null for a result that is not numeric.
     */
    @DatabaseField(columnName = FIELD_NUM_VALUE)
    private Double numValue;

    @DatabaseField(columnName = FIELD_STR_VALUE)
    private String strValue;

    @DatabaseField(columnName = FIELD_MARKER)
    private Boolean marker;

    /**
     * False unless set, so results built from server data count as not deleted.
     */
    @DatabaseField(columnName = FIELD_DELETE_FLAG, dataType = DataType.BOOLEAN_OBJ)
    private Boolean deleteFlag = false;

    /**
     * Stored as the enum constant's name, so renaming a SyncStatus constant leaves existing rows
     * with names that no longer match.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public UserLabAnalysisE() {}

    /**
     * Copies everything but the row id, nulls included.
     */
    public void update(UserLabAnalysisE newItem) {
        // Reads newItem without a null check, so a null argument throws NullPointerException on
        // the first getter.
        setAnalysis(newItem.getAnalysis());
        setUser(newItem.getUser());
        setGroup(newItem.getGroup());
        setDate(newItem.getDate());
        setNumValue(newItem.getNumValue());
        setStrValue(newItem.getStrValue());
        setMarker(newItem.getMarker());
        // deleteFlag is copied too, so merging an item that still has the default false clears a
        // local deletion.
        setDeleteFlag(newItem.getDeleteFlag());
        // syncStatus is copied as is; a caller that wants another status must set it after update.
        setSyncStatus(newItem.getSyncStatus());
    }

    public Long getId() {
        return id;
    }

    public LabAnalysisE getAnalysis() {
        return analysis;
    }

    public void setAnalysis(LabAnalysisE analysis) {
        this.analysis = analysis;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public LabAnalysisGroupE getGroup() {
        return group;
    }

    public void setGroup(LabAnalysisGroupE group) {
        this.group = group;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getNumValue() {
        return numValue;
    }

    public void setNumValue(Double numValue) {
        this.numValue = numValue;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public Boolean getMarker() {
        return marker;
    }

    public void setMarker(Boolean marker) {
        this.marker = marker;
    }

    /**
     * Returns the Boolean object, which is null if setDeleteFlag(null) was stored;
     * Boolean.TRUE.equals avoids unboxing errors.
     */
    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }
}

/*
 * Persists, through ORMLite, one recorded reading of a user's self-measurement parameter. It holds
 * its date, numeric value and sync status, the owning parameter setting and user, and client and
 * expert comments. Equality, hashing and ordering all rest on the date alone, not on the database
 * id. update merges another reading into this row field by field.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Date;

@DatabaseTable(tableName = "smValue")
public class SMValueE implements Comparable<SMValueE> {

    public static final String TABLE_NAME = "smValue";
    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_USER_PARAMETER = "userParameter";
    public static final String FIELD_USER = "user";
    public static final String FIELD_CLIENT_COMMENT = "clientComment";
    public static final String FIELD_EXPERT_COMMENT = "expertComment";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * DATE_STRING stores the date as formatted text, and the index speeds lookups and ordering by
     * date.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date date;

    @DatabaseField(columnName = FIELD_VALUE)
    private Double value;

    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    /**
     * Auto-refresh loads the linked SMUserParameterE row whenever this reading is read.
     */
    @DatabaseField(columnName = FIELD_USER_PARAMETER, foreign = true, foreignAutoRefresh = true)
    private SMUserParameterE userParameter;

    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    @DatabaseField(columnName = FIELD_CLIENT_COMMENT)
    private String clientComment;

    @DatabaseField(columnName = FIELD_EXPERT_COMMENT)
    private String expertComment;

    public SMValueE() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public SMUserParameterE getUserParameter() {
        return userParameter;
    }

    public void setUserParameter(SMUserParameterE userParameter) {
        this.userParameter = userParameter;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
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

    /**
     * Copies every stored field except id, so the merged reading still maps to its own local row.
     */
    public void update(SMValueE newValue) {
        this.setValue(newValue.getValue());
        this.setSyncStatus(newValue.getSyncStatus());
        this.setDate(newValue.getDate());
        this.setClientComment(newValue.getClientComment());
        this.setExpertComment(newValue.getExpertComment());
        this.setUserParameter(newValue.getUserParameter());
        this.setUser(newValue.getUser());
    }

    /**
     * Two readings are equal when their dates are equal, whatever their ids or values, so a
     * HashSet keeps at most one reading per date.
     */
    @Override
    public boolean equals(Object o) {
        return ((SMValueE)o).getDate().equals(this.date);
    }

    @Override
    public int hashCode() {
        // Hashes only the date, matching equals; a null date hashes to 0.
        return date == null ? 0 : date.hashCode();
    }

    // Newest date first
    @Override
    public int compareTo(SMValueE another) {
        // Comparing the other reading's date against this one reverses natural order. If this
        // reading is later, another.date.compareTo(this.date) is negative, so this reading sorts
        // first.
        return another.date.compareTo(this.date);
    }
}

/*
 * An ORMLite row in the updateInfo table that records two timestamps, lastUpdate and infoDate,
 * against a numeric info key for one UserE.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.ext.DateEx;

@DatabaseTable(tableName = "updateInfo")
public class UpdateInfoE {
    /**
     * Matches the tableName in the annotation; keep both the same.
     */
    public final static String TABLE_NAME = "updateInfo";

    public final static String FIELD_ID = "id";
    public final static String FIELD_USER = "user";
    public final static String FIELD_INFO_KEY_ID = "infoKeyID";
    public final static String FIELD_LAST_UPDATE = "lastUpdate";
    public final static String FIELD_INFO_DATE = "infoDate";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * Both date fields use ORMLite's DATE_TIME data type.
     */
    @DatabaseField(columnName = FIELD_LAST_UPDATE, dataType = DataType.DATE_TIME)
    private DateEx lastUpdate;

    /**
     * A plain Long column, not a foreign reference, so ORMLite does not resolve it to another
     * object.
     */
    @DatabaseField(columnName = FIELD_INFO_KEY_ID)
    private Long infoKeyID;

    @DatabaseField(columnName = FIELD_INFO_DATE, dataType = DataType.DATE_TIME)
    private DateEx infoDate;

    /**
     * Like DeviceLink.user, this field has foreign=true, so it is stored as an id
     * reference to a UserE row.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DateEx getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(DateEx lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Long getInfoKeyID() {
        return infoKeyID;
    }

    public void setInfoKeyID(Long infoKeyID) {
        this.infoKeyID = infoKeyID;
    }

    public DateEx getInfoDate() {
        return infoDate;
    }

    public void setInfoDate(DateEx infoDate) {
        this.infoDate = infoDate;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

/*
 * One ORMLite row per day, kind of data and user, filled only through setters because the class
 * has no getters.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.TaskType;

import java.util.Date;

/**
 * Marks one day as already loaded from the server for one kind of data and one user.
 */
@DatabaseTable(tableName = SyncInfoE.TABLE_NAME)
public class SyncInfoE {
    public final static String TABLE_NAME = "syncInfo";

    public final static String FIELD_ID = "id";
    public final static String FIELD_DATE = "date";
    public final static String FIELD_TYPE = "type";
    public final static String FIELD_USER = "user";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * Indexed so that lookups by date avoid scanning the whole table; DATE_STRING stores the date
     * as text.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date date;

    /**
     * Stored by constant name, so renaming a TaskType constant breaks the mapping of older rows.
     */
    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private TaskType type;

    /**
     * Not auto-refreshed: a loaded row gets a UserE that holds only its id, with its other fields
     * unset.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;

    public void setDate(Date date) {
        this.date = date;
    }

    public void setType(TaskType type) {
        this.type = type;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

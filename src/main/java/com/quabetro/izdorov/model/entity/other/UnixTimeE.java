/*
 * One ORMLite row per kind of data and user, holding a server time value. getTime and setTime are
 * the only read and write pair; type and user have setters only.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.UnixTimeType;

/**
 * Server time of the last load of one kind of data. Metadata rows have no user.
 */
@DatabaseTable(tableName = UnixTimeE.TABLE_NAME)
public class UnixTimeE {
    public final static String TABLE_NAME = "unixTime";

    public final static String FIELD_ID = "id";
    public final static String FIELD_TIME = "time";
    public final static String FIELD_TYPE = "type";
    public final static String FIELD_USER = "user";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * A plain Long with no conversion or check; null until set.
     */
    @DatabaseField(columnName = FIELD_TIME)
    private Long time;

    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_STRING)
    private UnixTimeType type;

    /**
     * Not auto-refreshed, so a loaded row's UserE carries only its id; a null column leaves the
     * field null.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setType(UnixTimeType type) {
        this.type = type;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

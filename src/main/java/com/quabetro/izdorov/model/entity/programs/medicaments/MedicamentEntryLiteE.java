/*
 * Maps one row of the medicamentEntry table through ORMLite annotations: a dated intake record
 * with flags for whether it was executed, marked deleted or marked as a ghost, and the user it
 * belongs to. ORMLite creates instances through the no-argument constructor and fills the
 * annotated fields from the columns. The public column name constants let query code use the same
 * strings the annotations declare.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;

import java.util.Date;

@DatabaseTable(tableName = MedicamentEntryLiteE.TABLE_NAME)
public class MedicamentEntryLiteE {

    public static final String TABLE_NAME = "medicamentEntry";

    /**
     * These strings are the stored column names, so changing one renames that column in the
     * schema, and rows stored under the old name no longer map to the field.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_USER = "user";
    public static final String FIELD_EXECUTED = "executed";
    public static final String FIELD_DELETE_FLAG = "deleteFlag";
    public static final String FIELD_IS_GHOST = "isGhost";
    public static final String FIELD_DATE = "date";


//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    /**
     * ORMLite stores the Date as a formatted string rather than a number. The column is indexed so
     * lookups by date need not scan the whole table.
     */
    @DatabaseField(
            columnName = FIELD_DATE,
            dataType = DataType.DATE_STRING,
            index = true
    )
    private Date date;

    /**
     * The flags are Boolean wrappers, so a column that was never set reads back as null rather
     * than false. Unboxing a getter result without a null check throws NullPointerException.
     */
    @DatabaseField(
            columnName = FIELD_EXECUTED
    )
    private Boolean executed;

    @DatabaseField(
            columnName = FIELD_DELETE_FLAG
    )
    private Boolean deleteFlag;

    @DatabaseField(
            columnName = FIELD_IS_GHOST
    )
    private Boolean isGhost;

    /**
     * The row keeps only the user's id. foreignAutoRefresh makes ORMLite load the remaining UserE
     * fields with an extra query each time an entry is read.
     */
    @DatabaseField(
            columnName = FIELD_USER,
            foreign = true,
            foreignAutoRefresh = true
    )
    private UserE user;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public MedicamentEntryLiteE(){}

    //    GETTERS - SETTERS------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getExecuted() {
        return executed;
    }

    public void setExecuted(Boolean executed) {
        this.executed = executed;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Boolean getIsGhost() {
        return isGhost;
    }

    public void setIsGhost(Boolean isGhost) {
        this.isGhost = isGhost;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

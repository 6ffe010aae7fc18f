/*
 * Maps one ORMLite row that counts, for one user on one date, how many items were executed against
 * a total. Column names are exposed as constants for building queries.
 */
package com.quabetro.izdorov.model.entity.programs.executionsummary;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.ext.DateEx;

@DatabaseTable(tableName = ExecutionSummaryE.TABLE_NAME)
public class ExecutionSummaryE {

    public static final String TABLE_NAME = "executionSummary";

    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_EXECUTED = "executed";
    public static final String FIELD_TOTAL = "total";
    public static final String FIELD_USER = "user";

    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    /**
     * Persisted with ORMLite's DATE_TIME type, unlike the DATE_STRING dates in the medicament
     * tables.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_TIME)
    private DateEx date;

    /**
     * Executed and total are separate nullable counts; for example, executed 3 with total 5
     * records three of five items done.
     */
    @DatabaseField(columnName = FIELD_EXECUTED)
    private Long executed;

    @DatabaseField(columnName = FIELD_TOTAL)
    private Long total;

    /**
     * Declared foreign, so ORMLite stores a link to the user's row id.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true)
    private UserE user;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DateEx getDate() {
        return date;
    }

    public void setDate(DateEx date) {
        this.date = date;
    }

    public Long getExecuted() {
        return executed;
    }

    public void setExecuted(Long executed) {
        this.executed = executed;
    }

    public Long getTotal() {
        return total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    /**
     * Without foreignAutoRefresh, a user loaded from the database has only its id set until it is
     * refreshed through its own DAO.
     */
    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

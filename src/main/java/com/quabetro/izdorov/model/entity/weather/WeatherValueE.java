/*
 * Maps one recorded weather reading in the ORMLite table weatherValue: a date, a numeric value,
 * and foreign links to the WeatherParameterE it measures and the UserE it belongs to. The
 * parameter column is the foreign key that WeatherParameterE.values collects on.
 */
package com.quabetro.izdorov.model.entity.weather;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.UserE;

import java.util.Date;

@DatabaseTable(tableName = WeatherValueE.TABLE_NAME)
public class WeatherValueE {

    public static final String TABLE_NAME = "weatherValue";

    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_PARAMETER = "parameter";
    public static final String FIELD_USER = "user";

    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    /**
     * Stored as formatted text (DATE_STRING) instead of a numeric timestamp, and indexed so
     * lookups by date avoid a full table scan.
     */
    @DatabaseField(columnName = FIELD_DATE, dataType = DataType.DATE_STRING, index = true)
    private Date date;

    @DatabaseField(columnName = FIELD_VALUE)
    private Double value;

    /**
     * Only the parameter's id is stored in the column; foreignAutoRefresh makes ORMLite run an
     * extra query on each load to fill the whole parameter object, and the same holds for user
     * below.
     */
    @DatabaseField(columnName = FIELD_PARAMETER, foreign = true, foreignAutoRefresh = true)
    private WeatherParameterE parameter;

    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public WeatherParameterE getParameter() {
        return parameter;
    }

    public void setParameter(WeatherParameterE parameter) {
        this.parameter = parameter;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }
}

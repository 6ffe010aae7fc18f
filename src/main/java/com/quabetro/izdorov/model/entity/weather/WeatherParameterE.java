/*
 * Maps one weather parameter row of the ORMLite table weatherParameter: a database-generated key,
 * a second numeric id, a name, a color string and a last-update time. Its values collection holds
 * the WeatherValueE rows whose parameter column points at this row.
 */
package com.quabetro.izdorov.model.entity.weather;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = WeatherParameterE.TABLE_NAME)
public class WeatherParameterE {

    public static final String TABLE_NAME = "weatherParameter";
    public static final String FIELD_ID = "id";
    public static final String FIELD_ID_ = "id_";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_COLOR = "color";
    public static final String FIELD_LAST_UPDATED_DATE = "lastUpdatedDate";

    /**
     * Assigned by the database on insert, so it is null on a new object until ORMLite creates the
     * row.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    @DatabaseField(columnName = FIELD_ID_)
    private Long id_;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;

    @DatabaseField(columnName = FIELD_COLOR)
    private String color;

    /**
     * Lazy, so ORMLite supplies a collection that queries the matching weatherValue rows when
     * iterated instead of loading them with the parameter; this works because WeatherValueE has a
     * foreign field of this type.
     */
    @ForeignCollectionField(eager = false)
    private Collection<WeatherValueE> values;

    /**
     * Uses ORMLite's default Date mapping, unlike WeatherValueE.date, which is stored as a string.
     */
    @DatabaseField(columnName = FIELD_LAST_UPDATED_DATE)
    private Date lastUpdatedDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Long getId_() {
        return id_;
    }

    public void setId_(Long id_) {
        this.id_ = id_;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Collection<WeatherValueE> getValues() {
        return values;
    }

    public void setValues(Collection<WeatherValueE> values) {
        this.values = values;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}

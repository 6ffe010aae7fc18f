/*
 * Maps the shared localized self-measurement table. It adds a unit text and links to a category
 * and a parameter to LocalizedE, and each link is loaded in full when a row is read. The class
 * declares no accessors of its own.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;

/**
 * TABLE_NAME is also the table that SMCategoryLocE and SMParameterLocE map to.
 */
@DatabaseTable(tableName = LocalizedSelfMeasurementE.TABLE_NAME)
public class LocalizedSelfMeasurementE extends LocalizedE {

    public static final String TABLE_NAME = "localizedSelfMeasurement";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_PARAMETER = "parameter";
    public static final String FIELD_UNIT = "unit";

    @DatabaseField(columnName = FIELD_UNIT)
    private String unit;

    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private SMCategoryE category;

    @DatabaseField(columnName = FIELD_PARAMETER, foreign = true, foreignAutoRefresh = true)
    private SMParameterE parameter;


public LocalizedSelfMeasurementE() {}


}

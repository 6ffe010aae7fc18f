/*
 * Represents the localized entry of a self-measurement parameter, stored in the same table as
 * LocalizedSelfMeasurementE. LocalizedE keeps the shared fields, and this class adds the unit text
 * and the link to the parameter it translates.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMParameterE;
import com.quabetro.izdorov.model.enums.LocaleType;

@DatabaseTable(tableName = LocalizedSelfMeasurementE.TABLE_NAME)
public class SMParameterLocE extends LocalizedE {

    public static final String FIELD_PARAMETER = "parameter";
    public static final String FIELD_UNIT = "unit";

    @DatabaseField(columnName = FIELD_UNIT)
    private String unit;

    @DatabaseField(columnName = FIELD_PARAMETER, foreign = true, foreignAutoRefresh = true)
    private SMParameterE parameter;

    public SMParameterLocE() {}

    /**
     * Passes the shared fields to LocalizedE and sets the unit; the parameter link stays null
     * until setParameter is called.
     */
    public SMParameterLocE(Long uId, String name, Boolean active, String unit, LocaleType locale) {
        super(uId, name, active, locale);
        this.unit = unit;
    }

    /**
     * Merges LocalizedE's fields first, then copies the unit and the parameter link as given.
     */
    public void update(SMParameterLocE newParameter) {
        super.update(newParameter);
        this.setUnit(newParameter.getUnit());
        this.setParameter(newParameter.getParameter());
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public SMParameterE getParameter() {
        return parameter;
    }

    public void setParameter(SMParameterE parameter) {
        this.parameter = parameter;
    }
}

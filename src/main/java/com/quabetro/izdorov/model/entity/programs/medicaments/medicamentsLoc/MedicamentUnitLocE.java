/*
 * Holds one localized name of a medicament unit in the shared localizedMedicament table, with a
 * medicamentUnit column that links back to the MedicamentUnitE it translates. It is the element
 * type of MedicamentUnitE's lazy localizedUnits collection, which ORMLite resolves through this
 * foreign column.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;
import com.quabetro.izdorov.model.enums.LocaleType;

@DatabaseTable(tableName = LocalizedMedicamentE.TABLE_NAME)
public class MedicamentUnitLocE extends LocalizedE {

    /**
     * The value matches LocalizedMedicamentE.FIELD_MEDICAMENT_UNIT. The Java field is named unit,
     * but the column keeps this name.
     */
    public static final String FIELD_MEDICAMENT_UNIT = "medicamentUnit";

//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_MEDICAMENT_UNIT,
            foreign = true,
            foreignAutoRefresh = true
    )
    private MedicamentUnitE unit;

//    CONSTRUCTORS------------------------------------------------------------------------

    public MedicamentUnitLocE() {}

    public MedicamentUnitLocE(Long uId, String name, Boolean active, LocaleType locale) {
        super(uId, name, active, locale);
    }

//    METHODS------------------------------------------------------------------------

    public void update(MedicamentUnitLocE newUnit){
        super.update(newUnit);
        // Runs after the base fields are copied, so the source's unit replaces this one even when
        // it is null.
        setUnit(newUnit.getUnit());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public MedicamentUnitE getUnit() {
        return unit;
    }

    public void setUnit(MedicamentUnitE unit) {
        this.unit = unit;
    }
}

/*
 * Adds the link columns of the localizedMedicament table on top of the localized fields inherited
 * from LocalizedE: a medicament, a category and a medicament unit reference, plus a manufacturer
 * string. The class is abstract, so it is never instantiated itself. Its TABLE_NAME is the table
 * that the concrete localized classes in this package point their annotations at.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentUnitE;

@DatabaseTable(tableName = LocalizedMedicamentE.TABLE_NAME)
public abstract class LocalizedMedicamentE extends LocalizedE {

    public static final String TABLE_NAME = "localizedMedicament";

    public static final String FIELD_MEDICAMENT = "medicament";
    public static final String FIELD_MANUFACTURER = "manufacturer";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_MEDICAMENT_UNIT = "medicamentUnit";

//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_MEDICAMENT,
            foreign = true,
            foreignAutoRefresh = true
    )
    private MedicamentE medicament;

    @DatabaseField(
            columnName = FIELD_MANUFACTURER
    )
    private String manufacturer;

    /**
     * Each foreign field stores only the referenced row's id. foreignAutoRefresh makes ORMLite
     * load the referenced object with an extra query when this row is read.
     */
    @DatabaseField(
            columnName = FIELD_CATEGORY,
            foreign = true,
            foreignAutoRefresh = true
    )
    private MedicamentCategoryE category;

    @DatabaseField(
            columnName = FIELD_MEDICAMENT_UNIT,
            foreign = true,
            foreignAutoRefresh = true
    )
    private MedicamentUnitE medicamentUnit;
}

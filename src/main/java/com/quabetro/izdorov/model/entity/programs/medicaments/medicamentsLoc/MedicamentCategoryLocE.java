/*
 * Holds one localized name of a medicament category in the shared localizedMedicament table, with
 * a category column that links it to a MedicamentCategoryE. The constructor passes uId, name,
 * active and locale to LocalizedE, and update lets LocalizedE copy its own fields before adding
 * the category link.
 */
package com.quabetro.izdorov.model.entity.programs.medicaments.medicamentsLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;

@DatabaseTable(tableName = LocalizedMedicamentE.TABLE_NAME)
public class MedicamentCategoryLocE extends LocalizedE {

    /**
     * The value matches LocalizedMedicamentE.FIELD_CATEGORY, so both name the same column of the
     * shared table.
     */
    public static final String FIELD_CATEGORY = "category";

//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_CATEGORY,
            foreign = true,
            foreignAutoRefresh = true
    )
    private MedicamentCategoryE category;

//    CONSTRUCTORS------------------------------------------------------------------------

    public MedicamentCategoryLocE() {}

    /**
     * Leaves category null, so setCategory must be called if the row is to link to a category.
     */
    public MedicamentCategoryLocE(Long uId, String name, Boolean active, LocaleType locale) {
        super(uId, name, active, locale);
    }

//    METHODS------------------------------------------------------------------------

    public void update(MedicamentCategoryLocE newCategory){
        // The base class copies its own fields first. The category reference is then replaced by
        // whatever the source holds, including null.
        super.update(newCategory);

        setCategory(newCategory.getCategory());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public MedicamentCategoryE getCategory() {
        return category;
    }

    public void setCategory(MedicamentCategoryE medicamentCategory) {
        this.category = medicamentCategory;
    }
}

/*
 * Represents the localized entry of a self-measurement category, mapped onto the same table as
 * LocalizedSelfMeasurementE. LocalizedE holds the shared fields, and this class adds a link to the
 * category it translates.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;

@DatabaseTable(tableName = LocalizedSelfMeasurementE.TABLE_NAME)
public class SMCategoryLocE extends LocalizedE {

    public static final String FIELD_CATEGORY = "category";

    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private SMCategoryE category;

    public SMCategoryLocE() {}

    public SMCategoryLocE(Long uId, String name, Boolean active, LocaleType locale) {
        super(uId, name, active, locale);
    }

    /**
     * Runs LocalizedE's merge first for the shared fields, then replaces the category link with
     * newCategory's, null included.
     */
    public void update(SMCategoryLocE newCategory) {
        super.update(newCategory);
        this.setCategory(newCategory.getCategory());
    }

    public SMCategoryE getCategory() {
        return category;
    }

    public void setCategory(SMCategoryE category) {
        this.category = category;
    }
}

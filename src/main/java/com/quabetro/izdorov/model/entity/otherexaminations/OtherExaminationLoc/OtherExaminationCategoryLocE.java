/*
 * Maps a localized category name onto the localizedOtherExamination table, the same table
 * LocalizedOtherExaminationE uses. The otherExaminationCategory column is what
 * OtherExaminationCategoryE.localizedCategories reads back to find its names. Equality is decided
 * by uId alone.
 */
package com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;
import com.quabetro.izdorov.model.enums.LocaleType;

@DatabaseTable(tableName = LocalizedOtherExaminationE.TABLE_NAME)
public class OtherExaminationCategoryLocE extends LocalizedE {

    public static final String FIELD_OTHER_EXAMINATION_CATEGORY = "otherExaminationCategory";

    @DatabaseField(columnName = FIELD_OTHER_EXAMINATION_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private OtherExaminationCategoryE otherExaminationCategory;

    public OtherExaminationCategoryLocE() {
    }

    /**
     * Passes its arguments to LocalizedE; the category link stays null until
     * setOtherExaminationCategory is called.
     */
    public OtherExaminationCategoryLocE(Long uId, String name, Boolean isActive, LocaleType locale) {
        super(uId, name, isActive, locale);
    }

    public OtherExaminationCategoryE getOtherExaminationCategory() {
        return otherExaminationCategory;
    }

    public void setOtherExaminationCategory(OtherExaminationCategoryE otherExaminationCategory) {
        this.otherExaminationCategory = otherExaminationCategory;
    }


    /**
     * LocalizedE's own update runs first, and then this class copies newItem's category reference.
     */
    public void update(OtherExaminationCategoryLocE newItem) {
        super.update(newItem);
        setOtherExaminationCategory(newItem.getOtherExaminationCategory());
    }

    /**
     * Because only uId is compared, collection operations such as contains or remove treat two
     * rows as the same whenever their uId values match, whatever their name, locale or category.
     */
    @Override
    public boolean equals(Object o) {
        return uId.equals(((LocalizedE)o).getuId());
    }
}

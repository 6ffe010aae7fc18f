/*
 * Maps rows of the localizedOtherExamination table. Each row has the columns inherited from
 * LocalizedE plus a foreign column linking it to a category, and that category is read in full
 * whenever the row is loaded.
 */
package com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationCategoryE;

@DatabaseTable(tableName = LocalizedOtherExaminationE.TABLE_NAME)
public class LocalizedOtherExaminationE extends LocalizedE {

    /**
     * OtherExaminationCategoryLocE also uses this name, so both classes map the same table.
     */
    public static final String TABLE_NAME = "localizedOtherExamination";
    public static final String FIELD_OTHER_EXAMINATION_CATEGORY = "otherExaminationCategory";

    @DatabaseField(columnName = FIELD_OTHER_EXAMINATION_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private OtherExaminationCategoryE otherExaminationCategory;

}

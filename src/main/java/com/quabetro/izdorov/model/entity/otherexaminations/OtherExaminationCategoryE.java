/*
 * Maps one row of the otherExaminationCategory table through ORMLite. Each row holds a category
 * number, an active flag and two lazily loaded child collections: the examination entries whose
 * category column points at this row, and its localized names. When a row is refreshed from
 * another instance through update, it keeps its own database key and active flag.
 */
package com.quabetro.izdorov.model.entity.otherexaminations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationLoc.OtherExaminationCategoryLocE;

import java.util.Collection;

@DatabaseTable(tableName = OtherExaminationCategoryE.TABLE_NAME)
public class OtherExaminationCategoryE {

    public static final String TABLE_NAME = "otherExaminationCategory";
    public static final String FIELD_ID = "id";
    public static final String FIELD_CATEGORY_ID = "categoryID";
    public static final String FIELD_IS_ACTIVE = "isActive";

    /**
     * Local key that the database assigns on insert. It is separate from categoryId, and update
     * never overwrites it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_CATEGORY_ID)
    private Long categoryId;

    /**
     * A boxed Boolean, so a row may hold null here as well as true or false; callers that unbox it
     * must handle null.
     */
    @DatabaseField(columnName = FIELD_IS_ACTIVE)
    private Boolean isActive;

    /**
     * Not eager, so ORMLite fills this from the entry table's category column when the collection
     * is iterated, not when the category row is read.
     */
    @ForeignCollectionField(eager = false)
    private Collection<OtherExaminationEntryE> entries;

    @ForeignCollectionField(eager = false)
    private Collection<OtherExaminationCategoryLocE> localizedCategories;

    /**
     * Copies categoryId and both collection references from newOtherCategory, so the two objects
     * then share the same collections. The id and isActive values of this row stay as they were.
     */
    public void update(OtherExaminationCategoryE newOtherCategory){
        setCategoryId(newOtherCategory.getCategoryId());
        setEntries(newOtherCategory.getEntries());
        setLocalizedCategories(newOtherCategory.getLocalizedCategories());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Collection<OtherExaminationEntryE> getEntries() {
        return entries;
    }

    public void setEntries(Collection<OtherExaminationEntryE> entries) {
        this.entries = entries;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Collection<OtherExaminationCategoryLocE> getLocalizedCategories() {
        return localizedCategories;
    }

    public void setLocalizedCategories(Collection<OtherExaminationCategoryLocE> localizedCategories) {
        this.localizedCategories = localizedCategories;
    }
}

/*
 * Maps a self-measurement category row with a category id and an owner id, plus lazily loaded
 * collections of its parameters and localized variants. update refreshes the category id and both
 * collection references from another instance, and compareTo orders categories by the generated
 * row id.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMCategoryLocE;

import java.util.Collection;

@DatabaseTable(tableName = SMCategoryE.TABLE_NAME)
public class SMCategoryE implements Comparable<SMCategoryE>{

    public final static String TABLE_NAME = "smCategory";

    public final static String FIELD_ID = "id";
    public final static String FIELD_CATEGORY_ID = "categoryID";
    public final static String FIELD_OWNER_ID = "ownerId";

    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Long id;

    @DatabaseField(columnName = FIELD_CATEGORY_ID)
    private Long categoryId;

    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerId;

    /**
     * Lazy: ORMLite fills it from smParameter rows whose category column holds this category's id.
     */
    @ForeignCollectionField(eager = false)
    private Collection<SMParameterE> params;

    @ForeignCollectionField(eager = false)
    private Collection<SMCategoryLocE> localizedCategories;

    public SMCategoryE() {
    }

    /**
     * Leaves id and ownerId untouched; the collections are assigned by reference, so both
     * categories share them afterwards.
     */
    public void update(SMCategoryE newCategory){
        setCategoryId(newCategory.getCategoryId());
        setParams(newCategory.getParams());
        setLocalizedCategories(newCategory.getLocalizedCategories());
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

    public Collection<SMParameterE> getParams() {
        return params;
    }

    public void setParams(Collection<SMParameterE> params) {
        this.params = params;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Collection<SMCategoryLocE> getLocalizedCategories() {
        return localizedCategories;
    }

    public void setLocalizedCategories(Collection<SMCategoryLocE> localizedCategories) {
        this.localizedCategories = localizedCategories;
    }


    /**
     * Orders by generated id, so id 3 sorts before id 7 because 3 compared with 7 is negative. An
     * unsaved category with a null id, or a null argument, throws NullPointerException.
     */
    @Override
    public int compareTo(SMCategoryE another) {
        return this.id.compareTo(another.getId());
    }
}

/*
 * Maps a food category to an ORMLite row and exposes, through a lazy foreign collection, the FoodE
 * rows that point back at it. update writes a newer copy of a category onto the stored row: it
 * copies the server id, name, sync status and collection while the local generated id stays. The
 * sync status goes to the database as the enum constant's name.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Collection;

/**
 * Food category kept in the foodCategory table; categoryID is the server id, separate from the
 * generated row id.
 */
@DatabaseTable(tableName = FoodCategoryE.TABLE_NAME)
public class FoodCategoryE {

    public static final String TABLE_NAME = "foodCategory";

    public static final String FIELD_ID = "id";
    public static final String FIELD_CATEGORY_ID = "categoryID";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SYNC_STATUS = "syncStatus";

//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    @DatabaseField(
            columnName = FIELD_CATEGORY_ID
    )
    private Long categoryId;

    @DatabaseField(
            columnName = FIELD_NAME
    )
    private String name;

    /**
     * ENUM_STRING stores the name, so renaming a SyncStatus constant breaks the mapping of rows
     * already stored.
     */
    @DatabaseField(
            dataType = DataType.ENUM_STRING,
            columnName = FIELD_SYNC_STATUS
    )
    private SyncStatus syncStatus;

    /**
     * Lazy collection of the foods that point back at this category.
     */
    @ForeignCollectionField(eager = false)
    private Collection<FoodE> entries;

    /**
     * ORMLite creates instances through this constructor.
     */
    public FoodCategoryE(){}

//    METHODS------------------------------------------------------------------------

    public void update(FoodCategoryE newCategory){

        // Copies everything but id, keeping the local row's identity; the entries reference is
        // replaced, not merged.
        setCategoryId(newCategory.getCategoryId());
        // Null values in newCategory overwrite the stored ones; for example, a null name clears
        // the name.
        setName(newCategory.getName());
        setSyncStatus(newCategory.getSyncStatus());
        setEntries(newCategory.getEntries());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public Long getId() {
        // Null until the row is created; update leaves it untouched.
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    /**
     * Null for a category built in code. For one read by ORMLite the collection is lazy and
     * queries the food table each time it is iterated.
     */
    public Collection<FoodE> getEntries() {
        return entries;
    }

    public void setEntries(Collection<FoodE> entries) {
        this.entries = entries;
    }
}

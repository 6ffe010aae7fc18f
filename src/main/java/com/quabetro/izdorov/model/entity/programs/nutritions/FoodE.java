/*
 * Maps a food row: a generated key, a separately held food id and owner id, a sync status, a
 * visibility flag, a name, and foreign links to its unit and category. It also carries lazy
 * collections of meal tasks and food options that point back at it. update copies every mapped
 * value except the generated id from another FoodE, so an object built from new data can overwrite
 * a stored one that keeps its own key.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.SyncStatus;

import java.util.Collection;

@DatabaseTable(tableName = FoodE.TABLE_NAME)
public class FoodE {

    public static final String TABLE_NAME = "food";

    public static final String FIELD_ID = "id";
    public static final String FIELD_FOOD_ID = "foodID";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_SHOW_FOR_ALL = "showForAll";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_OWNER_ID = "ownerID";


//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    /**
     * This is distinct from id. The database assigns id on insert, while foodId holds whatever the
     * caller sets, and the two need not match.
     */
    @DatabaseField(
            columnName = FIELD_FOOD_ID
    )
    private Long foodId;

    /**
     * Stored as the enum constant's name. Renaming a SyncStatus constant therefore stops rows
     * saved under the old name from mapping back to a value.
     */
    @DatabaseField(
            dataType = DataType.ENUM_STRING,
            columnName = FIELD_SYNC_STATUS
    )
    private SyncStatus syncStatus;

    @DatabaseField(
            columnName = FIELD_SHOW_FOR_ALL
    )
    private Boolean showForAll;

    @DatabaseField(
            columnName = FIELD_OWNER_ID
    )
    private Long ownerId;

    @DatabaseField(
            columnName = FIELD_NAME
    )
    private String name;

    /**
     * The unit and category columns store only the referenced ids. foreignAutoRefresh makes
     * ORMLite load the full FoodUnitE and FoodCategoryE with extra queries whenever a food is
     * read.
     */
    @DatabaseField(
            columnName = FIELD_UNIT,
            foreign = true,
            foreignAutoRefresh = true
    )
    private FoodUnitE unit;

    @DatabaseField(
            columnName = FIELD_CATEGORY,
            foreign = true,
            foreignAutoRefresh = true
    )
    private FoodCategoryE category;

    /**
     * Both collections are lazy: ORMLite queries MealTaskE and FoodOptionE rows whose foreign
     * column refers to this food only when they are iterated, so a database connection must be
     * available at that point.
     */
    @ForeignCollectionField(eager = false)
    private Collection<MealTaskE> tasks;

    @ForeignCollectionField(eager = false)
    private Collection<FoodOptionE> options;

    /**
     * ORMLite needs this no-argument constructor to build instances from rows.
     */
    public FoodE(){}

//    METHODS------------------------------------------------------------------------

    public void update(FoodE newFood){

        // Every field except id is copied, so the receiver keeps its database key. Nulls in
        // newFood overwrite values that are present here. The options and tasks collections are
        // taken by reference, so both objects then share the same collection instances.
        setFoodId(newFood.getFoodId());
        setOwnerId(newFood.getOwnerId());
        setSyncStatus(newFood.getSyncStatus());
        setShowForAll(newFood.getShowForAll());
        setName(newFood.getName());
        setCategory(newFood.getCategory());
        setUnit(newFood.getUnit());
        setOptions(newFood.getOptions());
        setTasks(newFood.getTasks());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getFoodId() {
        return foodId;
    }

    public void setFoodId(Long foodId) {
        this.foodId = foodId;
    }

    public SyncStatus getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(SyncStatus syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Boolean getShowForAll() {
        return showForAll;
    }

    public void setShowForAll(Boolean showForAll) {
        this.showForAll = showForAll;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FoodCategoryE getCategory() {
        return category;
    }

    public void setCategory(FoodCategoryE category) {
        this.category = category;
    }

    public Collection<MealTaskE> getTasks() {
        return tasks;
    }

    public void setTasks(Collection<MealTaskE> tasks) {
        this.tasks = tasks;
    }

    public FoodUnitE getUnit() {
        return unit;
    }

    public void setUnit(FoodUnitE unit) {
        this.unit = unit;
    }

    public Collection<FoodOptionE> getOptions() {
        return options;
    }

    public void setOptions(Collection<FoodOptionE> options) {
        this.options = options;
    }
}

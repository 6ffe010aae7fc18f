/*
 * Maps one food option to an ORMLite row, linked to its FoodE by row id and to its
 * FoodOptionValueE rows through a lazy foreign collection. Because the food link auto-refreshes,
 * reading an option also queries its food. update writes a newer copy onto the stored row and
 * keeps the local id.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

/**
 * Option of a food (a parameter with a list of values); optionID is the server id, unique only
 * together with the food.
 */
@DatabaseTable(tableName = FoodOptionE.TABLE_NAME)
public class FoodOptionE {

    public static final String TABLE_NAME = "foodOption";

    public static final String FIELD_ID = "id";
    public static final String FIELD_OPTION_ID = "optionID";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_FOOD = "foodId";

//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    /**
     * Unique only together with the food, so a lookup by optionID must also filter on the food
     * column to find a single row.
     */
    @DatabaseField(
            columnName = FIELD_OPTION_ID
    )
    private Long optionId;

    @DatabaseField(
            columnName = FIELD_NAME
    )
    private String name;

    /**
     * The column keeps the food's row id.
     */
    @DatabaseField(
            columnName = FIELD_FOOD,
            foreign = true,
            foreignAutoRefresh = true
    )
    private FoodE food;

    /**
     * Lazy collection of the values that point back at this option.
     */
    @ForeignCollectionField(eager = false)
    private Collection<FoodOptionValueE> values;

    /**
     * ORMLite creates instances through this constructor.
     */
    public FoodOptionE(){}

//    METHODS------------------------------------------------------------------------

    public void update(FoodOptionE newFoodOption){

        // Copies everything but id, keeping the local row's identity; the values reference is
        // replaced, not merged.
        setOptionId(newFoodOption.getOptionId());
        setName(newFoodOption.getName());
        // Also takes over the food reference, so after update the row may point at a different
        // food.
        setFood(newFoodOption.getFood());
        setValues(newFoodOption.getValues());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public Long getId() {
        // Null until the row is created.
        return id;
    }

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FoodE getFood() {
        return food;
    }

    public void setFood(FoodE food) {
        this.food = food;
    }

    /**
     * Null for an option built in code. For one read by ORMLite the collection is lazy and queries
     * the value table each time it is iterated.
     */
    public Collection<FoodOptionValueE> getValues() {
        return values;
    }

    public void setValues(Collection<FoodOptionValueE> values) {
        this.values = values;
    }
}

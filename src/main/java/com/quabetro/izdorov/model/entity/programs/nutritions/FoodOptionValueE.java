/*
 * Maps one value of a food option: a generated key, a separately held valueId, the value itself as
 * a string, and a foreign link to the FoodOptionE it belongs to. update copies the three non-key
 * fields from another instance, so a stored row can take new content and keep its id.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = FoodOptionValueE.TABLE_NAME)
public class FoodOptionValueE {

    public static final String TABLE_NAME = "foodOptionValue";

    public static final String FIELD_ID = "id";
    public static final String FIELD_VALUE_ID = "valueID";
    public static final String FIELD_OPTION = "option";
    public static final String FIELD_VALUE = "value";


//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    /**
     * This is independent of the generated id. id is assigned by the database, while valueId holds
     * whatever the caller sets.
     */
    @DatabaseField(
            columnName = FIELD_VALUE_ID
    )
    private Long valueId;

    /**
     * Stored as a string whatever the option's meaning, so any conversion to a number or another
     * type happens in the caller.
     */
    @DatabaseField(
            columnName = FIELD_VALUE
    )
    private String value;

    /**
     * Only the option's id is stored in this row. foreignAutoRefresh makes ORMLite load the
     * FoodOptionE with an extra query when the value is read.
     */
    @DatabaseField(
            columnName = FIELD_OPTION,
            foreign = true,
            foreignAutoRefresh = true
    )
    private FoodOptionE option;

    public FoodOptionValueE(){}

//    METHODS------------------------------------------------------------------------

    public void update(FoodOptionValueE newFoodOptionValue){

        // A null in the source overwrites the current value, including the option link.
        setValueId(newFoodOptionValue.getValueId());
        setValue(newFoodOptionValue.getValue());
        setOption(newFoodOptionValue.getOption());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Long getValueId() {
        return valueId;
    }

    public void setValueId(Long valueId) {
        this.valueId = valueId;
    }

    public FoodOptionE getOption() {
        return option;
    }

    public void setOption(FoodOptionE option) {
        this.option = option;
    }
}

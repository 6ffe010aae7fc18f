/*
 * Maps a row of nutrition values, with calories, fats, carbohydrates and proteins held as nullable
 * doubles under a generated id. Each row is tagged with an optionsChain string that this class
 * stores as text and never parses. update copies all of these values from another instance onto a
 * stored row that keeps its key.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = FoodEnergyValueE.TABLE_NAME)
public class FoodEnergyValueE {

    public static final String TABLE_NAME = "foodEnergyValue";

    /**
     * These strings are the stored column names, so changing one renames that column in the
     * schema, and existing rows no longer map to the field.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_OPTIONS_CHAING = "optionsChain";
    public static final String FIELD_COLORIES = "colories";
    public static final String FIELD_FATS = "fats";
    public static final String FIELD_CARBOHYDRATE = "carbohydrate";
    public static final String FIELD_PROTEINS = "proteins";


//    FIELDS----------------------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    @DatabaseField(
            columnName = FIELD_OPTIONS_CHAING
    )
    private String optionsChain;

    /**
     * The values are Double wrappers, so a missing value reads back as null rather than 0.0.
     * Arithmetic on the getter results unboxes them and throws NullPointerException on null.
     */
    @DatabaseField(
            columnName = FIELD_COLORIES
    )
    private Double colories;

    @DatabaseField(
            columnName = FIELD_FATS
    )
    private Double fats;

    @DatabaseField(
            columnName = FIELD_CARBOHYDRATE
    )
    private Double carbohydrate;

    @DatabaseField(
            columnName = FIELD_PROTEINS
    )
    private Double proteins;


    /**
     * ORMLite needs this no-argument constructor to build instances from rows.
     */
    public FoodEnergyValueE() {}

//    METHODS------------------------------------------------------------------------

    public void update(FoodEnergyValueE newFoodEnergyValue){

        // All five content fields are copied and id is left alone, so the receiving row keeps its
        // key. A null in the source clears the matching value here.
        setColories(newFoodEnergyValue.getColories());
        setCarbohydrate(newFoodEnergyValue.getCarbohydrate());
        setFats(newFoodEnergyValue.getFats());
        setOptionsChain(newFoodEnergyValue.getOptionsChain());
        setProteins(newFoodEnergyValue.getProteins());
    }

//    GETTERS - SETTERS----------------------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getColories() {
        return colories;
    }

    public void setColories(Double colories) {
        this.colories = colories;
    }

    public Double getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(Double carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public Double getFats() {
        return fats;
    }

    public void setFats(Double fats) {
        this.fats = fats;
    }

    public String getOptionsChain() {
        return optionsChain;
    }

    public void setOptionsChain(String optionsChain) {
        this.optionsChain = optionsChain;
    }

    public Double getProteins() {
        return proteins;
    }

    public void setProteins(Double proteins) {
        this.proteins = proteins;
    }

}

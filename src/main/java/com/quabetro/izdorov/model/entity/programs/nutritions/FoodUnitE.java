/*
 * Maps a food unit row: a generated key, a caller-set unitId, a unitValue string, an energy
 * coefficient, and a lazy collection of the FoodE rows that use the unit. update copies those four
 * values from another instance while the generated id stays, so a stored unit can be refreshed in
 * place.
 */
package com.quabetro.izdorov.model.entity.programs.nutritions;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable(tableName = FoodUnitE.TABLE_NAME)
public class FoodUnitE {

    public static final String TABLE_NAME = "foodUnit";

    public static final String FIELD_ID = "id";
    public static final String FIELD_UNIT_ID = "unitID";
    public static final String FIELD_UNIT_VALUE = "unitValue";
    public static final String FIELD_ENERGY_COEFF = "energyCoeff";


//    FIELDS------------------------------------------------------------------------

    @DatabaseField(
            columnName = FIELD_ID,
            generatedId = true
    )
    private Long id;

    @DatabaseField(
            columnName = FIELD_UNIT_VALUE
    )
    private String unitValue;

    @DatabaseField(
            columnName = FIELD_UNIT_ID
    )
    private Long unitId;

    /**
     * A Double wrapper, so an unset coefficient is null, and multiplying with the getter result
     * throws NullPointerException in that case.
     */
    @DatabaseField(
            columnName = FIELD_ENERGY_COEFF
    )
    private Double energyCoeff;


    /**
     * ORMLite fills this from FoodE rows whose unit column (FoodE.FIELD_UNIT) holds this unit's
     * id, and queries only when the collection is iterated.
     */
    @ForeignCollectionField(eager = false)
    private Collection<FoodE> foods;

    public FoodUnitE(){}


//    METHODS------------------------------------------------------------------------

    public void update(FoodUnitE newUnit){

        setUnitId(newUnit.getUnitId());
        setUnitValue(newUnit.getUnitValue());
        setEnergyCoeff(newUnit.getEnergyCoeff());
        // The foods collection is taken by reference from newUnit, so both objects then share one
        // collection, and a null there clears it here.
        setFoods(newUnit.getFoods());
    }

//    GETTERS - SETTERS------------------------------------------------------------------------

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public void setUnitValue(String unitValue) {
        this.unitValue = unitValue;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public Collection<FoodE> getFoods() {
        return foods;
    }

    public void setFoods(Collection<FoodE> foods) {
        this.foods = foods;
    }

    public Double getEnergyCoeff() {
        return energyCoeff;
    }

    public void setEnergyCoeff(Double energyCoeff) {
        this.energyCoeff = energyCoeff;
    }
}

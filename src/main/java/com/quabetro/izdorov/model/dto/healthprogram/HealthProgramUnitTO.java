/*
 * Describes one unit by id, type, name and active flag, together with an energy coefficient.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

/**
 * A unit of medicaments or foods.
 */
public class HealthProgramUnitTO {

    private Long id;
    private String type;
    private String name;
    private Boolean active;
    /**
     * A boxed Double, so it may be null; check it before using it in arithmetic.
     */
    private Double energyCoeff;

    public Long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Boolean getActive() {
        return active;
    }

    public Double getEnergyCoeff() {
        return energyCoeff;
    }
}

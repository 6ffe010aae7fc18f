/*
 * Carries the carbohydrate, protein, fat and calorie amounts of a food for one chain of options,
 * all read through getters.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

/**
 * Energy values of a food for one chain of chosen options.
 */
public class HealthProgramEnergyValueTO {

    private Double carbohydrate;
    private Double proteins;
    private Double fats;
    private Double calories;
    /**
     * Names the combination of chosen options these amounts belong to; its text format is not
     * checked here.
     */
    private String optionsChain;

    public Double getCarbohydrate() {
        return carbohydrate;
    }

    public Double getProteins() {
        return proteins;
    }

    public Double getFats() {
        return fats;
    }

    public Double getCalories() {
        return calories;
    }

    public String getOptionsChain() {
        return optionsChain;
    }
}

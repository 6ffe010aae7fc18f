/*
 * Groups change information into seven DatesTO buckets: actions, medications, nutritions,
 * measurements, lab analysis, recommendations and other tests. Each bucket is created empty when
 * the object is built, so a getter returns a non-null object unless a setter has replaced it with
 * null.
 */
package com.quabetro.izdorov.model.dto;

public class ChangesTO {

    /**
     * A fresh DatesTO still has null flags and a null date list, so callers must check those inner
     * values.
     */
    private DatesTO actions = new DatesTO();
    private DatesTO medications = new DatesTO();
    private DatesTO nutritions = new DatesTO();
    private DatesTO measurements = new DatesTO();
    private DatesTO labAnalysis = new DatesTO();
    private DatesTO recommendations = new DatesTO();
    private DatesTO otherTests = new DatesTO();

    public DatesTO getActions() {
        return actions;
    }

    /**
     * Setters replace the whole bucket and do not merge with its current content.
     */
    public void setActions(DatesTO actions) {
        this.actions = actions;
    }

    public DatesTO getMedications() {
        return medications;
    }

    public void setMedications(DatesTO medications) {
        this.medications = medications;
    }

    public DatesTO getNutritions() {
        return nutritions;
    }

    public void setNutritions(DatesTO nutritions) {
        this.nutritions = nutritions;
    }

    public DatesTO getMeasurements() {
        return measurements;
    }

    public void setMeasurements(DatesTO measurements) {
        this.measurements = measurements;
    }

    public DatesTO getLabAnalysis() {
        return labAnalysis;
    }

    public void setLabAnalysis(DatesTO labAnalysis) {
        this.labAnalysis = labAnalysis;
    }

    public DatesTO getRecommendations() {
        return recommendations;
    }

    public void setRecommendations(DatesTO recommendations) {
        this.recommendations = recommendations;
    }

    public DatesTO getOtherTests() {
        return otherTests;
    }

    public void setOtherTests(DatesTO otherTests) {
        this.otherTests = otherTests;
    }
}

/*
 * Three lab analysis kinds, BN, QL and QN, whose descriptions repeat the constant names.
 */
package com.quabetro.izdorov.model.enums;

public enum LabAnalysisType {
    BN("BN"),
    QL("QL"),
    QN("QN");

    private String description;

    public String getDescription() {
        return description;
    }

    LabAnalysisType(String description) {
        this.description = description;
    }
}

/*
 * Groups one localized analysis with its type name, an id and the user's results keyed by date, in
 * memory only with no ORMLite mapping. Because results sit in a Map keyed by Date, each date holds
 * one UserLabAnalysisE, and putting a second one for an equal date replaces the first.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;

import java.util.Date;
import java.util.Map;

public class LabAnalysisData {

    private long id;
    private LabAnalysisLocE labAnalysisLoc;
    private Map<Date,UserLabAnalysisE> userLabAnalysisMap;
    private String typeName;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public LabAnalysisLocE getLabAnalysisLoc() {
        return labAnalysisLoc;
    }

    public void setLabAnalysisLoc(LabAnalysisLocE labAnalysisLoc) {
        this.labAnalysisLoc = labAnalysisLoc;
    }

    public Map<Date, UserLabAnalysisE> getUserLabAnalysis() {
        return userLabAnalysisMap;
    }

    /**
     * Keeps the map passed in rather than a copy, so later changes to it show through
     * getUserLabAnalysis.
     */
    public void setUserLabAnalysis(Map<Date, UserLabAnalysisE> userLabAnalysisMap) {
        this.userLabAnalysisMap = userLabAnalysisMap;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

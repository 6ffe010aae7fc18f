/*
 * Holds one lab test line in memory while it is added or edited. A line carries its localized
 * analysis, either a LabAnalysisValueE or a typed string value, and flags for numeric input,
 * enabled state and deletion. Each constructor sets the analysis and at most one other field,
 * leaving the rest at their defaults.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;

public class LabTestDataForAddOrEdit {
    private LabAnalysisLocE analysisLoc;
    private LabAnalysisValueE valueQL;
    private String value;
    /**
     * The defaults are numeric, enabled and not marked for deletion. Only the boolean constructor
     * changes isNumeric, so new LabTestDataForAddOrEdit(loc, false) gives a non-numeric line whose
     * value and valueQL are both null.
     */
    private boolean isNumeric = true;
    private boolean isEnable = true;
    private boolean deleteFlag = false;



    public LabTestDataForAddOrEdit(LabAnalysisLocE _analysisLoc) {
        analysisLoc = _analysisLoc;
    }

    public LabTestDataForAddOrEdit(LabAnalysisLocE _analysisLoc, LabAnalysisValueE _value) {
        analysisLoc = _analysisLoc;
        valueQL = _value;
    }

    public LabTestDataForAddOrEdit(LabAnalysisLocE _analysisLoc, String _value) {
        analysisLoc = _analysisLoc;
        value=_value;
    }

    public LabTestDataForAddOrEdit(LabAnalysisLocE _analysisLoc, boolean _isNumeric) {
        analysisLoc = _analysisLoc;
        isNumeric=_isNumeric;
    }

    public LabAnalysisLocE getAnalysisLoc() {
        return analysisLoc;
    }

    public void setAnalysisLoc(LabAnalysisLocE analysisLoc) {
        this.analysisLoc = analysisLoc;
    }

    public LabAnalysisValueE getValueQL() {
        return valueQL;
    }

    public void setValueQL(LabAnalysisValueE valueQL) {
        this.valueQL = valueQL;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isNumeric() {
        return isNumeric;
    }

    public void setNumeric(boolean numeric) {
        isNumeric = numeric;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}

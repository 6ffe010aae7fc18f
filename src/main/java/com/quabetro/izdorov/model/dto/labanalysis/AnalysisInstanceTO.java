/*
 * One measured value: a parameter definition id paired with a string value, plus a date, a marker
 * flag and a group id. Gson maps the analysisId field to the JSON key "id".
 */
package com.quabetro.izdorov.model.dto.labanalysis;

import com.google.gson.annotations.SerializedName;
import com.quabetro.izdorov.model.ext.DateEx;

public class AnalysisInstanceTO {
    /**
     * Gson uses this annotation instead of the field name, so renaming analysisId leaves the JSON
     * unchanged while editing the string changes it.
     */
    @SerializedName("id")
    private Long analysisId;
    private DateEx date;//DATE of this particular value
    private Long paramDefId;
    private String value;
    private Boolean marker;
    private Long groupId;

    /**
     * The only constructor takes paramDefId and value; the other fields stay null until their
     * setters run.
     */
    public AnalysisInstanceTO(Long paramDefId, String value) {
        this.paramDefId = paramDefId;
        this.value = value;
    }
    public Long getAnalysisId() {
        return analysisId;
    }
    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }
    public void setDate(DateEx date) {
        this.date = date;
    }
    public DateEx getDate() {
        return date;
    }

    public Long getParamDefId() {
        return paramDefId;
    }

    public void setParamDefId(Long paramDefId) {
        this.paramDefId = paramDefId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getMarker() {
        return marker;
    }

    public void setMarker(Boolean marker) {
        this.marker = marker;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}

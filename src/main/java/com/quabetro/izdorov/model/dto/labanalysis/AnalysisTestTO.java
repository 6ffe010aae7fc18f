/*
 * A dated lab test holding a type id and a list of AnalysisInstanceTO values; Gson maps
 * userAnalysisId to the JSON key "id" and date to "dateString".
 */
package com.quabetro.izdorov.model.dto.labanalysis;

import com.google.gson.annotations.SerializedName;
import com.quabetro.izdorov.model.ext.DateEx;

import java.util.List;

public class AnalysisTestTO {
    @SerializedName("id")
    private Long userAnalysisId;
    /**
     * The key is "dateString" but the field is a DateEx object, so its JSON form is decided by how
     * Gson handles DateEx, not by this class.
     */
    @SerializedName("dateString")
    private DateEx date;
    private Long analyseTypeId;
    private List<AnalysisInstanceTO> analysisInstanceList;

    public DateEx getDate() {
        return date;
    }
    public void setDate(DateEx date) {
        this.date = date;
    }
    public List<AnalysisInstanceTO> getAnalysisInstanceList() {
        return analysisInstanceList;
    }

    public void setAnalysisInstanceList(List<AnalysisInstanceTO> analysisInstanceList) {
        this.analysisInstanceList = analysisInstanceList;
    }

    public Long getUserAnalysisId() {
        return userAnalysisId;
    }

    public void setUserAnalysisId(Long userAnalysisId) {
        this.userAnalysisId = userAnalysisId;
    }

    public Long getAnalyseTypeId() {
        return analyseTypeId;
    }

    public void setAnalyseTypeId(Long analyseTypeId) {
        this.analyseTypeId = analyseTypeId;
    }
}

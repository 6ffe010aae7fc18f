/*
 * Carries the full definition of one lab parameter as received: identity, unit, comment and
 * LabAnalysisType, the texts for qualitative results, the allowed values, the per-group ranges,
 * and the default limits with their percent bounds. It has getters only, so it is read as
 * delivered.
 */
package com.quabetro.izdorov.model.dto.labanalysis;

import com.quabetro.izdorov.model.enums.LabAnalysisType;

import java.util.List;

/**
 * Definition of one lab parameter: its kind, unit, value aliases and reference ranges. The limits
 * here are the default range; groups add ranges by gender and age.
 */
public class AnalysisParamDefTO {
    private Long id;
    private String name;
    private String unit;
    private String comment;
    private LabAnalysisType type;
    /**
     * Texts of the positive and negative value of a qualitative parameter.
     */
    private String pV;
    private String nV;
    /**
     * The value aliases of this parameter, each an AnalysisValueTO.
     */
    private List<AnalysisValueTO> values;
    private List<LabAnalysisGroupTO> groups;
    /**
     * The bounds of the default range. They are boxed, so either may be null and must be checked
     * before a value is compared against it.
     */
    private Double lowLimit;
    private Double highLimit;
    /**
     * Percent bounds kept apart from the absolute limits above; the expert pair below is a
     * separate set of the same kind.
     */
    private Double lowPercent;
    private Double highPercent;
    private Double expertLowPercent;
    private Double expertHighPercent;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public String getComment() {
        return comment;
    }

    public LabAnalysisType getType() {
        return type;
    }

    /**
     * The lowercase letter after "get" mirrors the field name pV; getnV follows the same pattern.
     */
    public String getpV() {
        return pV;
    }

    public String getnV() {
        return nV;
    }

    public List<AnalysisValueTO> getValues() {
        return values;
    }

    public List<LabAnalysisGroupTO> getGroups() {
        return groups;
    }

    public Double getLowLimit() {
        return lowLimit;
    }

    public Double getHighLimit() {
        return highLimit;
    }

    public Double getLowPercent() {
        return lowPercent;
    }

    public Double getHighPercent() {
        return highPercent;
    }

    public Double getExpertLowPercent() {
        return expertLowPercent;
    }

    public Double getExpertHighPercent() {
        return expertHighPercent;
    }
}

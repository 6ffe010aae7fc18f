/*
 * Describes one parameter by id, name, unit and ActionParamType, with the options a user may
 * choose among. The owner and sharing flag come from ownerId and showForAll, and all values are
 * read through getters.
 */
package com.quabetro.izdorov.model.dto.healthprogram;

import com.quabetro.izdorov.model.enums.ActionParamType;

import java.util.List;

/**
 * A parameter of an action category, or of a food with its options.
 */
public class HealthProgramParameterTO {

    private Long id;
    private Long ownerId;
    private Boolean showForAll;
    private String name;
    private String unit;
    /**
     * Boxed, so null when absent; the getter keeps the "is" prefix, which gives
     * getIsChartRequired.
     */
    private Boolean isChartRequired;
    private ActionParamType paramType;
    /**
     * The choices this parameter offers, each an id with its text.
     */
    private List<HealthProgramParameterOptionTO> options;

    public Long getId() {
        return id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public Boolean getShowForAll() {
        return showForAll;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public Boolean getIsChartRequired() {
        return isChartRequired;
    }

    public ActionParamType getParamType() {
        return paramType;
    }

    public List<HealthProgramParameterOptionTO> getOptions() {
        return options;
    }
}

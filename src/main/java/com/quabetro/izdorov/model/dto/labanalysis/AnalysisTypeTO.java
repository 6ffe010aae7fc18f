/*
 * Groups the parameter definitions of one lab analysis type under its id and name, read through
 * getters.
 */
package com.quabetro.izdorov.model.dto.labanalysis;

import java.util.List;

/**
 * A lab analysis type with the definitions of its parameters, one element of "List".
 */
public class AnalysisTypeTO {
    private Long id;
    private String name;
    /**
     * Null or empty when the type has no parameters.
     */
    private List<AnalysisParamDefTO> analysisParams;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list as stored, so callers must handle both null and empty.
     */
    public List<AnalysisParamDefTO> getAnalysisParams() {
        return analysisParams;
    }
}

/*
 * Wraps a list of ParameterAggregateTO entries. The list is null until set, and the setter stores
 * the reference it is given.
 */
package com.quabetro.izdorov.model.dto;

import java.util.List;

public class ParameterAggregatesTO {

    private List<ParameterAggregateTO> parameterAggregates;

    public List<ParameterAggregateTO> getParameterAggregates() {
        return parameterAggregates;
    }

    public void setParameterAggregates(List<ParameterAggregateTO> parameterAggregates) {
        this.parameterAggregates = parameterAggregates;
    }
}

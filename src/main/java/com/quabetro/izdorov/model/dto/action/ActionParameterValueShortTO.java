/*
 * Pairs one parameter id with two independent numeric readings, one from the client and one from
 * the expert, and either reading may be null when unset.
 */
package com.quabetro.izdorov.model.dto.action;

public class ActionParameterValueShortTO {
    private Long parameterId;
    private Double clientValue;
    private Double expertValue;

    public Long getParameterId() {
        return parameterId;
    }
    public void setParameterId(Long parameterId) {
        this.parameterId = parameterId;
    }

    public Double getClientValue() {
        return clientValue;
    }
    /**
     * The parameter name value does not say which reading it fills; this setter writes
     * clientValue.
     */
    public void setClientValue(Double value) {
        this.clientValue = value;
    }

    public Double getExpertValue() {
        return expertValue;
    }
    public void setExpertValue(Double value) {
        this.expertValue = value;
    }
}

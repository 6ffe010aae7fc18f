/*
 * Holds one parameter id with the client's value and the expert's value, all boxed so each may be
 * null.
 */
package com.quabetro.izdorov.model.dto.action;

/**
 * Value of one action parameter as entered by the client; the expert value is only read.
 */
public class ActionParameterValueTO {

    private Long parameterId;
    private Double value;
    private Double expertValue;

    public Long getParameterId() {
        return parameterId;
    }

    public void setParameterId(Long parameterId) {
        this.parameterId = parameterId;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    /**
     * Has no setter, so this class never writes the expert value.
     */
    public Double getExpertValue() {
        return expertValue;
    }
}

/*
 * Pairs a parameter definition id with its device ids; the class has getters but never assigns
 * either field itself.
 */
package com.quabetro.izdorov.model.dto;

import java.util.List;

/**
 * Devices linked to one self-measurement parameter of the user's measurement program.
 */
public class ParamDeviceTO {

    private Long paramDefTOId;

    /**
     * Null until set; may be missing in the payload.
     */
    private List<Long> deviceIdList;

    public Long getParamDefTOId() {
        return paramDefTOId;
    }

    /**
     * Returns the held list itself, so changes the caller makes show in this object.
     */
    public List<Long> getDeviceIdList() {
        return deviceIdList;
    }
}

/*
 * Offers two lookups taking a Long id and returning java.util.Arrays, plus a bulk call taking an
 * Arrays value and a UserE.
 */
package com.quabetro.izdorov.model.entity.other;

import java.util.Arrays;

public class DeviceHPE {
    public Arrays getDevicesForMeasParamID(Long id){
        return null;
    }

    public Arrays getDevicesForActionParamID(Long id){
        return null;
    }
    
    public void createDevicesFromArray(Arrays devicesDate, UserE user){
    }
}

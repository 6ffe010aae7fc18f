/*
 * Pairs a checked flag with a self-measurement user parameter or a weather parameter. Each
 * constructor fills one of the two and sets the other to null, so callers tell the kind apart by
 * which getter returns non-null.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;

public class SMParameters {

    private Boolean isChecked = false;

    private SMUserParameterE smParameter;

    private WeatherParameterE weatherParameter;

    /**
     * The two constructors differ only in the type of the second parameter, so a bare null second
     * argument is ambiguous and does not compile; pass a typed reference.
     */
    public SMParameters(boolean isExecute, SMUserParameterE parameter){
        isChecked = isExecute;
        smParameter = parameter;
        weatherParameter = null;
    }

    public SMParameters(boolean isChecked, WeatherParameterE parameter){
        this.isChecked = isChecked;
        this.weatherParameter = parameter;
        smParameter = null;
    }

    public Boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(Boolean checked) {
        isChecked = checked;
    }

    public SMUserParameterE getSmParameter() {
        return smParameter;
    }

    public void setSmParameter(SMUserParameterE smParameter) {
        this.smParameter = smParameter;
    }

    public WeatherParameterE getWeatherParameter() {
        return weatherParameter;
    }

    public void setWeatherParameter(WeatherParameterE weatherParameter) {
        this.weatherParameter = weatherParameter;
    }
}

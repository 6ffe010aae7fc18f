package com.quabetro.izdorov.model.converters.weather;

import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParameterTO;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParametersTO;
import com.quabetro.izdorov.model.entity.weather.WeatherParameterE;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class-converter from WeatherParametersTO object to WeatherParameterE object
 */
public class WeatherParameterConverter {

    /**
     * This method convert TO object to entity
     * @param weatherTO - WeatherParametersTO object for conversion
     * @return list of weather parameters (also, it can be an empty list)
     */
    public static List<WeatherParameterE> getWeatherParameterList(WeatherParametersTO weatherTO){
        // Builds a new list on every call; its order follows the TO's parameter list, and an empty
        // source list gives an empty result.
        List<WeatherParameterE> result = new ArrayList<>();
        for(WeatherParameterTO item : weatherTO.getParameterList()){
            WeatherParameterE parameter = getWeatherParameter(item);
            result.add(parameter);

        }
        return result;
    }

    /**
     * Maps one TO onto a fresh entity: the TO's description becomes the entity name and the TO id
     * becomes id_.
     */
    private static WeatherParameterE getWeatherParameter(WeatherParameterTO parameterTO){
        WeatherParameterE parameter = new WeatherParameterE();
        parameter.setColor(parameterTO.getColor());
        parameter.setName(parameterTO.getDescription());
        parameter.setId_(parameterTO.getId());
        // Every converted parameter starts with the minimum correlation date rather than the
        // current time.
        parameter.setLastUpdatedDate(DateUtil.getMinDateForWeatherCorrelation());
        return parameter;
    }

}

/*
 * Flattens a weather values transfer object into one list of WeatherValueE entities, with one
 * entity for each date and value pair across all parameters. getWeatherValueList first loads the
 * current user into the static field user, and getWeatherValue then reads that field for every
 * pair, so the private method depends on running after that lookup. Each pair also looks up its
 * parameter by the parameter's id. Any SQLException from either lookup goes to the caller.
 */
package com.quabetro.izdorov.model.converters.weather;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.model.dto.paramvalue.ParamValuePairTO;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParameterValueTO;
import com.quabetro.izdorov.model.dto.weatherparameter.WeatherParameterValuesTO;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.weather.WeatherValueE;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.weather.WeatherParameterEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class-converter from WeatherParameterValuesTO object to WeatherValueE entity
 */
public class WeatherValueConverter {

    /**
     * Shared by both methods, it holds the user from the latest getWeatherValueList call and is
     * overwritten on every call.
     */
    private static UserE user;

    /**
     * This method convert TO object to list of entities for saving into database
     * @param weatherTO - WeatherParameterValuesTO object for conversion
     * @return list of values
     * @throws SQLException
     */
    public static List<WeatherValueE> getWeatherValueList(WeatherParameterValuesTO weatherTO) throws SQLException {
        List<WeatherValueE> result = new ArrayList<>();
        // The user is looked up once per conversion, before the loop, and the same instance is
        // stamped on every produced entity.
        user = UserEDao.getUserByUserInternalId(HPModel.getInstance().getUserId());

        for(WeatherParameterValueTO item : weatherTO.getWeatherParameterList()){
            // Parameters add their pairs in input order, so three parameters with 2, 0 and 4 pairs
            // give 6 entities.
            result.addAll(getWeatherValue(item));

        }
        return result;
    }

    private static List<WeatherValueE> getWeatherValue(WeatherParameterValueTO valueTO) throws SQLException {
        List<WeatherValueE> result = new ArrayList<>();

        List<ParamValuePairTO> pair = null;
        // If a parameter has a null value list, pair stays null and the empty result is returned,
        // so that parameter adds no entities.
        if (valueTO.getWeatherValueList() != null) {
            pair = valueTO.getWeatherValueList();
        }
        if(pair != null) {
            for (ParamValuePairTO item: pair) {
                WeatherValueE value = new WeatherValueE();
                value.setDate(DateUtil.initDate(item.getD()));
                value.setValue(item.getV());
                value.setUser(user);
                // The lookup uses the parameter's id rather than the pair, so it runs again with
                // the same id for each pair of one parameter.
                value.setParameter(WeatherParameterEDao.getParamByUID(valueTO.getId()));
                result.add(value);
            }
        } else{
            return result;
        }
        return result;
    }
}

/*
 * Wraps the list of weather parameter value entries, each holding an id and its value pairs. The
 * list is null until set.
 */
package com.quabetro.izdorov.model.dto.weatherparameter;

import java.util.List;

public class WeatherParameterValuesTO {

	private List<WeatherParameterValueTO> weatherParameterList;

	public List<WeatherParameterValueTO> getWeatherParameterList() {
		return weatherParameterList;
	}

	public void setWeatherParameterList(List<WeatherParameterValueTO> weatherParameterList) {
		this.weatherParameterList = weatherParameterList;
	}

	
}

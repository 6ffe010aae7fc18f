/*
 * Wraps a list of weather parameters. The field is package-private and null until set.
 */
package com.quabetro.izdorov.model.dto.weatherparameter;

import java.util.List;

public class WeatherParametersTO {
	
	List<WeatherParameterTO> parameterList;

	public List<WeatherParameterTO> getParameterList() {
		return parameterList;
	}

	public void setParameterList(List<WeatherParameterTO> parameterList) {
		this.parameterList = parameterList;
	}
	
	

}

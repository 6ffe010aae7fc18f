/*
 * Pairs a weather parameter id with its list of parameter-value pairs.
 */
package com.quabetro.izdorov.model.dto.weatherparameter;

import com.quabetro.izdorov.model.dto.paramvalue.ParamValuePairTO;

import java.util.List;

public class WeatherParameterValueTO {

	private Long id;
	/**
	 * Unlike id, this field is package-private, so classes in the same package can reach it
	 * without the accessors.
	 */
	List<ParamValuePairTO> weatherValueList;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public List<ParamValuePairTO> getWeatherValueList() {
		return weatherValueList;
	}
	public void setWeatherValueList(List<ParamValuePairTO> weatherValueList) {
		this.weatherValueList = weatherValueList;
	}
	
	
}

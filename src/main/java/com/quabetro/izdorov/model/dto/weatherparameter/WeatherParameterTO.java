/*
 * Holds a weather parameter's id, description and color, read only through getters.
 */
package com.quabetro.izdorov.model.dto.weatherparameter;

/**
 * A weather parameter; its description is shown as the name, drawn in its color.
 */
public class WeatherParameterTO {

	private Long id;
	private String description;
	/**
	 * The color as text; its format is not checked here.
	 */
	private String color;

	public Long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getColor() {
		return color;
	}
}

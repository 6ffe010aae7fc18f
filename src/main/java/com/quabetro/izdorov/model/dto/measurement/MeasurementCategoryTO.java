/*
 * Carries only the name of a new self-measurement category; it has a setter and no getter.
 */
package com.quabetro.izdorov.model.dto.measurement;

/**
 * A self-measurement category created by the user, sent as "WSMeasurementCategoryTO"; the server
 * answers with the new id.
 */
public class MeasurementCategoryTO {

	private String name;

	public void setName(String name) {
		this.name = name;
	}
}

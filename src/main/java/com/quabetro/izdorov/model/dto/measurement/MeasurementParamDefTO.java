/*
 * Defines a self-measurement parameter by id, category, name, unit, comment and calculable flag.
 * The getters serve reading; the setters build a new definition before it is sent.
 */
package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.dto.PrivacyConfigurationTO;

/**
 * Definition of a self-measurement parameter. A user-created one is sent as
 * "WSMeasurementParamDefTO" with its category, name, unit and calculable flag.
 */
public class MeasurementParamDefTO {

	private Long id;
	/**
	 * Has a setter but no getter, so it is written for sending and never read back here.
	 */
	private Long categoryId;
	private String name;
	private String unit;
	/**
	 * Has no setter, so a definition built here carries no comment.
	 */
	private String comment;
	/**
	 * Boxed, so null when absent; test it before unboxing.
	 */
	private Boolean calculable;
	/**
	 * May be missing; when present it gives the owner of the parameter.
	 */
	private PrivacyConfigurationTO privacyConfiguration;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getComment() {
		return comment;
	}

	public Boolean getCalculable() {
		return calculable;
	}

	public void setCalculable(Boolean calculable) {
		this.calculable = calculable;
	}

	public PrivacyConfigurationTO getPrivacyConfiguration() {
		return privacyConfiguration;
	}
}

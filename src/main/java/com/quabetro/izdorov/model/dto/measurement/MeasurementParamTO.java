/*
 * Holds either a category with its definitions or a user's parameter with its order and target
 * range. Any field may therefore be null, depending on which use filled the object. Getters cover
 * both uses; setters exist only for id, order and the linked definition.
 */
package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.dto.PrivacyConfigurationTO;

import java.util.List;

/**
 * Used two ways: in the metadata it is a category with its parameter definitions (id, name,
 * privacyConfiguration, paramDefList); in the measurement program it is a parameter of the user
 * (id, order, target range value1..value2, paramDefTO).
 */
public class MeasurementParamTO {

	private Long id;
	private String name;
	private PrivacyConfigurationTO privacyConfiguration;
	private List<MeasurementParamDefTO> paramDefList;
	/**
	 * Position of the parameter, a boxed Long that may be null.
	 */
	private Long order;
	/**
	 * A boxed flag with no setter, so it is only read as received.
	 */
	private Boolean target;
	private Double value1;
	private Double value2;
	/**
	 * The definition of this user parameter, distinct from the paramDefList used in the metadata
	 * form.
	 */
	private MeasurementParamDefTO paramDefTO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public PrivacyConfigurationTO getPrivacyConfiguration() {
		return privacyConfiguration;
	}

	public List<MeasurementParamDefTO> getParamDefList() {
		return paramDefList;
	}

	public Long getOrder() {
		return order;
	}

	public void setOrder(Long order) {
		this.order = order;
	}

	public Boolean getTarget() {
		return target;
	}

	public Double getValue1() {
		return value1;
	}

	public Double getValue2() {
		return value2;
	}

	public MeasurementParamDefTO getParamDefTO() {
		return paramDefTO;
	}

	public void setParamDefTO(MeasurementParamDefTO paramDefTO) {
		this.paramDefTO = paramDefTO;
	}
}

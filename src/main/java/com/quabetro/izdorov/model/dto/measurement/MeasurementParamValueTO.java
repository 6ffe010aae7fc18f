/*
 * Holds one recorded value of a measurement parameter: its own id, the id of the parameter it
 * belongs to, the numeric value, its date and three separate comment strings.
 */
package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.ext.DateEx;

public class MeasurementParamValueTO {

	private Long id;
	private Long paramId;
	private String comment;
	/**
	 * Boxed Double, so a missing value is null rather than 0.0.
	 */
	private Double value;
	private DateEx date;
	private String clientComment;
	private String expertComment;
	
	
	/**
	 * Leaves every field null.
	 */
	public MeasurementParamValueTO() {}
	
	/**
	 * Sets five fields; clientComment and expertComment are not parameters and stay null until
	 * their setters are called.
	 */
	public MeasurementParamValueTO(Long id, Long paramId, String comment, Double value, DateEx date) {
		this.id = id;
		this.paramId = paramId;
		// Goes through setComment instead of assigning directly; setComment only assigns the
		// field, so the result is the same.
		this.setComment(comment);
		this.value = value;
		this.date = date;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParamId() {
		return paramId;
	}

	public void setParamId(Long paramId) {
		this.paramId = paramId;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public DateEx getDate() {
		return date;
	}

	public void setDate(DateEx date) {
		this.date = date;
	}

	public String getClientComment() {
		return clientComment;
	}

	public void setClientComment(String clientComment) {
		this.clientComment = clientComment;
	}

	public String getExpertComment() {
		return expertComment;
	}

	public void setExpertComment(String expertComment) {
		this.expertComment = expertComment;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}

package com.quabetro.izdorov.model.dto.labanalysis;

/**
 * Small holder pairing an alias string with a nullable Boolean marker flag, read and written
 * through plain accessors.
 */
public class AnalysisValueTO {
	private String alias; 
	private Boolean marker;
	
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public Boolean getMarker() {
		return marker;
	}
	public void setMarker(Boolean marker) {
		this.marker = marker;
	}
}

/*
 * Pairs one date with one boxed value; either may be null, and there are no setters.
 */
package com.quabetro.izdorov.model.dto.paramvalue;

import com.quabetro.izdorov.model.ext.DateEx;

/**
 * One value of a parameter: d is the date, v the value.
 */
public class ParamValuePairTO {

	private DateEx d;
	private Double v;

	public DateEx getD() {
		return d;
	}

	public Double getV() {
		return v;
	}
}

/*
 * Holds an id with a from date and a to date. Nothing here checks that fromDate comes before
 * toDate, or that either date is set.
 */
package com.quabetro.izdorov.model.dto.paramvalue;

import com.quabetro.izdorov.model.ext.DateEx;

public class ParamValueTO {

	private Long id;
	private DateEx fromDate;
	private DateEx toDate;
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public DateEx getToDate() {
		return toDate;
	}
	
	public void setToDate(DateEx toDate) {
		this.toDate = toDate;
	}
	
	public DateEx getFromDate() {
		return fromDate;
	}
	
	public void setFromDate(DateEx fromDate) {
		this.fromDate = fromDate;
	}
}

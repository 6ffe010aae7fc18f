/*
 * Bundles the category comments with the list of measurement parameter values, so both travel
 * together as one object.
 */
package com.quabetro.izdorov.model.dto.measurement;

import com.quabetro.izdorov.model.dto.CategoryCommentTO;

import java.util.List;

public class MeasurementParamValuesTO {

	private List<CategoryCommentTO> categoryCommentList;
	private List<MeasurementParamValueTO> measurementParamList;
	
	/**
	 * Leaves both lists null.
	 */
	public MeasurementParamValuesTO(){}
	
	/**
	 * Stores both lists as given, without copying them, so changes to the caller's lists are seen
	 * here. The parameter names differ from the names of the fields they fill.
	 */
	public MeasurementParamValuesTO(List<CategoryCommentTO> categoryComments, 
									List<MeasurementParamValueTO> measurementParamValues){
		categoryCommentList = categoryComments;
		measurementParamList = measurementParamValues;
	}

	public List<CategoryCommentTO> getCategoryCommentList() {
		return categoryCommentList;
	}

	public void setCategoryCommentList(List<CategoryCommentTO> categoryCommentList) {
		this.categoryCommentList = categoryCommentList;
	}

	public List<MeasurementParamValueTO> getMeasurementParamList() {
		return measurementParamList;
	}

	public void setMeasurementParamList(List<MeasurementParamValueTO> measurementParamList) {
		this.measurementParamList = measurementParamList;
	}

}

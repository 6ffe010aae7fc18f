/*
 * A chart view that takes several series of GraphData and sets the value range and date range
 * across all of them. It then builds the chart pieces through Chart's init methods and requests a
 * redraw. In the lab-analysis module the value range starts from the selected analysis group's
 * limits, widened to include the user's value. Value areas are then also built when both limits
 * exist.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.other.othertest.GraphData;

import java.util.Date;
import java.util.List;

public class GraphView extends Chart {

	public GraphView(Context context) {
		super(context);
	}

	public GraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null input, an empty outer list or an empty first series resets the defaults through
	 * initVariables and returns without building lines. Only the first and last point of each
	 * series are used for dates, so each series is expected to be in date order.
	 */
	public void setData(List<List<GraphData>> fullData, String unit) {
		if (fullData == null || fullData.size() == 0 || fullData.get(0).size() == 0) {
			initVariables();// set default parameters
			return;
		}
		initPaddings();

		this.fullData = fullData;

		if (runtime.getGraphModuleType().name() != GraphModuleType.LAB_ANALYSIS.name()) {
			// Min and max both start at the first point's value, and the loop below widens them.
			// Example: values 5, 20 and 12 give a range of 5 to 20.
			valueMin = fullData.get(0).get(0).getValue();
			valueMax = fullData.get(0).get(0).getValue();
		} else {
			UserLabAnalysisE userObject = runtime.getSelectUserLabAnalysis();
			LabAnalysisGroupE definedObject = userObject != null ? userObject.getGroup() : null;
			// If either limit is missing, the range falls back to the first point's value.
			if (userObject == null || definedObject == null || definedObject.getLowLimit() == null || definedObject.getHighLimit() == null) {
				valueMin = fullData.get(0).get(0).getValue();
				valueMax = fullData.get(0).get(0).getValue();
			} else {
				valueMin = definedObject.getLowLimit().floatValue();
				valueMax = definedObject.getHighLimit().floatValue();
				// The user's value widens the limits: limits 3 to 6 with a user value of 7 give a
				// range of 3 to 7.
				if (userObject.getNumValue() < valueMin) {
					valueMin = userObject.getNumValue().floatValue();
				}
				if (userObject.getNumValue() > valueMax) {
					valueMax = userObject.getNumValue().floatValue();
				}
			}
		}

		// find start and end, max and min date
		Date minDate = fullData.get(0).get(0).getDate();
		Date maxDate = fullData.get(0).get(0).getDate();

		for (int j = 0; j < fullData.size(); j++) {
			// The data field is reassigned for each series and is left holding the last one after
			// the loop.
			data = fullData.get(j);
			for (int i = 0; i < data.size(); i++) {
				GraphData graphData = data.get(i);
				if (graphData.getValue() > valueMax) {
					valueMax = graphData.getValue();
				}
				if (graphData.getValue() < valueMin) {
					valueMin = graphData.getValue();
				}
			}
			if (data != null && data.size() > 0) {
				// Earliest and latest dates are taken across all series, from each series' first
				// and last point.
				if (data.get(0).getDate().getTime() < minDate.getTime()) {
					minDate = data.get(0).getDate();
				}
				if (data.get(data.size() - 1).getDate().getTime() > maxDate.getTime()) {
					maxDate = data.get(data.size() - 1).getDate();
				}
			}
		}

		// The range and layout steps below run only after valueMin, valueMax and both dates are
		// final.
		initStartAndEndDate(minDate, maxDate);

		initAxisLines(true, false);
		initPeriodLines();

		if (runtime.getGraphModuleType().name() == GraphModuleType.LAB_ANALYSIS.name()) {
			UserLabAnalysisE userObject = runtime.getSelectUserLabAnalysis();
			LabAnalysisGroupE definedObject = userObject != null ? userObject.getGroup() : null;
			// Value areas need both limits; without them only the lines and axes are built.
			if (definedObject != null && definedObject.getLowLimit() != null && definedObject.getHighLimit() != null) {
				initValueAreas();
			}
		}

		initGraphLines();
		initUnit(unit);
		initMarkerLine();
		initHeaderArea();
		// invalidate asks Android to redraw the view with the new elements.
		invalidate();
	}
}

/*
 * Builds fixed sample series of GraphData points for charts and sorts a series by date. Both
 * sample builders read the current graph period from HPRuntimeModel and place most points at day
 * offsets from HPModel's current date through DateUtil, so those points move with that date.
 * Periods not handled by a builder give an empty list. sortByDate orders any such list in place,
 * oldest first.
 */
package com.quabetro.izdorov.component.ext.chart;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.model.enums.GraphPeriod;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataUtils {

	/**
	 * Returns nine points in insertion order, oldest first, from 625 days before the current date
	 * up to the current date itself. Any period other than MONTH1, MONTH3 or FULL gets an empty
	 * list.
	 */
	public static List<GraphData> getDefinedData2() {
		List<GraphData> data = new ArrayList<GraphData>();
		if (HPRuntimeModel.getInstance().getGraphPeriod() == GraphPeriod.MONTH1 || HPRuntimeModel.getInstance().getGraphPeriod() == GraphPeriod.MONTH3 || HPRuntimeModel.getInstance().getGraphPeriod() == GraphPeriod.FULL) {
			GraphData graphData = new GraphData();
			// Negative offsets move into the past: with a current date D, this point falls on D
			// minus 625 days.
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -625));
			graphData.setValue(20);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -615));
			graphData.setValue(24);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -600));
			graphData.setValue(44);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -415));
			graphData.setValue(44);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -110));
			graphData.setValue(55);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -4));
			graphData.setValue(18);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -3));
			graphData.setValue(5);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -1));
			graphData.setValue(10);
			data.add(graphData);

			graphData = new GraphData();
			// The newest point comes from DateUtil.initDate on the current date rather than from
			// an addDays offset.
			graphData.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
			graphData.setValue(21);
			data.add(graphData);
		}
		return data;
	}

	/**
	 * For MONTH1, MONTH3 and FULL it returns six points from 16 days back up to the current date.
	 * For MONTH6 it returns six points on fixed calendar dates followed by three points relative
	 * to the current date. Every other period gives an empty list.
	 */
	public static List<GraphData> getDefinedData() {
		List<GraphData> data = new ArrayList<GraphData>();
		if (HPRuntimeModel.getInstance().getGraphPeriod() == GraphPeriod.MONTH1 || HPRuntimeModel.getInstance().getGraphPeriod() == GraphPeriod.MONTH3 || HPRuntimeModel.getInstance().getGraphPeriod() == GraphPeriod.FULL) {
			GraphData graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -16));
			graphData.setValue(10);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -10));
			graphData.setValue(12);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -4));
			graphData.setValue(14);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -2));
			graphData.setValue(10);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -1));
			graphData.setValue(22);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
			graphData.setValue(44);
			data.add(graphData);
		}

		// This is a separate if, not else-if, but a period holds one value, so at most one branch
		// adds points.
		if (HPRuntimeModel.getInstance().getGraphPeriod() == GraphPeriod.MONTH6) {
			GraphData graphData = new GraphData();
			// The fixed dates come from the year, month and day overload of DateUtil.initDate.
			// They are added before the relative points, so the list is kept in insertion order
			// and its date order is not checked; sortByDate can put it in order.
			graphData.setDate(DateUtil.initDate(2012, 2, 1));
			graphData.setValue(21);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.initDate(2012, 3, 1));
			graphData.setValue(31);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.initDate(2012, 4, 1));
			graphData.setValue(41);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.initDate(2012, 5, 1));
			graphData.setValue(51);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.initDate(2012, 6, 1));
			graphData.setValue(61);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.initDate(2012, 7, 1));
			graphData.setValue(71);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -15));
			graphData.setValue(88);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.addDays(HPModel.getInstance().getCurrentDate(), -10));
			graphData.setValue(22);
			data.add(graphData);

			graphData = new GraphData();
			graphData.setDate(DateUtil.initDate(HPModel.getInstance().getCurrentDate()));
			graphData.setValue(44);
			data.add(graphData);
		}
		return data;
	}

	/**
	 * Sorts the given list in place, ascending by date. Equal dates compare as 0, and
	 * Collections.sort is stable, so their original order is kept. An element with a null date
	 * throws a NullPointerException.
	 */
	public static void sortByDate(List<GraphData> list) {
		Collections.sort(list, new Comparator<GraphData>() {

			public int compare(GraphData lhs, GraphData rhs) {
				// Example: lhs on day 3 and rhs on day 5 gives -1. Swapping them fails both before
				// and equals, so it gives 1.
				return lhs.getDate().before(rhs.getDate()) ? -1 : lhs.getDate().equals(rhs.getDate()) ? 0 : 1;
			}
		});
	}
}

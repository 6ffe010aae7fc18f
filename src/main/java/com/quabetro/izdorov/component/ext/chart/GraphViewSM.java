/*
 * Draws self-measurement series as line charts. setData takes one or more SMGraphData series and
 * fixes the shared value range from the runtime model, widening it in PROFILE mode to cover the
 * red range. It then rebuilds the axes, segments, unit, marker and header before redrawing.
 * initGraphLines turns each series into GraphLine segments, rescaling any series that carries its
 * own min and max into the shared range. On touch, showMarker snaps a vertical marker to the
 * nearest point and stores it in the runtime model; both it and initGraphLines reassign the
 * inherited data field series by series, so afterwards it holds the last series walked.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.DrawPoint;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.other.SMGraphData;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GraphViewSM extends Chart {

	public GraphViewSM(Context context) {
		super(context);
	}

	public GraphViewSM(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GraphViewSM(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * All series last accepted by setData; initGraphLines and showMarker both walk this list, so
	 * it has to be set before either runs.
	 */
	private List<SMGraphData> fullData;
	
	public void setData(List<SMGraphData> fullData, Date startDate, Date endDate, String unit) {
		// An empty list, or a first series without points, resets the chart through initVariables
		// and returns early, leaving fullData as it was.
		if(fullData == null || fullData.size()==0 || fullData.get(0)==null || fullData.get(0).getGraphDataList()==null|| fullData.get(0).getGraphDataList().size() == 0) {
			initVariables();
			return;
		}
		
		initPaddings();
		
		SMUserParameterE.SMMinMaxValue currentSMMinMaxValue = runtime.getGraphSMMinMaxValue();
		
		this.fullData = fullData;
		
		// Start from the range stored in the runtime model; the red-range checks below can only
		// widen it.
		valueMin = currentSMMinMaxValue.getMinValue().floatValue();
		valueMax = currentSMMinMaxValue.getMaxValue().floatValue();
		
		if(HPRuntimeModel.getInstance().getGraphModuleType() == GraphModuleType.PROFILE){
			if(HPRuntimeModel.getInstance().getGraphRedRange() != null){
				SMUserParameterE.SMMinMaxValue newSMMinMaxValue = HPRuntimeModel.getInstance().getGraphRedRange();
				
				// A red minimum below valueMin lowers valueMin, and one above valueMax raises
				// valueMax, so the red line always falls inside the chart. For example, range
				// 60..90 with red minimum 50 becomes 50..90.
				if(newSMMinMaxValue.getMinValue() != null){
					if(valueMin > newSMMinMaxValue.getMinValue())
						valueMin = newSMMinMaxValue.getMinValue().floatValue();
					else if (valueMax < newSMMinMaxValue.getMinValue().floatValue())
						valueMax = newSMMinMaxValue.getMinValue().floatValue();
				}
				
				if(newSMMinMaxValue.getMaxValue() != null){
					if(valueMax < newSMMinMaxValue.getMaxValue())
						valueMax = newSMMinMaxValue.getMaxValue().floatValue();
					else if (valueMin > newSMMinMaxValue.getMaxValue())
						valueMin = newSMMinMaxValue.getMaxValue().floatValue();
				}
			}
		}
		
		initStartAndEndDate(startDate, endDate);
		// Axis lines are shown only when the first series carries its own max or min value.
		boolean hideAxisLines = true;
		if(fullData != null && fullData.size()>0){
			if(fullData.get(0).getMaxValue()!=null || fullData.get(0).getMinValue()!=null){
				hideAxisLines = false;
			}
		}
		initAxisLines(hideAxisLines, false);
		initPeriodLines();
		initGraphLines();
		initUnit(unit);
		initMarkerLine();
		initHeaderArea();
		// initGraphLines replaces graphLines with a new list, so the red range lines are added
		// only after it has run, which keeps them in the same list as the series.
		if(HPRuntimeModel.getInstance().getGraphModuleType() == GraphModuleType.PROFILE){
			if(HPRuntimeModel.getInstance().getGraphRedRange() != null){
				this.initRangeLines();
			}
		}
		invalidate();
	}
	
	@Override
	protected void initGraphLines() {
        this.graphLines = new ArrayList<>();
        boolean drawPoints;
        // Points are on by default for LAB_ANALYSIS charts (preference default true) and off by
        // default for every other module type (preference default false).
        if((HPController.getPreferenceBoolean(0, Constants.KEY_CHART_POINTS_ANALISIS,true) && 
        		HPRuntimeModel.getInstance().getGraphModuleType().name()
        			.equals(GraphModuleType.LAB_ANALYSIS.name()))
                || (HPController.getPreferenceBoolean(0, Constants.KEY_CHART_POINTS_OTHER,false) && 
                		!HPRuntimeModel.getInstance().getGraphModuleType().name().equals(GraphModuleType.LAB_ANALYSIS.name())))
        	drawPoints = true;
        else
        	drawPoints = false;
        
		// Points are turned off when too dense: if any run of maxDensity+1 consecutive points
		// spans at most one inch on screen (dpi pixels), no series gets points. For example, with
		// maxDensity 3, dpi 160 and X positions 0, 50, 100, 150, the span 150 is at most 160, so
		// points are dropped. The check runs on the list currently in data, before the loop below
		// reassigns it.
		if(drawPoints && data != null && data.size() > 0) {
			int maxDensity = HPController.getPreferenceInt(0, Constants.KEY_CHART_POINTS_MAX_DENSITY_DPI);
			int size = data.size();
			int[] points = new int[size];
			int i = 0;
			for(GraphData graphData : data) {
				int days = DateUtil.getDaysBetweenDates(graphData.getDate(), startDate);
				points[i] = getXFromValue(days);
				i++;
			}
			
			// The cast requires the view's context to be an Activity.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			float dpi;
			// A value of 1 is Configuration.ORIENTATION_PORTRAIT.
			if(getResources().getConfiguration().orientation == 1){
				// portrait
				dpi = dm.xdpi;
			} else {
				// landscape
				dpi = dm.ydpi;
			}
			
			for (i = 0; i < size-maxDensity; i++) {
				if(points[i + maxDensity] - points[i] <= dpi){
					drawPoints = false;
					break;
				}
			}
		}
        
        // A series of n points becomes n-1 segments between neighbouring points, and only its
        // first segment is built with DrawPoint.BOTH.
        for (SMGraphData graphLabData : fullData) {
			this.data = graphLabData.getGraphDataList();
			
			if (data.size() > 1 ){
				// offset of this series' minimum from the common minimum
				double weatherValueDifference = 0;
				
				// This offset is the series minimum minus valueMin, which getWeatherGraphPoint
				// uses to line the series' own minimum up with valueMin.
				if(graphLabData.getMinValue() != null)
					weatherValueDifference = graphLabData.getMinValue() - valueMin;
				
				for (int i = 0; i < data.size() - 1; i++) {
					GraphLine graphLine;
					if(i == 0) {
						graphLine = new GraphLine(DrawPoint.BOTH, drawPoints);
					} else {
						graphLine = new GraphLine(drawPoints);
					}
					
					graphLine.setColor(graphLabData.getColor());
					
					// A series with both bounds is rescaled from its own range into the chart's,
					// and its segments carry no GraphData. A series without both bounds is plotted
					// on the shared scale and keeps its data on each segment.
					if(graphLabData.getMaxValue()!=null && graphLabData.getMinValue()!=null ){
						graphLine.setPoint1(getWeatherGraphPoint(data.get(i), (graphLabData.getMaxValue()-graphLabData.getMinValue()), weatherValueDifference));
						graphLine.setPoint2(getWeatherGraphPoint(data.get(i + 1), (graphLabData.getMaxValue()-graphLabData.getMinValue()), weatherValueDifference));
					}
					else{
						graphLine.setPoint1(getGraphPoint(data.get(i)));
						graphLine.setPoint2(getGraphPoint(data.get(i + 1)));
						
						graphLine.setData1(data.get(i));
						graphLine.setData2(data.get(i + 1));
					}
					
					graphLines.add(graphLine);
				}
			}else if (data!=null && data.size()>0){
				GraphLine graphLine;
				graphLine = new GraphLine(drawPoints);
	
				graphLine.setColor(graphLabData.getColor());
				graphLine.setPoint1(getGraphPoint(data.get(0)));
				graphLine.setPoint2(getGraphPoint(data.get(0)));
				graphLine.setData1(data.get(0));
				graphLine.setData2(data.get(0));
				
				graphLines.add(graphLine);
			}
        }
	}
	
	@Override
	protected void showMarker(MotionEvent event) {
		// Finds the point whose X is nearest the touch, searching only series that have neither a
		// max nor a min value, so rescaled series are skipped. When two points are equally far in
		// X, the one nearer the touch in Y wins. If no series qualifies, newData stays the first
		// point of the first series and point stays at (0,0).
		float smalestRueso = Float.MAX_VALUE;
		Point point = new Point();
		GraphData newData= null;
		if(fullData!=null && fullData.size()>0 && fullData.get(0).getGraphDataList().size()>0)
			newData = fullData.get(0).getGraphDataList().get(0);
		
		if(fullData != null){
			for(int j = 0; j<fullData.size(); j++){
				this.data  = fullData.get(j).getGraphDataList();
				if(fullData.get(j).getMaxValue()==null && fullData.get(j).getMinValue()==null){
					for(int i=0; i<this.data .size(); i++)			
					{
						GraphData currentData = data.get(i);
						
						int days = DateUtil.getDaysBetweenDates(currentData.getDate(), startDate);
						
						// Distances are whole pixels, so points on the same day in different
						// series tie and are settled by the Y comparison.
						float currentRueso = Math.abs(getXFromValue(days) - (int)event.getX());
						if (currentRueso < smalestRueso)
						{
							newData = currentData;
							point = new Point(getXFromValue(days), getYFromValue(currentData.getValue()));
							smalestRueso = currentRueso;
						} else {					
							int existing = Math.abs(getYFromValue(newData.getValue()) - (int)event.getY());
							int newY = Math.abs(getYFromValue(currentData.getValue()) - (int)event.getY());
	
							if(currentRueso == smalestRueso && existing > newY)
							{
								newData = currentData;
								point = new Point(getXFromValue(days), getYFromValue(currentData.getValue()));
								smalestRueso = currentRueso;
							}
						}
					}
				}
			}
		}
		// The marker is a vertical line through the chosen X, running from the top padding to the
		// bottom of the plot area, and it copies this view's size and paddings.
		markerLine = new MarkerLine();
		markerLine.setControlHeight(controlHeight);
		markerLine.setControlWidth(controlWidth);
		markerLine.setMainPaddingBottom(mainPaddingBottom);
		markerLine.setMainPaddingLeft(mainPaddingLeft);
		markerLine.setMainPaddingRight(mainPaddingRight);
		markerLine.setMainPaddingTop(mainPaddingTop);
		markerLine.setPoint(point);
		markerLine.setGraphData(newData);
		
		markerLine.setPoint1(new Point(point.x, (int)mainPaddingTop));
		markerLine.setPoint2(new Point(point.x, (int)(controlHeight-mainPaddingBottom)));
		runtime.setGraphMarkerLine(markerLine);
		
		invalidate();
	}
	
	/**
	 * Maps a value from the series' own span onto valueMin..valueMax. The scale is the chart span
	 * divided by the series span, and with weatherValueDifference equal to the series minimum
	 * minus valueMin, the result is valueMin + (value - series minimum) * scale. For example,
	 * series 10..20, chart 0..100 and value 15 give 0 + (15-10)*10 = 50.
	 */
	private Point getWeatherGraphPoint(GraphData graphData, double weatherValueDiapason, double weatherValueDifference) {
		Point point = new Point();
		
		int xFactor = DateUtil.getDaysBetweenDates(graphData.getDate(), startDate);
		
		double variable = (double)(valueMax-valueMin)/(double)weatherValueDiapason;
		
		point.y = getYFromValue((float)(valueMin + ((double)graphData.getValue()-weatherValueDifference-(double)valueMin)*variable ));
		point.x = getXFromValue(xFactor);

		return point;
	}
	
	/**
	 * Adds a horizontal red line at each red bound that is set, from one pixel left of the plot
	 * area to its right edge. Each line's Y is computed from the range as it stands before the
	 * valueMin/valueMax adjustment that follows it.
	 */
	private void initRangeLines(){
		SMUserParameterE.SMMinMaxValue newSMMinMaxValue = HPRuntimeModel.getInstance().getGraphRedRange();
		
		if(newSMMinMaxValue.getMinValue() != null){
			GraphLine newDownRedLine = new GraphLine(false);
			newDownRedLine.setColor(getResources().getColor(R.color.graph_red));
			newDownRedLine.setPoint1(new Point((int) mainPaddingLeft - 1, getYFromValue(newSMMinMaxValue.getMinValue().floatValue())));
			newDownRedLine.setPoint2(new Point((int) (controlWidth - mainPaddingRight), getYFromValue(newSMMinMaxValue.getMinValue().floatValue())));
			
			graphLines.add(newDownRedLine);
			
			if(valueMin > newSMMinMaxValue.getMinValue())
				valueMin = newSMMinMaxValue.getMinValue().floatValue();
		}
		
		if(newSMMinMaxValue.getMaxValue() != null){
			GraphLine newUpRedLine = new GraphLine(false);
			newUpRedLine.setColor(getResources().getColor(R.color.graph_red));
			newUpRedLine.setPoint1(new Point((int) mainPaddingLeft - 1, getYFromValue(newSMMinMaxValue.getMaxValue().floatValue())));
			newUpRedLine.setPoint2(new Point((int) (controlWidth - mainPaddingRight), getYFromValue(newSMMinMaxValue.getMaxValue().floatValue())));
			
			graphLines.add(newUpRedLine);
			
			if(valueMax < newSMMinMaxValue.getMaxValue())
				valueMax = newSMMinMaxValue.getMaxValue().floatValue();
		}
	}
}

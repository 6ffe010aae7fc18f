/*
 * Draws a chart of one or more series of dated values, with days on X and values on Y, inside an
 * ImageView that reacts to touch with a vertical marker. Once init has stored the size, the init*
 * methods fill shared fields in dependency order: paddings, then date range and diffDate, then
 * axis lines (which fix minYValue and maxYValue), then the pieces that map values to pixels
 * through getXFromValue and getYFromValue. Each piece goes into its own list, and onDraw paints
 * the lists in a fixed layering order. The touched marker is stored in the runtime model, so
 * initMarkerLine can restore it after the chart is rebuilt.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPRuntimeModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupE;
import com.quabetro.izdorov.model.entity.labanalysis.UserLabAnalysisE;
import com.quabetro.izdorov.model.enums.DrawPoint;
import com.quabetro.izdorov.model.enums.GraphModuleType;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.persistence.dao.labanalysis.UserLabAnalysisEDao;
import com.quabetro.izdorov.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Chart extends ImageView implements View.OnTouchListener {
	
	/**
	 * Fractions of the control size that set the margins around the plot area. They are read only
	 * by initPaddings, so a change takes effect on the next initPaddings call.
	 */
	public float PADDING_LEFT_KOEF = 0.5F;
	public float PADDING_RIGHT_KOEF = 0.05F;
	public float PADDING_BOTTOM_KOEF = 0.1F;
	public float PADDING_TOP_KOEF = 0.1F;
	
	/**
	 * Minimum pixel gap between value levels; initAxisLines divides the drawable height by it to
	 * get the level count.
	 */
	private static final int PLOT_MIN_LEVEL_DIST = 35;

	/**
	 * One list per series; the series index also picks its colour from Constants.graphColors. data
	 * is reassigned by the loops in initGraphLines and showMarker, so afterwards it holds the last
	 * series.
	 */
	protected List<List<GraphData>> fullData;
	protected List<GraphData> data;
	protected HeaderArea headerArea;
	protected UnitGraph unitGraph;
	protected List<AxisLine> axisLines;
	protected List<GraphLine> graphLines;
	protected List<ValueArea> valueAreas;
	protected List<PeriodLine> periodLines;
	protected MarkerLine markerLine;
	/**
	 * valueMin and valueMax are the raw data extremes; minYValue and maxYValue are the padded plot
	 * range that initAxisLines computes from them.
	 */
	protected float valueMin;
	protected float valueMax;
	protected float minYValue;
	protected float maxYValue;
	protected float mainPaddingRight;
	protected float mainPaddingLeft;
	/**
	 * Day span from startDate to endDate, used as the divisor in getXFromValue.
	 */
	protected int diffDate;
	protected Date startDate;
	protected Date endDate;
	protected int controlWidth;
	protected int controlHeight;
	protected float mainPaddingBottom;
	protected float mainPaddingTop;

	protected HPRuntimeModel runtime = HPRuntimeModel.getInstance();

	/**
	 * Set by initPeriodLines and passed to the header when drawing.
	 */
	private boolean showOnlyYears = false;

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
	}

	public Chart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Chart(Context context) {
		super(context);		
	}

	/**
	 * Must run before the init* methods, because paddings and coordinates are derived from these
	 * sizes. It also makes the view its own touch listener.
	 */
	public void init(int width, int height){
		controlHeight = height;
		controlWidth = width;
		setOnTouchListener(this);
	}

	/**
	 * markerLine is cleared here, but initMarkerLine can bring back a marker saved in the runtime
	 * model.
	 */
	protected void initVariables() {
		axisLines = new ArrayList<AxisLine>();
		periodLines = new ArrayList<PeriodLine>();
		graphLines = new ArrayList<GraphLine>();
		valueAreas = new ArrayList<ValueArea>();
		markerLine=null;
		unitGraph=null;
		headerArea=null;
	}

	/**
	 * Example: a 400x300 control gives top 30, left 200, right 20 and bottom 30 pixels.
	 */
	protected void initPaddings() {
		mainPaddingTop = PADDING_TOP_KOEF * controlHeight;
		mainPaddingLeft = PADDING_LEFT_KOEF * controlWidth;
		mainPaddingRight = PADDING_RIGHT_KOEF * controlWidth;
		mainPaddingBottom = PADDING_BOTTOM_KOEF * controlHeight;	
	}

	/**
	 * Adds a margin of 3% of the span, rounded up, on each side so edge points are not drawn on
	 * the frame. For a 10-day span, 0.3 rounds up to one day per side. A zero span is treated as
	 * one day, so equal dates still get a margin and diffDate is never zero.
	 */
	protected void initStartAndEndDate(Date minDate, Date maxDate) {

		int diffValue = DateUtil.getDaysBetweenDates(minDate, maxDate);
		if (diffValue == 0) {
			diffValue = 1;
		}
		startDate = DateUtil.addDays(minDate, -(int) Math.ceil(((float) diffValue * 0.03)));
		endDate = DateUtil.addDays(maxDate, (int) Math.ceil(((float) diffValue * 0.03)));
		diffDate = DateUtil.getDaysBetweenDates(endDate, startDate);
	}

	/**
	 * Builds the vertical axis, the baseline at minYValue and the labelled ticks. The value range
	 * is widened by 10% of the data range on each side, or by 1 when all values are equal. The
	 * step between ticks is the range divided by one less than the number of levels that fit,
	 * rounded up to 0.2, 0.5 or 1 times a power of ten.
	 */
	protected void initAxisLines(boolean showValue, boolean onlyPositive) {
		if (showValue == false) {
			// Without value labels the left margin shrinks to 5% of the height.
			mainPaddingLeft = 0.05F * (float) controlHeight;
		}

		float diff = 0.1F * (valueMax - valueMin);
		if (diff == 0) {
			diff = 1F;
		}

		minYValue = valueMin - diff;
		maxYValue = valueMax + diff;

		if (onlyPositive && minYValue < 0) {
			minYValue = 0;
		}

		int drawHeight = (int) (controlHeight - mainPaddingTop - mainPaddingBottom);
		// The integer division already floors the count.
		int count = (int) Math.floor((double) (drawHeight / PLOT_MIN_LEVEL_DIST));
		float scaleStep = (maxYValue - minYValue) / ((count == 1) ? 1 : (count - 1));
		float coeff = 1;
		// These loops split the step into a mantissa in (0.1, 1] and a power of ten in coeff.
		// Example: min 5, max 65, drawHeight 240 gives 6 levels and a step of 12, which becomes
		// 0.12 with coeff 100 and then rounds to 0.2*100 = 20.
		while (scaleStep < 1) {
			scaleStep = scaleStep * 10;
			coeff = coeff / 10;
		}

		while (scaleStep > 1) {
			scaleStep = scaleStep / 10;
			coeff = coeff * 10;
		}

		if (scaleStep < 0.2) {
			scaleStep = 0.2F * coeff;;
		}
		else if (scaleStep < 0.5) {
			scaleStep = 0.5F * coeff;
		}
		else {
			scaleStep = 1F * coeff;
		}

		// With the example, ceil(5/20)*20 = 20, so ticks are drawn at 20, 40 and 60, and 80 stops
		// the loop. The int cast can truncate the first tick below minYValue, for example min 0.15
		// and step 0.2 give 0.2 truncated to 0.
		int firstValue = (int)(FloatMath.ceil(minYValue / scaleStep) * scaleStep);
		axisLines = new ArrayList<AxisLine>();
		AxisLine axisLine = new AxisLine();
		axisLine.setPoint1(new Point((int)mainPaddingLeft,getYFromValue(minYValue)));
		axisLine.setPoint2(new Point((int)mainPaddingLeft,getYFromValue(maxYValue)));			
		axisLines.add(axisLine);

		axisLine = new AxisLine();
		axisLine.setPoint1(new Point((int)mainPaddingLeft - 1, getYFromValue(minYValue)));
		axisLine.setPoint2(new Point((int)(controlWidth - mainPaddingRight), getYFromValue(minYValue)));
		axisLines.add(axisLine);

		for (int i=0;; i++) {
			float next = firstValue + (i * scaleStep);
			if (next >= maxYValue) {
				break;
			}
			axisLine = new AxisLine();

			if (showValue) {
				axisLine.setvalue(next);
			}

			int yValue = getYFromValue(next) ;

			// A tick below the baseline is kept only as a zero-length line with no label.
			if (yValue > (getYFromValue(minYValue))) {
				axisLine.setPoint1(new Point((int) mainPaddingLeft, drawHeight));
				axisLine.setPoint2(new Point((int) mainPaddingLeft, drawHeight));
				axisLine.setvalue(null);
				axisLines.add(axisLine);
			} else {
				// Ticks are 10-pixel strokes to the left of the vertical axis.
				axisLine.setPoint1(new Point((int)(mainPaddingLeft - 10),yValue));
				axisLine.setPoint2(new Point((int)mainPaddingLeft,yValue));			
				axisLines.add(axisLine);
			}
		}
	}

	/**
	 * Needs startDate, endDate and the paddings. If the range holds more than 12 month starts,
	 * only year boundaries get lines; otherwise every first day of a month does.
	 */
	protected void initPeriodLines() {
		periodLines = new ArrayList<PeriodLine>();

		if (getMonthCount() > 12) showOnlyYears = true;
		else showOnlyYears = false;

		// Walks month by month. After the first step, date always falls on the first of a month.
		// In year mode a line is added only when stepping from December into January, so startDate
		// itself never gets one.
		Date date = new Date(startDate.getTime());
		while (date.getTime() <= endDate.getTime()) {
			if (DateUtil.getDayFromDate(date) == 1 && !showOnlyYears) {
				addPeriodLine(date);
			}
			if (DateUtil.getMonthFromDate(date) == 12 && DateUtil.initDate(DateUtil.getYearFromDate(date) + 1, 1).getTime() < endDate.getTime()) {
				date = DateUtil.initDate(DateUtil.getYearFromDate(date) + 1, 1);
				if (showOnlyYears) addPeriodLine(date);
			}
			else {
				date = DateUtil.initDate(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) + 1);
			}
		}
	}

	/**
	 * Colours the plot by the reference limits of the user's latest analysis of the selected type,
	 * so it must run after initAxisLines. A yellow-zone preference of -2 takes the group's
	 * percents, -1 takes the group's expert percents, and any other value is used as both percents
	 * directly.
	 */
	protected void initValueAreas() {
		valueAreas = new ArrayList<ValueArea>();
		try {
			UserLabAnalysisE userLabAnalysis = UserLabAnalysisEDao
					.getLastUserLabAnalisysByTypeAndUser(runtime.getSelectUserLabAnalysis()
							.getAnalysis());
			if (userLabAnalysis != null) {
				LabAnalysisGroupE group = userLabAnalysis.getGroup();
				float yellowZone = HPController.getPreferenceFloat(0, Constants.KEY_YELLOW_ZONE);
				float yellowHighPercent;
				float yellowLowPercent;
				if (yellowZone == -2 && group.getHighPercent() != null && group.getLowPercent() != null) {
					yellowHighPercent = group.getHighPercent().floatValue();
					yellowLowPercent = group.getLowPercent().floatValue();
				} else if (yellowZone == -1 && group.getExpertHighPercent() != null && group.getExpertLowPercent() != null) {
					yellowHighPercent = group.getExpertHighPercent().floatValue();
					yellowLowPercent = group.getExpertLowPercent().floatValue();
				} else {
					yellowHighPercent = yellowZone;
					yellowLowPercent = yellowZone;
				}
				if (group.getHighLimit() != null && group.getLowLimit() != null) {
					// Percents become value widths of the normal range. Example: low 4, high 10
					// and 10% give 0.6, so the bands from top to bottom are red above 10, yellow
					// 10 to 9.4, green 9.4 to 4.6, yellow 4.6 to 4, and red below 4.
					yellowHighPercent = (group.getHighLimit()
							.floatValue() - group.getLowLimit()
							.floatValue()) * yellowHighPercent / 100;
					yellowLowPercent = (group.getHighLimit()
							.floatValue() - group.getLowLimit()
							.floatValue()) * yellowLowPercent / 100;
					{
						ValueArea area = new ValueArea();
						area.setColor(getResources().getColor(R.color.graph_red));
						// Bands start one pixel right of the vertical axis, which onDraw paints
						// first, and extend 3 pixels past the right margin.
						area.setPoint1(new Point((int)mainPaddingLeft + 1, (int)mainPaddingTop));		
						area.setPoint2(new Point((int)(controlWidth - mainPaddingRight) + 3,getYFromValue(userLabAnalysis.getGroup().getHighLimit().floatValue())));
						valueAreas.add(area);
					}
					{
						ValueArea area = new ValueArea();	
						area.setColor(getResources().getColor(R.color.graph_yellow));
						area.setPoint1(new Point((int)mainPaddingLeft + 1, getYFromValue(userLabAnalysis.getGroup().getHighLimit().floatValue())));		
						area.setPoint2(new Point((int)(controlWidth - mainPaddingRight) + 3,getYFromValue(userLabAnalysis.getGroup().getHighLimit().floatValue() - yellowHighPercent)));
						valueAreas.add(area);
					}
					{
						ValueArea area = new ValueArea();
						area.setColor(getResources().getColor(R.color.graph_green));
						area.setPoint1(new Point((int)mainPaddingLeft + 1,  getYFromValue(userLabAnalysis.getGroup().getHighLimit().floatValue() - yellowHighPercent)));		
						area.setPoint2(new Point((int)(controlWidth - mainPaddingRight) + 3, getYFromValue(userLabAnalysis.getGroup().getLowLimit().floatValue() + yellowLowPercent)));
						valueAreas.add(area);
					}
					{
						ValueArea area = new ValueArea();
						area.setColor(getResources().getColor(R.color.graph_yellow));
						area.setPoint1(new Point((int)mainPaddingLeft + 1,  getYFromValue(userLabAnalysis.getGroup().getLowLimit().floatValue() + yellowLowPercent)));		
						area.setPoint2(new Point((int)(controlWidth - mainPaddingRight) + 3, getYFromValue(userLabAnalysis.getGroup().getLowLimit().floatValue())));
						valueAreas.add(area);
					}
					{
						ValueArea area = new ValueArea();
						area.setColor(getResources().getColor(R.color.graph_red));
						area.setPoint1(new Point((int)mainPaddingLeft + 1, getYFromValue(userLabAnalysis.getGroup().getLowLimit().floatValue())));		
						area.setPoint2(new Point((int)(controlWidth - mainPaddingRight) + 3, controlHeight - (int)mainPaddingBottom - 1));
						valueAreas.add(area);
					}
				}
			}

		} catch (SQLException e) {
			// On a database error the list stays empty and no bands are drawn.
			e.printStackTrace();
		}
	}

	/**
	 * Turns every series into segments between consecutive points and decides once, for all
	 * series, whether point markers are shown.
	 */
	protected void initGraphLines() {
		graphLines = new ArrayList<GraphLine>();
		GraphLine line;
		
		boolean isPointsShouldBeShown = false;
		
		// Markers default to on for the lab-analysis module and off for the others.
		if (HPController.getPreferenceBoolean(0, Constants.KEY_CHART_POINTS_ANALISIS, true)
				&& HPRuntimeModel.getInstance().getGraphModuleType().name().equals(GraphModuleType.LAB_ANALYSIS.name())
				|| HPController.getPreferenceBoolean(0, Constants.KEY_CHART_POINTS_OTHER, false)
				&& !HPRuntimeModel.getInstance().getGraphModuleType().name().equals(GraphModuleType.LAB_ANALYSIS.name()))
		{
			isPointsShouldBeShown = true;
		}
		
		// Density check on the series currently in data: with the preference value n, if any n+1
		// consecutive points fit within one inch of screen pixels, markers are hidden. Example:
		// with n 5 and 160 pixels per inch, points at x 100 and x 250 are 150 apart, so markers
		// are hidden. The context must be an Activity for the cast.
		if (isPointsShouldBeShown && data.size() > 0) {
			int dpi = HPController.getPreferenceInt(0, Constants.KEY_CHART_POINTS_MAX_DENSITY_DPI);
			int size = data.size();
			int[] points = new int[size];
			int i = 0;
			for (GraphData item : data) {             
	            int date = DateUtil.getDaysBetweenDates(item.getDate(), startDate);
	            points[i] = getXFromValue(date);
	            i++;
			}
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			float dotsPerInch = 0;
			// Pixel density is taken along the screen axis that matches the chart's horizontal
			// direction in the current orientation.
			if (getResources().getConfiguration().orientation
					== Configuration.ORIENTATION_PORTRAIT) {
				dotsPerInch = dm.xdpi;
			} else {
				dotsPerInch = dm.ydpi;
			}
			for (i = 0; i < size - dpi; i++) {
				if (points[i + dpi] - points[i] <= dotsPerInch) {
					isPointsShouldBeShown = false;
					break;
				}
			}
		}
		
		for (int j = 0; j < fullData.size(); j++) {
			data = fullData.get(j);

			if (data.size() > 1)
			{
				for (int i = 0; i < data.size() - 1; i++) {
					// The first segment of each series is built with DrawPoint.BOTH; later
					// segments use the other constructor.
					if (i == 0) {
						line = new GraphLine(DrawPoint.BOTH, isPointsShouldBeShown);
					} else {
						line = new GraphLine(isPointsShouldBeShown);
					}
					line.setColor(Constants.graphColors.get(j));
					line.setPoint1(getGraphPoint(data.get(i)));
					line.setPoint2(getGraphPoint(data.get(i + 1)));
					line.setData1(data.get(i));
					line.setData2(data.get(i + 1));
					graphLines.add(line);
				}
			}
			else if (data != null && data.size() > 0) {
				// A one-point series becomes a zero-length segment, so its point can still be
				// drawn.
				line = new GraphLine(isPointsShouldBeShown);
				line.setColor(Constants.graphColors.get(j));
				line.setPoint1(getGraphPoint(data.get(0)));
				line.setPoint2(getGraphPoint(data.get(0)));
				line.setData1(data.get(0));
				line.setData2(data.get(0));
				graphLines.add(line);
			}	
		}		
	}

	/**
	 * Places the unit label at the top-left corner of the plot area; a null unit leaves unitGraph
	 * as it is.
	 */
	protected void initUnit(String unit) {
		if(unit!=null){
			unitGraph = new UnitGraph();
			unitGraph.setUnit(unit);
			unitGraph.setPoint(new Point((int)mainPaddingLeft, (int)mainPaddingTop));
		}
	}

	/**
	 * Prefers the marker saved from an earlier touch; otherwise it uses the last point of data,
	 * which after initGraphLines is the last series.
	 */
	protected void initMarkerLine() {

		markerLine = runtime.getGraphMarkerLine();

		if (markerLine == null && data != null && data.size() > 0) {
			markerLine = new MarkerLine();
			GraphData item = data.get(data.size() - 1);
            int date = DateUtil.getDaysBetweenDates(item.getDate(), startDate);
			Point point = new Point(getXFromValue(date), getYFromValue(item.getValue()));					
			markerLine.setGraphData(item);
			markerLine.setPoint1(new Point(point.x, (int)mainPaddingTop));
			markerLine.setPoint2(new Point(point.x, (int)(controlHeight - mainPaddingBottom)));
		}
		// Geometry is recomputed from the current size, paddings and scales, so a restored marker
		// follows a rebuilt layout.
		if (markerLine != null) {
            int date = DateUtil.getDaysBetweenDates(markerLine.getGraphData().getDate(), startDate);
			markerLine.setControlHeight(controlHeight);
			markerLine.setControlWidth(controlWidth);
			markerLine.setMainPaddingBottom(mainPaddingBottom);
			markerLine.setMainPaddingLeft(mainPaddingLeft);
			markerLine.setMainPaddingRight(mainPaddingRight);
			markerLine.setMainPaddingTop(mainPaddingTop);
			
			markerLine.setPoint(new Point(getXFromValue(date), getYFromValue(markerLine.getGraphData().getValue())));
			markerLine.setPoint1(new Point((int)markerLine.getPoint().x, (int)mainPaddingTop));
			markerLine.setPoint2(new Point((int)markerLine.getPoint().x, (int)(controlHeight - mainPaddingBottom)));
		}
	}

	/**
	 * The header gets the width, paddings and date range; showOnlyYears is passed to it only at
	 * draw time.
	 */
	protected void initHeaderArea() {
		headerArea = new HeaderArea();
		headerArea.setControlWidth(controlWidth);	
		headerArea.setMainPaddingLeft(mainPaddingLeft);
		headerArea.setMainPaddingRight(mainPaddingRight);
		headerArea.setMainPaddingTop(mainPaddingTop);
		headerArea.setStartDate(startDate);
		headerArea.setEndDate(endDate);
	}

    /**
     * x is the point's day offset from startDate and y is its value, both mapped through the
     * current scales.
     */
    protected Point getGraphPoint(GraphData data) {
		Point point = new Point();
        int date = DateUtil.getDaysBetweenDates(data.getDate(), startDate);
		point.y = getYFromValue(data.getValue());
		point.x = getXFromValue(date);      
		return point;

	}

	/**
	 * Linear map in which minYValue lands on the bottom margin and maxYValue on the top margin.
	 * Example: height 300, margins 30, range 5 to 65 and value 35 give 60*... = 120, so y =
	 * 300-30-120 = 150. The result is truncated toward zero.
	 */
	protected int getYFromValue(float value) {
		int i = (int) (((value - minYValue) * (controlHeight - mainPaddingTop - mainPaddingBottom)) / (maxYValue - minYValue));
		i = (int) (controlHeight - mainPaddingBottom - i);
		return i;
	}	
	
	/**
	 * Day 0 maps to the left margin and diffDate to the right edge minus the right margin.
	 * Example: width 400, left 200, right 20, diffDate 12 and day 6 give 90 + 200 = 290.
	 */
	protected int getXFromValue(float value) {
		int i = (int) (((controlWidth - mainPaddingRight - mainPaddingLeft) * value) / diffDate);
		i = (int) (i + mainPaddingLeft);
		return i;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		// DOWN falls into MOVE, which shows the marker and then falls into OUTSIDE. Returning true
		// for these actions keeps later MOVE events coming, while UP and other actions return
		// false.
		switch(event.getAction()){	    	
		case MotionEvent.ACTION_DOWN:
			//out fall
		case MotionEvent.ACTION_MOVE:
			result = true;
			showMarker(event);
		case MotionEvent.ACTION_OUTSIDE:			
			result = true;
		}

		return result;
	}
	
	/**
	 * Picks the point nearest to the touch horizontally across all series, breaks ties by vertical
	 * distance, saves it as the marker in the runtime model and requests a redraw.
	 */
	protected void showMarker(MotionEvent event) {
        GraphData markerGraphData = null;
        // The marker defaults to the first point of the first series. If no data exists, no
        // marker is set.
        if (fullData != null && fullData.size() > 0 && fullData.get(0).size() > 0) {
            markerGraphData = fullData.get(0).get(0);
        }
        Point point = new Point();        
		
		// Starting at Float.MAX_VALUE ensures the first point examined always becomes the
		// candidate.
		float l = Float.MAX_VALUE;
		if (fullData != null) {
		    for (int j = 0; j < fullData.size(); j++) {
		        data = fullData.get(j);
		        for (int i = 0; i < data.size(); i++) {
		            GraphData graphData = data.get(i);
		            int date = DateUtil.getDaysBetweenDates(graphData.getDate(), startDate);
		            float curentL = Math.abs(getXFromValue(date) - (int)event.getX());
		            if (curentL < l) {
		                markerGraphData = graphData;
		                point = new Point(getXFromValue(date), getYFromValue(graphData.getValue()));
		                l = curentL;
		            }
		            else {
		                /* 
		                 * если точки находятся на одной вертикали,
		                 * выбираем ту, что ближе к точке касания по вертикали
		                 */
		                int existY = Math.abs(getYFromValue(markerGraphData.getValue()) - (int)event.getY());
	                    int y = Math.abs(getYFromValue(graphData.getValue()) - (int)event.getY());
		                if (curentL == l && existY > y) {
		                    markerGraphData = graphData;
	                        point = new Point(getXFromValue(date), getYFromValue(graphData.getValue()));
		                    l = curentL;
		                }
		            }
		        }
		    }
		}
		if (markerGraphData == null) {
			return;
		}
		markerLine = new MarkerLine();
		markerLine.setControlHeight(controlHeight);
		markerLine.setControlWidth(controlWidth);
		markerLine.setMainPaddingBottom(mainPaddingBottom);
		markerLine.setMainPaddingLeft(mainPaddingLeft);
		markerLine.setMainPaddingRight(mainPaddingRight);
		markerLine.setMainPaddingTop(mainPaddingTop);
		markerLine.setPoint(point);
		markerLine.setGraphData(markerGraphData);
		markerLine.setPoint1(new Point((int)markerLine.getPoint().x, (int)mainPaddingTop));
		markerLine.setPoint2(new Point((int)markerLine.getPoint().x, (int)(controlHeight - mainPaddingBottom)));

		runtime.setGraphMarkerLine(markerLine);

		invalidate();
		
	}

	/**
	 * Layer order: axis lines, value bands, period lines, graph segments, unit, marker, and the
	 * header on top. The null checks allow a draw before any init has run.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (axisLines != null) {
			for (int i = 0; i < axisLines.size(); i++) {
				axisLines.get(i).draw(canvas);
			}
		}
		if (valueAreas != null) {
			for (int i = 0; i < valueAreas.size(); i++) {
				valueAreas.get(i).draw(canvas);
			}
		}
		if (periodLines != null) {
			for (int i = 0; i < periodLines.size(); i++) {
				periodLines.get(i).draw(canvas);
			}
		}
		if (graphLines != null) {
		    // When the shadow preference is on (the default), a shadow pass is drawn under all
		    // segments before the main pass; the marker follows the same rule.
		    if (HPController.getPreferenceBoolean(0, Constants.KEY_CHART_POINTS_SHADOWS, true)) {
    		    for (int i = 0; i < graphLines.size(); i++) {
    		        graphLines.get(i).draw(canvas, true);
    		    }
		    }
		    for (int i = 0; i < graphLines.size(); i++) {
		        graphLines.get(i).draw(canvas, false);
		    }
		}
		if(unitGraph!=null){
			unitGraph.draw(canvas);
		}
		if(markerLine!=null){
            if (HPController.getPreferenceBoolean(0, Constants.KEY_CHART_POINTS_SHADOWS, true)) {
                markerLine.draw(canvas, true);
            }
		    markerLine.draw(canvas, false);
		}
		if(headerArea!=null){
			headerArea.draw(canvas, showOnlyYears);
		}
	}

	/**
	 * Vertical line across the full plot height at the given date's x position.
	 */
	protected void addPeriodLine(Date date) {
		PeriodLine periodLine = new PeriodLine();
        int days = DateUtil.getDaysBetweenDates(date, startDate);
        periodLine.setPoint1(new Point(getXFromValue(days), (int)mainPaddingTop));
        periodLine.setPoint2(new Point(getXFromValue(days), controlHeight - (int)mainPaddingBottom));
		periodLines.add(periodLine);		
	}
	
	/**
	 * Counts first days of months from startDate to endDate, stepping month by month. It stops at
	 * 13 because the caller only needs to know whether the count exceeds 12. startDate counts only
	 * if it falls on day 1.
	 */
	private int getMonthCount() {
		int count = 0;
		Date date = startDate;
		while (date.getTime() <= endDate.getTime()) {
			if (DateUtil.getDayFromDate(date) == 1) {
				if (++count > 12) break;
			}
			if (DateUtil.getMonthFromDate(date) == 12) {
				date = DateUtil.initDate(DateUtil.getYearFromDate(date) + 1, 1);
			}
			else {
				date = DateUtil.initDate(DateUtil.getYearFromDate(date), DateUtil.getMonthFromDate(date) + 1);
			}
		}
		return count;
	}
}

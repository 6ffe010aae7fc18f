/*
 * Groups dated executed and unexecuted values into bars that each span the same number of days,
 * walking from the newest date back. The bar width in days comes from how many 50-pixel bars fit
 * across the usable width and the total day span. The value range runs from zero to the largest
 * bar total, and each bar then gets screen points. A touch selects the bar whose center lies
 * nearest the touch x and places a marker at either its executed top or its total top. onDraw
 * paints the inherited chart content, then the bars, then the marker.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quabetro.izdorov.model.other.BarGraphData;
import com.quabetro.izdorov.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p/>
 * view for displaying executed and unexecuted values as bars
 * </p>
 */
public class BarChart extends Chart {

    private MarkerBar markerBar;
    private List<BarGraphData> fullBarData = new ArrayList<BarGraphData>();
    private List<GraphBar> bars = new ArrayList<GraphBar>();

    private int barChartCount;
    private int countOfDatesInOneBar;
   private GraphBar selectBar;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setData(List<BarGraphData> barData, String type) {
        // Empty input resets state through initVariables and returns without invalidating.
        if (barData == null || barData.size() == 0) {
            initVariables();
            return;
        }
        initPaddings();
        fullBarData = barData;
        Date startDate = barData.get(0).getDate();
        Date endDate = barData.get(barData.size() - 1).getDate();

        // Order matters: the bar count needs diffDate, initBars moves startDate back to the oldest
        // bar's edge, and point placement uses that moved startDate.
        initStartAndEndDate(startDate, endDate);
        // Example: 1000 usable pixels allow 20 bars; with a 90-day span the count is min(20, 90) =
        // 20, and each bar covers ceil(90 / 20) = 5 days.
        barChartCount = getBarChartCount(controlWidth, diffDate);
        countOfDatesInOneBar = getCountOfDatesWichContainsInOneBar(barChartCount, diffDate);

        initBars();
        initMinAndMaxValue();
        initAxisLines(true, true);
        for (GraphBar item : bars) {
            initGraphBarPoints(item);
        }
        initPeriodLines();
        initHeaderArea();
        initUnit(type);

        invalidate();
    }

    @Override
    protected void addPeriodLine(Date date) {
        // Moves the period line back one bar width, unless that would put it before startDate, in
        // which case the original date is kept.
        Date tempDate = DateUtil.addDays(date, -countOfDatesInOneBar);
        super.addPeriodLine((startDate.before(tempDate) || startDate.equals(tempDate)) ? tempDate : date);
    }

    private void initMinAndMaxValue() {
        // The lower bound is fixed at zero, and the upper bound is the largest bar total; initBars
        // always adds at least one bar, so get(0) exists.
        valueMin = 0;
        valueMax = bars.get(0).getValue();
        for (GraphBar item : bars) {
            if (item.getValue() > valueMax) {
                valueMax = item.getValue();
            }
        }
    }

    @Override
    protected void initStartAndEndDate(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.diffDate = DateUtil.getDaysBetweenDates(this.endDate, this.startDate);
        // Start and end on the same day count as a one-day span, which keeps later divisions by
        // diffDate nonzero.
        this.diffDate = diffDate == 0 ? 1 : diffDate;
    }

    /**
     * Builds the bars list newest first. The open bar covers tempDate to endDate. An item dated at
     * or before tempDate closes it, adds empty bars for every whole bar width of gap, and opens
     * the next older bar. Example with 5-day bars ending at day 30: an item at day 24 closes
     * 25–30, and (25 − 24) / 5 = 0 gaps, so it lands in 20–25; an item at day 8 closes 20–25, adds
     * empty 15–20 and 10–15, and lands in 5–10.
     */
    public void initBars() {
        bars.clear();
        Date tempDate;
        tempDate = DateUtil.addDays(endDate, -countOfDatesInOneBar);
        GraphBar graphBar = new GraphBar(tempDate, endDate);
        for (int i = fullBarData.size() - 1; i >= 0; i--) {
            if (fullBarData.get(i).getDate().getTime() <= tempDate.getTime()) {
                bars.add(graphBar);
                int count = DateUtil.getDaysBetweenDates(tempDate, fullBarData.get(i).getDate()) / countOfDatesInOneBar;
                if (count >= 1) {
                    for (int j = 0; j < count; j++) {
                        Date tempDate2 = DateUtil.addDays(tempDate, -countOfDatesInOneBar);
                        bars.add(new GraphBar(tempDate2, tempDate));
                        tempDate = tempDate2;
                    }
                }
                Date tempDate2 = DateUtil.addDays(tempDate, -countOfDatesInOneBar);
                graphBar = new GraphBar(tempDate2, tempDate);
                tempDate = tempDate2;

            }
            // The item's values go to whichever bar is open after the boundary check, so an item
            // dated exactly on a boundary falls into the older bar.
            graphBar.addExecutedValue(fullBarData.get(i).getExecutedValue());
            graphBar.addUnExecutedValue(fullBarData.get(i).getUnExecutedValue());
        }
        bars.add(graphBar);
        // The chart's start becomes the lower edge of the oldest bar, so x positions begin at a
        // bar boundary.
        initStartAndEndDate(tempDate, endDate);
    }



    private int getBarChartCount(long width, int diffDate) {
        // Allows at least 50 pixels per bar, but never more bars than days in the span.
        return (int) Math.min((width - mainPaddingLeft - mainPaddingRight) / (50.0f), diffDate);
    }

    private int getCountOfDatesWichContainsInOneBar(int barChartCount, int diffDate) {
        return (int) Math.ceil((float) diffDate / barChartCount);
    }

    @Override
    protected int getXFromValue(float value) {
        // Adds one bar width of padding on each side: with a 100-day span, 5-day bars and 1100
        // usable pixels, day 0 maps to 5 × 1100 / 110 = 50 pixels right of the left padding; the
        // result is truncated to whole pixels.
        return (int) ((int) (((value + countOfDatesInOneBar) * (controlWidth - mainPaddingRight - mainPaddingLeft)) / (float) (diffDate + countOfDatesInOneBar * 2)) + mainPaddingLeft);
    }

    protected float getFloatXFromValue(float value) {
        // Same mapping without truncation, used for nearest-bar hit testing.
        return ((value + countOfDatesInOneBar) * (controlWidth - mainPaddingRight - mainPaddingLeft)) / (float) (diffDate + countOfDatesInOneBar * 2) + mainPaddingLeft;
    }

    protected void initGraphBarPoints(GraphBar graphBar) {
        // Bar positions are measured in days from the adjusted startDate.
        final int difDate = DateUtil.getDaysBetweenDates(graphBar.getDate1(), startDate);
        // The full bar's top comes from the total value, the executed part's top from the executed
        // value, and both share the bottom-right corner at date2 on the baseline.
        graphBar.setPoint1(getLeftTopPoint(difDate, graphBar.getValue()));
        graphBar.setExPoint1(getLeftTopPoint(difDate, graphBar.getExecutedValue()));
        graphBar.setPoint2(getRightBottomPoint(DateUtil.getDaysBetweenDates(graphBar.getDate2(), startDate)));
    }

    private PointF getLeftTopPoint(float date, float value) {
        PointF point = new PointF();
        point.x = getXFromValue(date);
        point.y = getYFromValue(value);
        return point;
    }

    private PointF getRightBottomPoint(float date) {
        PointF point = new PointF();
        point.x = getXFromValue(date);
        point.y = (int) (controlHeight - mainPaddingBottom);
        return point;
    }

    @Override
    protected void showMarker(MotionEvent event) {
        // Picks the bar whose center x is closest to the touch; with <=, an equal distance lets
        // the later bar in the list, which is the older one, win. Selection is cleared on every
        // bar during the scan.
        GraphBar changedBar = bars != null && bars.size() > 0 ? bars.get(0) : null;
        float min = Float.MAX_VALUE;
        if (bars != null) {
            for (GraphBar item : bars) {
                float point = DateUtil.getDaysBetweenDates(item.getDate1(), startDate) + DateUtil.getDaysBetweenDates(item.getDate2(), item.getDate1()) / 2.0f;
                float itemPoint = Math.abs(getFloatXFromValue(point) - event.getX());
                item.setSelect(false);
                if (itemPoint <= min) {
                    min = itemPoint;
                    changedBar = item;
                }
            }
            boolean isExecuted = false;
            // y grows downward, so a touch at or below the executed top selects the executed part.
            float diff = changedBar.getExPoint1().y - event.getY();
            if (diff <= 0) {
                isExecuted = true;
            }
            markerBar = new MarkerBar();
            // The marker sits at the bar's horizontal center, at the top of the executed part or
            // the full bar, depending on which part was hit.
            markerBar.setPoint(new PointF(getXFromValue(DateUtil.getDaysBetweenDates(changedBar.getDate1(), startDate)) + (controlWidth - mainPaddingRight - mainPaddingLeft) / (diffDate + countOfDatesInOneBar * 2)
                    * (DateUtil.getDaysBetweenDates(changedBar.getDate2(), changedBar.getDate1()) / 2.0f), isExecuted ? changedBar.getExPoint1().y : changedBar.getPoint1().y));
            selectBar = changedBar;
            // Only the chosen bar can end up selected, and only when the executed part was hit.
            selectBar.setSelect(isExecuted);
            markerBar.setExecuted(isExecuted);
            markerBar.setControlHeight(controlHeight);
            markerBar.setControlWidth(controlWidth);
            markerBar.setMainPaddingBottom(mainPaddingBottom);
            markerBar.setGraphBar(changedBar);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars != null) {
            for (GraphBar item : bars) {
                item.draw(canvas);
            }
        }
        if (markerBar != null) {
            // The marker is drawn after the bars so it appears on top.
            markerBar.draw(canvas);
        }
    }

    public void setMarkerBar(MarkerBar markerBar) {
        this.markerBar = markerBar;
    }
}

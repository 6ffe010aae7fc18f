/*
 * Draws the highlight marker for a selected chart bar: a circle at the marker point, the bar's
 * value in a rounded box above it, and a date label near the bottom of the control. The owner sets
 * the bar, the point, the control size and the bottom padding, and then calls draw. draw reads all
 * of these, and reads the bar's plain or executed value through getValue. The date text is the day
 * after the bar's first date, shown alone or as a range up to the second date.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateFormat;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.ext.base.AbstractBar;
import com.quabetro.izdorov.utils.DateUtil;
import com.quabetro.izdorov.utils.ViewUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MarkerBar extends AbstractBar {

	private static final float radius = ViewUtils.getPxFromDip(8);
	private static final float strokeWidth = ViewUtils.getPxFromDip(2);
	private static final float textSize = ViewUtils.getPxFromDip(26);
	private static final float dateTextSize = ViewUtils.getPxFromDip(16);
	private static final float shadowRadius = ViewUtils.getPxFromDip(1);
	private static final float shadowWidth = ViewUtils.getPxFromDip(0);
	private static final int color = Color.rgb(255, 139, 0);

	private GraphBar graphBar;
	private PointF point;

	/**
	 * Chooses which of the bar's values is shown: the executed value when true, the plain value
	 * otherwise.
	 */
	private boolean isExecuted = false;

	/**
	 * Set by the owner before draw and used only to place the date label and keep it inside the
	 * control.
	 */
	private float mainPaddingBottom;
	private int controlWidth;
	private int controlHeight;

	/**
	 * Whole numbers print without a decimal part, so 72.0 gives "72". Other values get at most two
	 * fraction digits, so 3.5 gives "3.5", and every comma in the result becomes a dot.
	 */
	private String getValue() {
		float data;
		if(isExecuted){
			data=graphBar.getExecutedValue();
		}
		else{
			data=graphBar.getValue();
		}
		String value;
		if ((int)data==(float)data)
		{
			value=String.valueOf((int) data);
		}
		else{
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(2);
			value=numberFormat.format(data).replaceAll(",",".");
		}
		return value;
	}

	@Override
	public void draw(Canvas canvas) {
		// draw a circle
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setTextSize(textSize);
		paint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth,
				Color.BLACK);

		// Padding in pixels around the value text inside its box; the box bottom sits 20 px above
		// the marker point.
		float paddingTheta = 10;
		canvas.drawCircle(point.x, point.y, radius, paint);
		float widthText=paint.measureText(getValue());

		Rect bounds = new Rect();
		paint.getTextBounds(String.valueOf(getValue()), 0, String.valueOf(getValue()).length(), bounds);

		// Example: value text 40 px wide and 20 px tall at point (100, 200) gives a box from x 70
		// to 130 and from y 140 to 180.
		RectF rect = new RectF(point.x - widthText / 2 - paddingTheta , point.y - 20 - bounds.height() - 2 * paddingTheta,
				point.x + widthText / 2 + paddingTheta, point.y - 20);

		// Draw value background

		canvas.drawRoundRect(rect, 5, 5, paint);

		paint.setColor(Color.rgb(0, 0, 0));
		// The shadow is dropped here, so only the circle and the value box carry it and both texts
		// are drawn without it.
		paint.clearShadowLayer();
		// The baseline sits one padding above the box bottom, so the text stays inside the box.
		canvas.drawText(""+getValue(), point.x - widthText / 2, point.y
				- 20 - paddingTheta, paint);


		// The date text is 2 dp smaller than dateTextSize, which is 14 dp.
		paint.setTextSize(dateTextSize - ViewUtils.getPxFromDip(2));

		String dateTime = null;
		int day = 1;
		// The label date is always one day after the first date. If that equals the second date,
		// one day is shown with its weekday name; otherwise a range runs from it to the second
		// date.
		Date nextDate = DateUtil.addDays(graphBar.getDate1(),  day);
		if(graphBar.getDate2().equals(nextDate)){
			SimpleDateFormat sdfr = new SimpleDateFormat("EEEEEE");
			String days = (sdfr.format(nextDate));
			dateTime = days+", "+DateFormat.getLongDateFormat(HPApplication.getContext()).format(nextDate);
		}
		else{
			dateTime = DateFormat.getLongDateFormat(HPApplication.getContext()).format(nextDate)+" - "+DateFormat.getLongDateFormat(HPApplication.getContext()).format(graphBar.getDate2());
		}

        float widthDate=paint.measureText(String.valueOf(dateTime));
		// Shift the date label so it stays inside the control
		float middleTextTheta = 0;
		// Example: a control 400 px wide, point.x 380 and a 100 px label put the right edge at
		// 430, 30 over. The shift is 39, so the label spans 291 to 391. When both edges overflow,
		// the left check runs last and wins.
		float widthRightLine = point.x + widthDate / 2;
		float widthLeftLine = point.x - widthDate / 2;
		float widthRightBorder = widthRightLine - controlWidth;
		if (widthRightBorder > 0) {
			float koef = 1.300f;
			middleTextTheta = widthRightBorder * koef;
		}

		if (widthLeftLine < 0) {
			float koef = 1.300f;
			middleTextTheta = widthLeftLine * koef;
		}
		float paddingBottom = mainPaddingBottom;

		paint.clearShadowLayer();
		// ascent is negative, so the baseline lands |ascent| + descent below the line at
		// controlHeight minus the bottom padding.
		canvas.drawText(dateTime, (float) point.x - widthDate / 2 - middleTextTheta, controlHeight - paddingBottom - paint.ascent()+paint.descent(), paint);
	}

	public void setControlWidth(int controlWidth) {
		this.controlWidth = controlWidth;
	}

	public void setControlHeight(int controlHeight) {
		this.controlHeight = controlHeight;
	}

	public GraphBar getGraphBar() {
		return graphBar;
	}

	public void setGraphBar(GraphBar graphBar) {
		this.graphBar = graphBar;
	}

	public PointF getPoint() {
		return point;
	}

	public void setPoint(PointF point) {
		this.point = point;
	}
	
	public boolean isExecuted() {
		return isExecuted;
	}

	public void setExecuted(boolean isExecuted) {
		this.isExecuted = isExecuted;
	}

	public void setMainPaddingBottom(float mainPaddingBottom) {
		this.mainPaddingBottom = mainPaddingBottom;
	}

}

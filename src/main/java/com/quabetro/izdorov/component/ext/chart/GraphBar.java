/*
 * One bar of a bar chart covering the date range date1 to date2. It holds executed and unexecuted
 * amounts that the add methods accumulate and getValue sums. draw paints the whole bar from point1
 * to point2 in the unexecuted color. It then overlays the executed part from exPoint1 to point2,
 * all three points coming from AbstractBar.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quabetro.izdorov.component.ext.base.AbstractBar;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.utils.ViewUtils;

import java.util.Date;

public class GraphBar extends AbstractBar {
	/**
	 * Pixel sizes are converted from dip once, when the class loads.
	 */
	private static final float strokeWidth = ViewUtils.getPxFromDip(2.5f);
	private static final float shadowRadius = ViewUtils.getPxFromDip(1);
	private static final float shadowWidth = ViewUtils.getPxFromDip(0);

	private float executedValue;
	private float unExecutedValue;
	private boolean isSelect = false;

	private Date date1;
	private Date date2;

	public GraphBar(Date date1, Date date2) {
		this.date1 = date1;
		this.date2 = date2;
	}

	/**
	 * Both rectangles share one Paint, so the shadow layer applies to each. The executed rectangle
	 * is drawn second and lies on top. The 2 px inset on each side keeps neighbouring bars apart.
	 */
	public void draw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStrokeWidth(strokeWidth);
		// non executed boxes
		paint.setColor(Constants.BAR_CHART_UN_EXECUTED_BAR_COLOR);
		paint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth, Color.BLACK);
		canvas.drawRect(point1.x + 2, point1.y, point2.x - 2, point2.y, paint);
		paint.setColor(isSelect ? Constants.BAR_CHART_EXECUTED_BAR_COLOR_SELECT : Constants.BAR_CHART_EXECUTED_BAR_COLOR);
		canvas.drawRect(exPoint1.x + 2, exPoint1.y, point2.x - 2, point2.y, paint);
	}

	public float getExecutedValue() {
		return executedValue;
	}

	/**
	 * Adds to the total instead of replacing it: adding 3 and then 2 gives 5.
	 */
	public void addExecutedValue(float executedValue) {
		this.executedValue += executedValue;
	}

	public float getUnExecutedValue() {
		return unExecutedValue;
	}

	public void addUnExecutedValue(float unExecutedValue) {
		this.unExecutedValue += unExecutedValue;
	}

	/**
	 * Example: executed 5 and unexecuted 4 give 9.
	 */
	public float getValue() {
		return unExecutedValue + executedValue;
	}

	public Date getDate1() {
		return date1;
	}

	public void setDate1(Date date1) {
		this.date1 = date1;
	}

	public Date getDate2() {
		return date2;
	}

	public void setDate2(Date date2) {
		this.date2 = date2;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}

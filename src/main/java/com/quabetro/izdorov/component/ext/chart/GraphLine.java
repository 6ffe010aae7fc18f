/*
 * One segment of a line graph between point1 and point2, which come from AbstractLine. data1 and
 * data2 hold the GraphData for the two ends. draw strokes the segment in the colour given to
 * setColor, with an optional shadow. When point markers are enabled, drawPoint picks which end or
 * ends get a circle.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quabetro.izdorov.component.ext.base.AbstractLine;
import com.quabetro.izdorov.model.enums.DrawPoint;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.utils.ViewUtils;

public class GraphLine extends AbstractLine {
	private static final float radius = ViewUtils.getPxFromDip(6);
	private static final float strokeWidth = ViewUtils.getPxFromDip(2.5f);
	private static final float shadowRadius = ViewUtils.getPxFromDip(1);
	private static final float shadowWidth = ViewUtils.getPxFromDip(0);

	private GraphData data1;
	private GraphData data2;
	/**
	 * Starts as true. draw(Canvas, boolean) overwrites it, and later plain draw(Canvas) calls
	 * reuse the last value passed.
	 */
	private boolean isShadowShouldBeDrawn = true;
	private boolean isPointsShouldBeShown;
	/**
	 * Stays 0 until setColor is called, and 0 as an ARGB colour is fully transparent.
	 */
	private int color;
	private DrawPoint drawPoint;

	public GraphLine(DrawPoint drawPoint, boolean isPointsShouldBeShown) {
		this.isPointsShouldBeShown = isPointsShouldBeShown;
		this.drawPoint = drawPoint;
	}

	/**
	 * Marks only the second end, since drawPoint is fixed to SECOND.
	 */
	public GraphLine(boolean isPointsShouldBeShown) {
		this.isPointsShouldBeShown = isPointsShouldBeShown;
		this.drawPoint = DrawPoint.SECOND;
	}

	public GraphData getData1() {
		return data1;
	}

	public void setData1(GraphData data1) {
		this.data1 = data1;
	}

	public GraphData getData2() {
		return data2;
	}

	public void setData2(GraphData data2) {
		this.data2 = data2;
	}

	public void draw(Canvas canvas, boolean isShadowShouldBeDrawn) {
		this.isShadowShouldBeDrawn = isShadowShouldBeDrawn;
		draw(canvas);
	}

	/**
	 * The circles reuse the line's Paint, so they get the same colour and shadow and are filled in
	 * Paint's default style. The else branch covers SECOND and any other value, including null, so
	 * in those cases only point2 gets a marker.
	 */
	public void draw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		if (isShadowShouldBeDrawn) {
			paint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth, Color.BLACK);
		}
		canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);

		if (isPointsShouldBeShown) {
			if (drawPoint == DrawPoint.BOTH) {
				canvas.drawCircle(point1.x, point1.y, radius, paint);
				canvas.drawCircle(point2.x, point2.y, radius, paint);
			} else if (drawPoint == DrawPoint.FIRST) {
				canvas.drawCircle(point1.x, point1.y, radius, paint);
			} else {
				canvas.drawCircle(point2.x, point2.y, radius, paint);
			}
		}
	}

	public void setColor(int color) {
		this.color = color;
	}
}

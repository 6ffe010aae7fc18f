/*
 * Draws up to two red lines on a chart canvas, one through the max pair of points and one through
 * the min pair. Each pair is set through its setters and is skipped while its first point is null.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class SMMinMaxValue {

	private int color = Color.rgb(255, 0, 0);

	private Point point1Max;
    private Point point2Max;

	private Point point1Min;
    private Point point2Min;
	
	/**
	 * Rebuilt on every draw call; the field only holds the last one.
	 */
	private Paint paint;

	public void draw(Canvas canvas) {
		// draw line
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setColor(color);

		// Only the first point of each pair is checked, so the second point must be set whenever
		// the first one is.
		if (point1Max != null) {
			canvas.drawLine(point1Max.x, point1Max.y, point2Max.x, point2Max.y,
					paint);
		}
		if (point1Min != null) {
			canvas.drawLine(point1Min.x, point1Min.y, point2Min.x, point2Min.y,
					paint);
		}
	}

	public Point getPoint1Max() {
		return point1Max;
	}

	public void setPoint1Max(Point point1Max) {
		this.point1Max = point1Max;
	}

	public Point getPoint2Max() {
		return point2Max;
	}

	public void setPoint2Max(Point point2Max) {
		this.point2Max = point2Max;
	}

	public Point getPoint1Min() {
		return point1Min;
	}

	public void setPoint1Min(Point point1Min) {
		this.point1Min = point1Min;
	}

	public Point getPoint2Min() {
		return point2Min;
	}

	public void setPoint2Min(Point point2Min) {
		this.point2Min = point2Min;
	}
}

/*
 * Fills the rectangle between point1 and point2 with the color set through setColor.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.quabetro.izdorov.component.ext.base.AbstractLine;

public class ValueArea extends AbstractLine {

	private static final float STOKE_WIDTH = 1;
	/**
	 * Stays 0, fully transparent in Android's color format, until setColor is called.
	 */
	private int color;

	@Override
	public void draw(Canvas canvas) {
		Paint rectPaint = new Paint();

		rectPaint.setColor(color);
		rectPaint.setStrokeWidth(STOKE_WIDTH);

		canvas.drawRect(point1.x, point1.y, point2.x, point2.y, rectPaint);
	}

	public void setColor(int color) {
		this.color = color;
	}
}

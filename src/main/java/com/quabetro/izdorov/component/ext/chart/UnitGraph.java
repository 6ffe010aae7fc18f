/*
 * Draws a unit label in a rounded box with a light fill and a border, with the text in the unit
 * text color. setPoint shifts the given point, and draw puts the text baseline there. Both setUnit
 * and setPoint must be called before draw.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.utils.ViewUtils;

public class UnitGraph {

	private static final float radius = ViewUtils.getPxFromDip(5);
	/**
	 * A color resource id, not a color value; draw resolves it through the app resources.
	 */
	private static final int color_2 = R.color.unit_text_color;
	private static final float textSize = ViewUtils.getPxFromDip(16);
	private static final float space = ViewUtils.getPxFromDip(5);
	
	private Point point;
	private String unit;
     
	public void draw(Canvas canvas){
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStrokeWidth(ViewUtils.getPxFromDip(1));
		paint.setTextSize(textSize);
		float widthUnit=paint.measureText(unit);

		// The box extends space past each end of the text. It runs from |ascent| + descent above
		// the baseline to two descents below it.
		RectF r = new RectF(point.x-space,point.y + paint.ascent() - paint.descent(),
				point.x + widthUnit+space, point.y + paint.descent() + paint.descent());
       
		// Draw body
		paint.setColor(HPApplication.getInstance().getResources().getColor(R.color.white_alpha));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(r, radius, radius, paint);

		// Draw border
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(HPApplication.getInstance().getResources().getColor(color_2));
		canvas.drawRoundRect(r, radius, radius, paint);

		// Switched back to fill so the text is drawn solid in the same color as the border.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(unit, point.x, point.y, paint);
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setPoint(Point point) {
		// Moves the label 15 px right and two text sizes down, into a new Point, so later changes
		// to the caller's point do not move the label.
		this.point = new Point(point.x + 15, point.y + (int)(2*textSize));
	}
}

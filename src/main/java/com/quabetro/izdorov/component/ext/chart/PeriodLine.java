/*
 * Draws a dashed separator by stretching a drawable resource to 1 px wide and to the height
 * between point1 and point2, with its top-left corner at point1.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.ext.base.AbstractLine;

public class PeriodLine extends AbstractLine {

	@Override
	public void draw(Canvas canvas) {
		// draw dashed line from a stretched drawable
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The resource is decoded again on every draw call.
		Bitmap mOriginalBitmap = BitmapFactory.decodeResource(HPApplication.getInstance().getResources(), R.drawable.dashed_separator_chart, opt);
		// point2.y must be greater than point1.y, since createScaledBitmap rejects a height of
		// zero or less.
		mOriginalBitmap = Bitmap.createScaledBitmap(mOriginalBitmap, 1, point2.y - point1.y, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.SUBPIXEL_TEXT_FLAG);
		canvas.drawBitmap(mOriginalBitmap, point1.x, point1.y, paint);
	}
}

/*
 * Holds one label and its rectangle and draws the label centred in it, in dark grey and bold when
 * asked. The caller owns the rectangle and calls draw with its canvas.
 */
package com.quabetro.izdorov.component.ext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Weekday title above a calendar column: draws its text centred in mBound.
 */
public class HeaderCell {

	protected Rect mBound;
	protected String mText;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

	public HeaderCell(String text, Rect rect, float textSize, boolean bold) {
		mText = text;
		// The rectangle is kept by reference, so later changes to it move the text.
		mBound = rect;
		mPaint.setTextSize(textSize);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		if (bold) {
			mPaint.setFakeBoldText(true);
		}
	}

	/**
	 * Example: a centre at y 50 with ascent -10 and descent 3 gives a baseline at 50 + 3.5 = 53.5.
	 */
	protected void draw(Canvas canvas) {
		// The baseline is moved down by half the text height so the text sits in the middle.
		float y = mBound.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(mText, mBound.exactCenterX(), y, mPaint);
	}
}

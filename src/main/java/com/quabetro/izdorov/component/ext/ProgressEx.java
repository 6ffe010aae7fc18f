/*
 * A ProgressBar in the horizontal style whose onDraw draws the bar first and then, when set, the
 * text from setText in black at 14dp, right-aligned. Passing null to setText hides the text again.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.quabetro.izdorov.utils.ViewUtils;

/**
 * Horizontal progress bar that draws a count text over its right end.
 */
public class ProgressEx extends ProgressBar {

	private String text;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

	public ProgressEx(Context context) {
		this(context, null);
	}

	public ProgressEx(Context context, AttributeSet attrs) {
		// The horizontal style attribute is the default, so the bar is horizontal even when the
		// XML names no style.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public ProgressEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(ViewUtils.getPxFromDip(14));
		textPaint.setTextAlign(Paint.Align.RIGHT);
	}

	/**
	 * Synchronized like onDraw, so the text cannot be swapped in the middle of a draw.
	 */
	public synchronized void setText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text != null) {
			// Right-aligned with a small margin, centred vertically.
			float x = getWidth() - getPaddingRight() - ViewUtils.getPxFromDip(8);
			float y = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
			canvas.drawText(text, x, y, textPaint);
		}
	}
}

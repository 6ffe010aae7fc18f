/*
 * Draws nothing until setData supplies a point, a direction and the image resource. Each onDraw
 * converts the window point into view coordinates, places the image there at its own size, strokes
 * a ring around it and fills a triangle outside the ring on the side the direction chooses. One
 * Paint serves both the ring and the triangle, and its style is switched before each.
 */
package com.quabetro.izdorov.component.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quabetro.izdorov.utils.ViewUtils;

/**
 * Full-screen help overlay: repeats the control being explained at its place on screen, rings
 * it, and draws a pointer towards it. Direction 0 puts the pointer below the ring pointing up,
 * direction 1 puts it above the ring pointing down.
 */
public class HelpViewEx extends View {

	/**
	 * While null, onDraw returns before touching helpImage.
	 */
	private Point point;
	/**
	 * Only 0 is tested, so every other value draws the pointer above the ring.
	 */
	private int direction;
	private Drawable helpImage;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HelpViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(ViewUtils.getPxFromDip(2));
	}

	/**
	 * point is the top-left corner of the image in window coordinates.
	 */
	public void setData(Point point, int direction, int helpImageId) {
		this.point = point;
		this.direction = direction;
		helpImage = getResources().getDrawable(helpImageId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (point == null) {
			return;
		}
		// The point is given in window coordinates; this view may not start at the window's corner.
		int[] location = new int[2];
		getLocationInWindow(location);
		// Example: a point at (100, 300) with this view placed at (0, 75) in the window draws the
		// image from (100, 225).
		int left = point.x - location[0];
		int top = point.y - location[1];
		// A drawable without an intrinsic size reports -1, so such images fall back to a 32dp
		// square.
		int defaultSize = (int) ViewUtils.getPxFromDip(32);
		int width = helpImage.getIntrinsicWidth() > 0 ? helpImage.getIntrinsicWidth() : defaultSize;
		int height = helpImage.getIntrinsicHeight() > 0 ? helpImage.getIntrinsicHeight() : defaultSize;

		helpImage.setBounds(left, top, left + width, top + height);
		helpImage.draw(canvas);

		float cx = left + width / 2f;
		float cy = top + height / 2f;
		// The ring clears the larger side by 6dp; a 48 by 32 px image, where 6dp comes to 12 px,
		// gets radius 24 + 12 = 36.
		float radius = Math.max(width, height) / 2f + ViewUtils.getPxFromDip(6);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, radius, paint);

		// Triangle pointer just outside the ring, its tip towards the image.
		float gap = ViewUtils.getPxFromDip(4);
		float size = ViewUtils.getPxFromDip(12);
		// Example with direction 0: cy 200, radius 36, a gap of 8 px and a size of 24 px put the
		// tip at 244 and the base at 268.
		float tipY = direction == 0 ? cy + radius + gap : cy - radius - gap;
		float baseY = direction == 0 ? tipY + size : tipY - size;
		Path arrow = new Path();
		arrow.moveTo(cx, tipY);
		arrow.lineTo(cx - size, baseY);
		arrow.lineTo(cx + size, baseY);
		arrow.close();
		// The ring left the paint in stroke style, so fill is set again here; the next draw sets
		// stroke before the ring.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(arrow, paint);
	}
}

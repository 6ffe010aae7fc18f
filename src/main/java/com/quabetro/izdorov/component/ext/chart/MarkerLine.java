/*
 * Draws the marker for a point on a line chart: a line from point1 to point2 with small triangles
 * at its ends, and a circle at the marker point. It also draws the data value in a rounded box
 * joined to the circle by a small arrow, and the weekday and long date below point2. Callers set
 * the data, the point and the control width before draw. draw(canvas, flag) also stores whether
 * shadows are used, and that choice stays for later plain draw calls.
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateFormat;

import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.component.ext.base.AbstractLine;
import com.quabetro.izdorov.model.other.othertest.GraphData;
import com.quabetro.izdorov.utils.ViewUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public class MarkerLine extends AbstractLine {

	private static final float radius = ViewUtils.getPxFromDip(8);
	private static final float strokeWidth = ViewUtils.getPxFromDip(2);
	private static final float textSize = ViewUtils.getPxFromDip(26);
	private static final float dateTextSize = ViewUtils.getPxFromDip(16);

	private static final float shadowRadius = ViewUtils.getPxFromDip(1);
	private static final float shadowWidth = ViewUtils.getPxFromDip(0);
	private static final int color = Color.rgb(255, 139, 0);

	private GraphData graphData;
	private Point point;

	private float mainPaddingTop;
	private float mainPaddingLeft;
	private float mainPaddingRight;
	private float mainPaddingBottom;
	private int controlWidth;
	private int controlHeight;
	/**
	 * Read by draw and drawTriangle; keeps its last value until draw(canvas, flag) changes it.
	 */
	private boolean isShadowShouldBeDrawn=true;

	/**
	 * Fills the triangle through the three points with the marker color, using a new paint on each
	 * call. It adds a shadow only when the shadow flag is set.
	 */
	private void drawTriangle(Canvas canvas, int x1, int y1, int x2, int y2, int x3,
							  int y3) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		if(isShadowShouldBeDrawn){
			paint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth,
					Color.BLACK);
		}

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		path.close();

		canvas.drawPath(path, paint);
	}

	/**
	 * Whole numbers print without a decimal part, so 5.0 gives "5". Other values get at most two
	 * fraction digits, so 5.25 gives "5.25", with every comma turned into a dot.
	 */
	private String getValue() {
		float data=graphData.getValue();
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

	/**
	 * Sets the shadow flag for this call and every later draw call, then draws.
	 */
	public void draw(Canvas canvas,boolean isShadowShouldBeDrawn){
		this.isShadowShouldBeDrawn=isShadowShouldBeDrawn;
		draw(canvas);
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setTextSize(textSize);
		if(isShadowShouldBeDrawn){
			paint.setShadowLayer(shadowRadius, shadowWidth, shadowWidth,
					Color.BLACK);
		}
		// Padding in pixels around the value text; the box bottom sits 20 px above the marker
		// point.
		float paddingTheta = 10;

		// draw line
		canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);

		// draw triangle top
		drawTriangle(canvas, point1.x, point1.y + 6, point1.x + 6, point1.y,
				point1.x - 6, point1.y);

		// draw triangle bottom
		drawTriangle(canvas, point2.x, point2.y - 6, point2.x + 6, point2.y,
				point2.x - 6, point2.y);

		// draw a circle
		canvas.drawCircle(point.x, point.y, radius, paint);

		// Measured at the 26 dp value size, before the paint switches to the smaller date size.
		float widthText=paint.measureText(getValue());

		Rect bounds = new Rect();
		paint.getTextBounds(String.valueOf(getValue()), 0, String.valueOf(getValue()).length(), bounds);

		// Draw arrow
		drawTriangle(canvas, getPoint().x, getPoint().y -8, getPoint().x-6, getPoint().y -20,
				getPoint().x+6,getPoint().y -20);

		// The arrow drawn just before runs from its base, 20 px above the point, down to 8 px
		// above it, so it joins the box bottom to the circle. The box spans the text width plus
		// one padding on each side and the text height plus two paddings.
		RectF rect = new RectF(getPoint().x - widthText / 2 - paddingTheta,
				getPoint().y - 20 - bounds.height() - 2 * paddingTheta,
				getPoint().x + widthText / 2 + paddingTheta, getPoint().y - 20);

		// Draw value background

		canvas.drawRoundRect(rect, 5, 5, paint);

		// Draw text
		paint.setColor(Color.rgb(0, 0, 0));
		// The shadow is removed here, so the value text and the date label are drawn without it.
		paint.clearShadowLayer();
		canvas.drawText(""+getValue(), getPoint().x - widthText / 2, getPoint().y
				- 20 - paddingTheta, paint);

		// The date text is 2 dp smaller than dateTextSize, which is 14 dp.
		paint.setTextSize(dateTextSize - ViewUtils.getPxFromDip(2));

		SimpleDateFormat sdfr = new SimpleDateFormat("EEEEEE");
		String days = (sdfr.format(graphData.getDate()));
		String dateTime = days+", "+DateFormat.getLongDateFormat(HPApplication.getContext()).format(graphData.getDate());

        // Example: point.x 10 and a 120 px label put the left edge at -50. The shift is -65, so
        // the label starts at 15. If both edges overflow, the left check runs last and wins.
        float widthDate=paint.measureText(String.valueOf(dateTime));
		// Shift the date label so it stays inside the control
		float middleTextTheta = 0;
		float widthRightLine = getPoint().x + widthDate / 2;
		float widthLeftLine = getPoint().x - widthDate / 2;
		float widthRightBorder = widthRightLine - controlWidth;
		if (widthRightBorder > 0) {
			float koef = 1.300f;
			middleTextTheta = widthRightBorder * koef;
		}

		if (widthLeftLine < 0) {
			float koef = 1.300f;
			middleTextTheta = widthLeftLine * koef;
		}

		paint.clearShadowLayer();
		// ascent is negative, so the date baseline sits |ascent| + descent below the bottom end of
		// the line.
		canvas.drawText(dateTime, (float) getPoint().x - widthDate / 2 - middleTextTheta, point2.y - paint.ascent()+paint.descent(), paint);
	}



	public void setMainPaddingTop(float mainPaddingTop) {
		this.mainPaddingTop = mainPaddingTop;
	}

	public void setMainPaddingLeft(float mainPaddingLeft) {
		this.mainPaddingLeft = mainPaddingLeft;
	}

	public void setMainPaddingRight(float mainPaddingRight) {
		this.mainPaddingRight = mainPaddingRight;
	}

	public void setMainPaddingBottom(float mainPaddingBottom) {
		this.mainPaddingBottom = mainPaddingBottom;
	}

	public void setControlWidth(int controlWidth) {
		this.controlWidth = controlWidth;
	}

	public void setControlHeight(int controlHeight) {
		this.controlHeight = controlHeight;
	}

	public GraphData getGraphData() {
		return graphData;
	}

	public void setGraphData(GraphData graphData) {
		this.graphData = graphData;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

}

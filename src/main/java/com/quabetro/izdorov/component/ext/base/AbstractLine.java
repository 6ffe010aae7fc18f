/*
 * Keeps the two end points that a subclass's draw reads; the setters store the Point objects
 * themselves, so later changes to them show at the next draw.
 */
package com.quabetro.izdorov.component.ext.base;

import android.graphics.Canvas;
import android.graphics.Point;

/**
 * base class for chart lines and areas, drawn between two points in pixels
 */
public abstract class AbstractLine {
    protected Point point1;
    protected Point point2;

    public void setPoint1(Point point1) {
        this.point1 = point1;
    }

    public void setPoint2(Point point2) {
        this.point2 = point2;
    }

    public abstract void draw(Canvas canvas);
}

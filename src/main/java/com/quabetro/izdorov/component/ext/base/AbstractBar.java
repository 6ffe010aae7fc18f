/*
 * Holds the corner points of a drawable chart element, which subclasses paint in draw. In
 * BarChart, point1 is the top-left of the full bar and point2 the bottom-right on the baseline.
 * exPoint1 is the top-left of the executed part. The points are plain references set from outside.
 */
package com.quabetro.izdorov.component.ext.base;

import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * base class for chart elements
 */
public abstract class AbstractBar {
    protected PointF point1;
    protected PointF point2;
    /**
     * BarChart sets this to the top of the executed value at the bar's left edge and uses it for
     * hit testing.
     */
    protected PointF exPoint1;
    protected PointF exPoint2;

    public void setPoint1(PointF point1) {
        this.point1 = point1;
    }

    public PointF getPoint1() {
        return point1;
    }

    public void setPoint2(PointF point2) {
        this.point2 = point2;
    }

    public PointF getPoint2() {
        return point2;
    }

    public abstract void draw(Canvas canvas);

    public PointF getExPoint1() {
        return exPoint1;
    }

    public void setExPoint1(PointF exPoint1) {
        this.exPoint1 = exPoint1;
    }

    public PointF getExPoint2() {
        return exPoint2;
    }

    public void setExPoint2(PointF exPoint2) {
        this.exPoint2 = exPoint2;
    }
}

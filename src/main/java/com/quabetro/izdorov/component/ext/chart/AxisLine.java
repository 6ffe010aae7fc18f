/*
 * Draws a horizontal grid line in grey between its two points and, when a value is set, a black
 * numeric label to the left of the line's start, vertically aligned with it. The value is rounded
 * before display, and whole numbers lose their trailing ".0".
 */
package com.quabetro.izdorov.component.ext.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.quabetro.izdorov.component.ext.base.AbstractLine;
import com.quabetro.izdorov.utils.ViewUtils;

public class AxisLine extends AbstractLine {
    private Float value;
    /**
     * Converted from dip once, when the class loads, and shared by all instances.
     */
    private static final float textSize = ViewUtils.getPxFromDip(13);
    private static final float space = ViewUtils.getPxFromDip(4);


    public void setvalue(Float value){
        this.value = value;
    }

    @Override
    public void draw(Canvas canvas) {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        linePaint.setColor(Color.rgb(119, 119, 119));
        linePaint.setStrokeWidth(2);
        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, linePaint);

        linePaint.setColor(Color.rgb(0, 0, 0));
        linePaint.setTextSize(textSize);
        if(value != null){
            // Overwrites the stored value with its rounded form, so later draws round the already
            // rounded number.
            value = getRoundValue(value);
            int textWidth = (int)linePaint.measureText(String.valueOf(value));
            // Tenths test: 2.0 gives 20 % 10 == 0 and prints "2", while 2.5 prints "2.5"; the
            // label's right edge sits space pixels left of point1.
            canvas.drawText((value*10f%10f == 0 ? value.toString().replace(".0", "") : value).toString(),
            point1.x - space - textWidth, point1.y + linePaint.descent() + linePaint.getStrokeWidth(), linePaint);
        }
    }

    /**
     * Rounds to two decimals, then to one decimal when the hundredths digit is above 5: 3.456
     * becomes 3.46, and its digit 6 is above 5, so the result is 3.5; 3.454 becomes 3.45, and its
     * digit 5 is not above 5, so it stays 3.45.
     */
    private float getRoundValue(float value){
        float res = value;
        res = (Math.round(res * 100f) / 100f);
        if((res * 100) % 10 > 5){
            res = (Math.round(res * 10f) / 10f);
        }
        return res;
    }
}

/*
 * Holds text appearance values: size, normal color, selected color, typeface style, top and bottom
 * padding, and an optional typeface. Each constructor fills a different subset, and the rest keep
 * their field defaults. Only the typeface can be changed after construction. getTypeface falls
 * back to a default typeface built from the style when none is set.
 */
package com.quabetro.izdorov.component.ext;

import android.graphics.Typeface;

public class UTextStyle {
    private int size;
    private int color = UTextStyle.colorDef;
    /**
     * Starts as the normal default color; the one-argument constructor keeps that, while the
     * two-argument and typeface constructors replace it with colorDefSel.
     */
    private int colorSel = UTextStyle.colorDef;
    /**
     * Left at 0 by constructors without a style argument, which equals Typeface.NORMAL.
     */
    private int style;
    /**
     * -1 is the unset value for both paddings; every constructor without padding arguments keeps
     * or rewrites it.
     */
    private int paddingTop = -1;
    private int paddingBottom = -1;
    private static int colorDef = 0xff000000;
    private static int colorDefSel = 0xffffffff;
    private Typeface typeface;

    /**
     * Shared static styles; nothing in the shown code assigns them.
     */
    public static UTextStyle TSBase;
    public static UTextStyle TSBaseSmall;
    public UTextStyle(int size) {
        this.size = size;
    }

    public UTextStyle(int size, int color) {
        this.size = size;
        this.color = color;
        colorSel = UTextStyle.colorDefSel;
        style = Typeface.NORMAL;
        paddingBottom = -1;
        paddingTop = -1;
    }

    public UTextStyle(int size, int color, int colorSel) {
        this.size = size;
        this.color = color;
        this.colorSel = colorSel;
        paddingBottom = -1;
        paddingTop = -1;
    }

    public UTextStyle(int size, int color, int colorSel, int style) {
        this.size = size;
        this.color = color;
        this.colorSel = colorSel;
        this.style = style;
        paddingBottom = -1;
        paddingTop = -1;
    }

    public UTextStyle(int size, int color, int colorSel, int paddingTop, int paddingBottom) {
        this.size = size;
        this.color = color;
        this.colorSel = colorSel;
        this.paddingBottom = paddingBottom;
        this.paddingTop = paddingTop;
    }

    public UTextStyle(int size, int color, int colorSel, int style, int paddingTop, int paddingBottom) {
        this.size = size;
        this.color = color;
        this.colorSel = colorSel;
        this.style = style;
        this.paddingBottom = paddingBottom;
        this.paddingTop = paddingTop;
    }

    public UTextStyle(int size, int color, Typeface typeface, int style) {
        this.size = size;
        this.color = color;
        this.colorSel = colorDefSel;
        this.style = style;
        this.paddingBottom = -1;
        this.paddingTop = -1;
        this.typeface = typeface;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }

    public int getColor() {
        return color;
    }

    public int getColorSel() {
        return colorSel;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        // Without an explicit typeface, a default one is built from the stored style each time
        // this is called.
        return (typeface != null) ? typeface : Typeface.defaultFromStyle(getStyle());
    }
}

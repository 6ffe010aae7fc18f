/*
 * Maps each kind of nutrition item to a color resource id.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;

/**
 * Kind of a nutrition item; the color is the resource id its title is drawn in.
 */
public enum NutritionItemType {
    YELLOW(R.color.yellow),
    GREEN(R.color.green),
    RED(R.color.red);

    /**
     * An R.color id, not an ARGB value; it must be resolved through the resources before drawing.
     */
    private Integer color;

    NutritionItemType(Integer color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}

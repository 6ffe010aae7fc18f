/*
 * Five cell states: NONE and four colors, with NONE as ordinal 0.
 */
package com.quabetro.izdorov.model.enums.ext;

public enum CellActivityType {
    NONE,
    RED,
    YELLOW,
    GREEN,
    GRAY
}

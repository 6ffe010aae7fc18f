/*
 * Four choices of points to draw: FIRST, SECOND, BOTH or EMPTY.
 */
package com.quabetro.izdorov.model.enums;

public enum DrawPoint {
    FIRST,
    SECOND,
    BOTH,
    EMPTY
}

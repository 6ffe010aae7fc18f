/*
 * Pair of an item id and its display text, set only through the constructor; used as one choice of
 * a wheel or spinner.
 */
package com.quabetro.izdorov.utils;

/**
 * One entry of a wheel or spinner: the id of the item it stands for and the text shown.
 */
public class WheelData {
    private Long id;
    private String value;

    public WheelData(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

/*
 * Holds two resource ids for a menu entry; both are ints and neither can change after
 * construction.
 */
package com.quabetro.izdorov.model.other;

/**
 * One menu entry: a drawable id (-1 for none) and a string id for its text.
 */
public class MenuItemData {
    private int imageId;
    /**
     * A string resource id, not the text itself.
     */
    private int name;

    public MenuItemData(int imageId, int name) {
        this.imageId = imageId;
        this.name = name;
    }

    public int getImageId() {
        return imageId;
    }

    public int getName() {
        return name;
    }
}

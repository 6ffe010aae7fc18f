/*
 * Mutable holder for the attachment viewer, filled through setters; both fields are null until
 * set.
 */
package com.quabetro.izdorov.model.other.othertest;

import java.util.List;

/**
 * What the attachment viewer shows for an other examination: its files and its description.
 */
public class ZoomData {
    private List<ZoomImage> images;
    private String description;

    public List<ZoomImage> getImages() {
        return images;
    }

    /**
     * Stores the list reference as given, so later changes by the caller show through here.
     */
    public void setImages(List<ZoomImage> images) {
        this.images = images;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

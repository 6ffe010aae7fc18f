/*
 * Pairs a photo file name, fixed at construction, with a mutable ImageStatus.
 */
package com.quabetro.izdorov.model.other;

import com.quabetro.izdorov.model.enums.ImageStatus;

/**
 * A profile photo by file name, with its download state; it starts as not loaded.
 */
public class ImageData {
    private String name;
    /**
     * Every new instance starts at NO_UPLOADED; only setImageStatus moves it on.
     */
    private ImageStatus imageStatus = ImageStatus.NO_UPLOADED;

    public ImageData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ImageStatus getImageStatus() {
        return imageStatus;
    }

    public void setImageStatus(ImageStatus imageStatus) {
        this.imageStatus = imageStatus;
    }
}

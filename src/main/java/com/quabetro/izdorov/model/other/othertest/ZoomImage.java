/*
 * Mutable description of one viewer attachment, filled field by field through setters.
 */
package com.quabetro.izdorov.model.other.othertest;

import com.quabetro.izdorov.model.entity.otherexaminations.OtherExaminationFileE;

/**
 * One attachment in the viewer: its file row, local path and name. Only an available attachment
 * can be shown.
 */
public class ZoomImage {
    /**
     * False until set, so an image whose setter never runs counts as unavailable.
     */
    private boolean isAvaileble;
    private String path;
    private String name;
    /**
     * The OtherExaminationFileE row this attachment comes from; null until set.
     */
    private OtherExaminationFileE file;

    public boolean getIsAvaileble() {
        return isAvaileble;
    }

    public void setIsAvaileble(boolean isAvaileble) {
        this.isAvaileble = isAvaileble;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public OtherExaminationFileE getFile() {
        return file;
    }

    public void setFile(OtherExaminationFileE file) {
        this.file = file;
    }
}

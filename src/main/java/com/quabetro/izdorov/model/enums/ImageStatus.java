/*
 * Three image upload states: UPLOAD, IN_PROGRESS and NO_UPLOADED.
 */
package com.quabetro.izdorov.model.enums;

public enum ImageStatus {
    UPLOAD,
    IN_PROGRESS,
    NO_UPLOADED
}

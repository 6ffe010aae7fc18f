/*
 * Matches a file name against a fixed list of extensions to get a MIME type string.
 */
package com.quabetro.izdorov.model.enums;

/**
 * MIME type of an other-examination attachment, chosen by the file's extension.
 */
public enum OTContentType {
    PNG(".png", "image/png"),
    JPG(".jpg", "image/jpeg"),
    JPEG(".jpeg", "image/jpeg"),
    GIF(".gif", "image/gif"),
    BMP(".bmp", "image/bmp"),
    PDF(".pdf", "application/pdf");

    private String extension;
    private String value;

    OTContentType(String extension, String value) {
        this.extension = extension;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns null when the name ends with none of the known extensions.
     */
    public static OTContentType getContentType(String fileName) {
        // Lower-casing first makes the match case-insensitive. For example, "SCAN.PDF" becomes
        // "scan.pdf", ends with ".pdf" and yields PDF with the value application/pdf. A null name
        // throws.
        String name = fileName.toLowerCase();
        for (OTContentType type : values()) {
            if (name.endsWith(type.extension)) {
                return type;
            }
        }
        return null;
    }
}

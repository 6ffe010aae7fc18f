/*
 * Describes one gallery tile by its image path, file name, stored row id and two flags. The two
 * shorter constructors fill in defaults and pass them to the full one, so every tile gets its
 * inner id from one place. Only the active flag can change after construction.
 */
package com.quabetro.izdorov.model.entity.otherexaminations;

/**
 * One tile of the attachment gallery. Not a table. Inactive tiles are attachments marked for
 * deletion (or the add tile); unavailable tiles are files that can't be previewed, such as PDFs.
 * The inner id tells tiles apart within the running app.
 */
public class OtherExaminationBitmap {

    /**
     * Shared by all instances and starts at 0 whenever the class is loaded, so inner ids restart
     * with the process and must not be persisted.
     */
    private static int nextInnerId = 0;

    private int innerId;
    private String imagePath;
    private String fileName;
    private Long id;
    private boolean active;
    private boolean available;

    /**
     * Available, without file name or id; with a null path this is the add tile.
     */
    public OtherExaminationBitmap(String imagePath, boolean active) {
        this(imagePath, null, null, active, true);
    }

    /**
     * A file not stored yet, so without an id.
     */
    public OtherExaminationBitmap(String imagePath, String fileName, boolean active, boolean available) {
        this(imagePath, fileName, null, active, available);
    }

    /**
     * id is the row id of the stored OtherExaminationFileE.
     */
    public OtherExaminationBitmap(String imagePath, String fileName, Long id, boolean active, boolean available) {
        // Post-increment: the first tile gets 0 and leaves the counter at 1, and the next tile
        // gets 1.
        this.innerId = nextInnerId++;
        this.imagePath = imagePath;
        this.fileName = fileName;
        this.id = id;
        this.active = active;
        this.available = available;
    }

    public int getInnerId() {
        return innerId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isAvailable() {
        return available;
    }
}

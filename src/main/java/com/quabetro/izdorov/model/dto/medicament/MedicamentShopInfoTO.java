/*
 * Holds the text sections of a medicament's shop description (reason, description, contents,
 * additional information and how to use) together with a video. All are plain strings read through
 * getters.
 */
package com.quabetro.izdorov.model.dto.medicament;

/**
 * Shop description of a medicament, the top-level object of the shop's product info answer.
 */
public class MedicamentShopInfoTO {

    private String reason;
    private String description;
    private String contents;
    private String additional;
    /**
     * The underscore is kept in the getter name as well, which gives getHow_use.
     */
    private String how_use;
    /**
     * Address of the product video; empty or null when there is none.
     */
    private String video;

    public String getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    public String getContents() {
        return contents;
    }

    public String getAdditional() {
        return additional;
    }

    public String getHow_use() {
        return how_use;
    }

    public String getVideo() {
        return video;
    }
}

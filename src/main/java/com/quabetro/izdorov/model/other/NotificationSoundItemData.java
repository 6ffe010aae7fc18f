/*
 * Immutable pair of a sound's display title and its raw resource id.
 */
package com.quabetro.izdorov.model.other;

/**
 * A notification sound the user can pick: its title and its raw resource id.
 */
public class NotificationSoundItemData {
    private String title;
    /**
     * A raw resource id, not a file path or URI.
     */
    private int soundId;

    public NotificationSoundItemData(String title, int soundId) {
        this.title = title;
        this.soundId = soundId;
    }

    public String getTitle() {
        return title;
    }

    public int getSoundId() {
        return soundId;
    }
}

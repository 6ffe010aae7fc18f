/*
 * Immutable page description built in one constructor call from two texts and two resource ids.
 */
package com.quabetro.izdorov.model.other;

/**
 * One tutorial page: title and text (empty when the image says it all), a drawable id and a string
 * id of the page's link (0 for none).
 */
public class TutorialData {
    private String title;
    private String contentText;
    /**
     * Drawable resource id of the page image.
     */
    private int image;
    /**
     * A string resource id, where 0 means the page has no link; check for 0 before resolving it.
     */
    private int url;

    public TutorialData(String title, String contentText, int image, int url) {
        this.title = title;
        this.contentText = contentText;
        this.image = image;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public int getImage() {
        return image;
    }

    public int getUrl() {
        return url;
    }
}

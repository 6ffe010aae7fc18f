/*
 * Four image categories, each with a string resource for its localized name and a short letter
 * code such as "LT".
 */
package com.quabetro.izdorov.model.enums;

import android.content.res.Resources;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum ImageType {

    IMAGE_MEDICAMENTS(R.string.image_medicaments, "M"),
    IMAGE_LAB_TESTS(R.string.image_lab_tests, "LT"),
    IMAGE_OTHER_TESTS(R.string.image_other_tests, "OT"),
    IMAGE_PROFILE(R.string.image_profile, "P");

    /**
     * The name field is a resource id; this resolves it through the application's resources on
     * every call.
     */
    public String getName() {
        Resources res = HPApplication.getInstance().getResources();
        return res.getString(name);
    }

    public String getLetter() {
        return letter;
    }

    private int name;
    private String letter;

    ImageType(int name, String letter) {
        this.name = name;
        this.letter = letter;
    }
}

/*
 * Two genders, each with a numeric value (1 or 2) and a string resource for its localized label.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum GenderType {
    M(1, R.string.user_profile_male),
    F(2, R.string.user_profile_female);

    private int value;
    private int strId;

    GenderType(int value, int strId) {
        this.value = value;
        this.strId = strId;
    }

    public int getValue() {
        return value;
    }

    public String getStrValue() {
        return HPApplication.getInstance().getString(strId);
    }

    /**
     * 0 gives M, 1 gives F, and any other number gives null, so callers must handle a null result.
     */
    public static GenderType getGenderType(int genderType) {

        GenderType mGenderType = null;

        switch (genderType) {
            case 0:
                mGenderType = M;
                break;
            case 1:
                mGenderType = F;
                break;
            default:
                break;
        }

        return mGenderType;
    }
}

/*
 * Three activity levels, each pairing a numeric code from 0 to 2 with a label resource, plus a
 * lookup that maps an int code back to a constant.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum SportActivityType {
    TYPE_1(0L, R.string.user_profile_activity_level_0),
	TYPE_2(1L, R.string.user_profile_activity_level_1),
    TYPE_3(2L, R.string.user_profile_activity_level_2);

    /**
     * Boxed Long code stored for each level; getSportActivityType takes a plain int instead.
     */
    private Long value;
    private int strId;

    SportActivityType(Long value, int strId){
        this.value = value;
        this.strId = strId;
    }

    public Long getValue(){
        return value;
    }

    public String getStrValue(){
        return HPApplication.getInstance().getString(strId);
    }

    /**
     * Any code outside 0..2, such as -1 or 5, falls back to TYPE_1, so this never returns null.
     */
    public static SportActivityType getSportActivityType(int value){
        SportActivityType sportActivityType;
        switch (value){
            case 0 : sportActivityType = TYPE_1; break;
            case 1 : sportActivityType = TYPE_2; break;
            case 2 : sportActivityType = TYPE_3; break;
            default : sportActivityType = TYPE_1;
        }
        return sportActivityType;
    }
}

/*
 * Four timing options, each keyed by one letter and a label resource, with converters between the
 * letter, a 0-3 index and the constant.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum TakeType {
    //Before meals - на голодный желудок
    //During meals - во время приема пищи
    //After meals - после еды
    //Any - в любое время

    B(R.string.before),
    D(R.string.during),
    A(R.string.after),
    N(R.string.any);

    private int value;

    TakeType(int value){
        this.value = value;
    }

    public String getValue() {
        return (HPApplication.getInstance().getString(value));
    }

    /**
     * Matches the exact single letter, case-sensitive; lowercase, null or any other string returns
     * null.
     */
    public static TakeType getTakeType(String val) {
        if ("B".equals(val)) return B;
        if ("D".equals(val)) return D;
        if ("A".equals(val)) return A;
        if ("N".equals(val)) return N;
        return null;
    }

    /**
     * Any index other than 0, 1 or 2, including negatives, maps to N.
     */
    public static TakeType getTakeTypeByIndex(int index) {
        switch (index) {
            case 0:
                return B;
            case 1:
                return D;
            case 2:
                return A;
            default:
                return N;
        }
    }

    /**
     * Inverse of getTakeTypeByIndex for all four constants; a null argument throws
     * NullPointerException from the switch.
     */
    public static int getIndexByTakeType(TakeType tt) {
        switch (tt) {
            case B:
                return 0;
            case D:
                return 1;
            case A:
                return 2;
            default:
                return 3;

        }
    }
}

/*
 * Twenty-four month labels for graphs: twelve full month names numbered 0 to 11 and twelve mid
 * labels numbered 100 to 111, each pointing to a string resource. getValue turns one constant into
 * text, and getMonthByID does the same starting from the plain numeric id.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum GraphMonth {

    /**
     * Ids 0 to 11 use the same zero-based month numbering as java.util.Calendar, so JANUARY is 0
     * and DECEMBER is 11.
     */
    JANUARY(0, R.string.january),
    FEBRUARY(1, R.string.february),
    MARCH(2, R.string.march),
    APRIL(3, R.string.april),
    MAY(4, R.string.may),
    JUNE(5, R.string.june),
    JULY(6, R.string.july),
    AUGUST(7, R.string.august),
    SEPTEMBER(8, R.string.september),
    OCTOBER(9, R.string.october),
    NOVEMBER(10, R.string.november),
    DECEMBER(11, R.string.december),

    /**
     * The mid variants add 100 to the month's id, so JUNE is 5 and JUNE_MID is 105; the offset
     * keeps the two sets from colliding in getMonthByID.
     */
    JANUARY_MID(100, R.string.january_mid),
    FEBRUARY_MID(101, R.string.february_mid),
    MARCH_MID(102, R.string.march_mid),
    APRIL_MID(103, R.string.april_mid),
    MAY_MID(104, R.string.may_mid),
    JUNE_MID(105, R.string.june_mid),
    JULY_MID(106, R.string.july_mid),
    AUGUST_MID(107, R.string.august_mid),
    SEPTEMBER_MID(108, R.string.september_mid),
    OCTOBER_MID(109, R.string.october_mid),
    NOVEMBER_MID(110, R.string.november_mid),
    DECEMBER_MID(111, R.string.december_mid);

    GraphMonth(int monthID, int value) {
        this.monthID = monthID;
        this.value = value;
    }

    private int monthID;
    private int value;

    public int getMonthID() {
        return monthID;
    }

    /**
     * Looks the label up in the application's resources on every call, so the text follows the
     * current locale rather than being cached.
     */
    public String getValue() {
        return HPApplication.getInstance().getString(value);
    }

    /**
     * Each case mirrors one constant's monthID: 4 returns the MAY label and 104 the MAY_MID label.
     * Any other id, such as 12 or 99, matches no case and returns the empty string instead of
     * throwing.
     */
    public static String getMonthByID(int monthID) {

        String month = "";

        // Adding a constant also needs a matching case here, since the switch lists ids by hand
        // instead of scanning values().
        switch (monthID) {
            case 0:
                month = JANUARY.getValue();
                break;
            case 1:
                month = FEBRUARY.getValue();
                break;
            case 2:
                month = MARCH.getValue();
                break;
            case 3:
                month = APRIL.getValue();
                break;
            case 4:
                month = MAY.getValue();
                break;
            case 5:
                month = JUNE.getValue();
                break;
            case 6:
                month = JULY.getValue();
                break;
            case 7:
                month = AUGUST.getValue();
                break;
            case 8:
                month = SEPTEMBER.getValue();
                break;
            case 9:
                month = OCTOBER.getValue();
                break;
            case 10:
                month = NOVEMBER.getValue();
                break;
            case 11:
                month = DECEMBER.getValue();
                break;
            case 100:
                month = JANUARY_MID.getValue();
                break;
            case 101:
                month = FEBRUARY_MID.getValue();
                break;
            case 102:
                month = MARCH_MID.getValue();
                break;
            case 103:
                month = APRIL_MID.getValue();
                break;
            case 104:
                month = MAY_MID.getValue();
                break;
            case 105:
                month = JUNE_MID.getValue();
                break;
            case 106:
                month = JULY_MID.getValue();
                break;
            case 107:
                month = AUGUST_MID.getValue();
                break;
            case 108:
                month = SEPTEMBER_MID.getValue();
                break;
            case 109:
                month = OCTOBER_MID.getValue();
                break;
            case 110:
                month = NOVEMBER_MID.getValue();
                break;
            case 111:
                month = DECEMBER_MID.getValue();
                break;
        }

        return month;
    }

}

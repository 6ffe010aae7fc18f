/*
 * Calendar months numbered 1 to 12, each holding a string resource for its localized name;
 * getMonth turns a month number into that name.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum Month {

    /**
     * The first argument is the string resource and the second the month number, so the id field
     * holds a resource id, not a month.
     */
    JAN(R.string.january, 1),
    FEB(R.string.february, 2),
    MAR(R.string.march, 3),
    APR(R.string.april, 4),
    MAY(R.string.may, 5),
    JUN(R.string.june, 6),
    JUL(R.string.july, 7),
    AUG(R.string.august, 8),
    SEP(R.string.september, 9),
    OCT(R.string.october, 10),
    NOV(R.string.november, 11),
    DEC(R.string.december, 12);

    private int id;
    private int MonthOfYear;

    Month(int id, int MonthOfYear) {
        this.id = id;
        this.MonthOfYear = MonthOfYear;
    }

    public int getId() {
        return id;
    }

    public int getMonthOfYear() {
        return MonthOfYear;
    }

    /**
     * Unlike GraphMonth.getMonthByID, numbering starts at 1: 3 returns the march text here, while
     * GraphMonth needs 2. Any number outside 1 to 12 leaves id at 0, which names no resource, so
     * getString throws Resources.NotFoundException instead of returning text.
     */
    public static String getMonth(int monthOfYear) {

        int id = 0;

        switch (monthOfYear){
            case 1 : id = JAN.getId();
                break;
            case 2 : id = FEB.getId();
                break;
            case 3 : id = MAR.getId();
                break;
            case 4 : id = APR.getId();
                break;
            case 5 : id = MAY.getId();
                break;
            case 6 : id = JUN.getId();
                break;
            case 7 : id = JUL.getId();
                break;
            case 8 : id = AUG.getId();
                break;
            case 9 : id = SEP.getId();
                break;
            case 10 : id = OCT.getId();
                break;
            case 11 : id = NOV.getId();
                break;
            case 12 : id = DEC.getId();
                break;
        }
        return HPApplication.getInstance().getResources().getString(id);
    }
}

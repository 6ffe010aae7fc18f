/*
 * Four parts of the day, each with an order number, a string resource for its localized label and
 * a one-letter code, plus lookups from a letter or a label back to the constant.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

public enum DayTime {

    /*
    * 'M', 'N', 'E', 'U'
    * M – morning ; N – noon ; E – evening ; U – any time.
    * */

    M(1, R.string.morning, "M"),
    N(2, R.string.noon, "N"),
    E(3, R.string.evening, "E"),
    U(4, R.string.any_time, "U");

    DayTime(int num, int value, String letter){

        this.value = value;
        this.num = num;
        this.letter = letter;
    }

    /**
     * A string resource id, resolved to text by getValue on each call, so the label follows the
     * current locale.
     */
    private int value;
    private int num;
    private String letter;

    public String getValue() {
        return HPApplication.getInstance().getString(value);
    }

    public int getNum() {
        return num;
    }

    public String getDayTimeLetter() {
        return this.letter;
    }

    /**
     * Exact, case-sensitive match: "N" returns N, but "n", null or any other letter returns null.
     */
    public static DayTime getDayTime(String letter) {

        DayTime mDayTime = null;

        if (M.getDayTimeLetter().equals(letter)) mDayTime = DayTime.M;
        else if(N.getDayTimeLetter().equals(letter)) mDayTime = DayTime.N;
        else if(E.getDayTimeLetter().equals(letter)) mDayTime = DayTime.E;
        else if(U.getDayTimeLetter().equals(letter)) mDayTime = DayTime.U;

        return mDayTime;
    }

    /**
     * Compares against the localized labels, so a word matches only in the language it came from;
     * no match returns null.
     */
    public static DayTime getDayTimeByString(String word) {

        DayTime mDayTime = null;

        if (M.getValue().equals(word)) mDayTime = DayTime.M;
        else if(N.getValue().equals(word)) mDayTime = DayTime.N;
        else if(E.getValue().equals(word)) mDayTime = DayTime.E;
        else if(U.getValue().equals(word)) mDayTime = DayTime.U;

        return mDayTime;
    }
}

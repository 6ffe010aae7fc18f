/*
 * Represents each day of the week three ways: a bit flag for packing several days into one number,
 * a 1-7 day number, and a label resource. The static converters pack a set or list into a Long by
 * adding flags and unpack a Long back into a set, from which the list form is built. getDay
 * separately turns a 0-6 index into the full day name.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.app.HPApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum WeekDay {

    SUN((byte) 0x1, 1, R.string.sun),
    MON((byte) 0x2, 2, R.string.mon),
    TUE((byte) 0x4, 3, R.string.tue),
    WED((byte) 0x8, 4, R.string.wed),
    THU((byte) 0x10, 5, R.string.thu),
    FRI((byte) 0x20, 6, R.string.fri),
    SAT((byte) 0x40, 7, R.string.sat);

    /**
     * Distinct powers of two, SUN 1 through SAT 64, so adding different days never carries and a
     * whole week fits in the low seven bits.
     */
    private byte bitFlag;
    /**
     * Sunday-first numbering from 1 to 7.
     */
    private int dayOfWeek;

    private int value;

    WeekDay(byte bitFlag, int dayOfWeek, int value){
        this.bitFlag = bitFlag;
        this.dayOfWeek = dayOfWeek;
        this.value = value;
    }

    public byte getBitFlag() {
        return bitFlag;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public String getValue() {
        return HPApplication.getInstance().getString(value);
    }

    /**
     * Sums flags; because a Set holds each day at most once the sum equals a bitwise OR, e.g.
     * {MON, WED} gives 2 + 8 = 10, and an empty set gives 0.
     */
    public static Long convertFromSetToLong(Set<WeekDay> data) {
        Long result = 0l;
        for (WeekDay day : data) {
            result+=day.getBitFlag();
        }
        return result;
    }

    /**
     * Unlike the Set version, a list holding the same day twice adds its flag twice, e.g. [MON,
     * MON] gives 4, which decodes as TUE.
     */
    public static Long convertFromListToLong(List<WeekDay> data) {
        Long result = 0l;
        for (WeekDay day : data) {
            result+=day.getBitFlag();
        }
        return result;
    }

    /**
     * Built from the decoded set, so list order follows HashSet iteration rather than day order.
     */
    public static List<WeekDay> convertFromLongToList(Long weekdays){
        List<WeekDay> result = new ArrayList<WeekDay>();
        Set<WeekDay> set = convertFromLongToSet(weekdays);
        for(WeekDay item : set)
            result.add(item);

        return result;
    }

    /**
     * A null Long yields an empty set; only the int value is read. Repeatedly strips the highest
     * remaining power of two, e.g. 42 gives 32 (FRI), then 10 gives 8 (WED), then 2 gives 2 (MON).
     */
    public static Set<WeekDay> convertFromLongToSet(Long weekdays) {
        Set<WeekDay> result = new HashSet<WeekDay>();
        if(weekdays != null){
            int binWeekDays = weekdays.intValue();
            int pow = 0;

            while(binWeekDays != 0) {
                // highest power of two not above the remaining bits
                pow = 1;
                while (pow * 2 <= binWeekDays)
                    pow *= 2;
                // Powers above 64 match no case but are still subtracted below, so such bits are
                // dropped without adding a day.
                switch (pow) {
                    case 1:
                        result.add(WeekDay.SUN);
                        break;
                    case 2:
                        result.add(WeekDay.MON);
                        break;
                    case 4:
                        result.add(WeekDay.TUE);
                        break;
                    case 8:
                        result.add(WeekDay.WED);
                        break;
                    case 16:
                        result.add(WeekDay.THU);
                        break;
                    case 32:
                        result.add(WeekDay.FRI);
                        break;
                    case 64:
                        result.add(WeekDay.SAT);
                        break;
                }
                binWeekDays -= pow;
            }
        }
        return result;
    }

    /**
     * Takes a 0-based index, Sunday first, unlike getDayOfWeek's 1-7, and returns the full day
     * name rather than the short label.
     */
    public static String getDay(int whichDay) {
        int value = 0;
        switch (whichDay) {
            case 0: value = R.string.sunday; break;
            case 1: value = R.string.monday; break;
            case 2: value = R.string.tuesday; break;
            case 3: value = R.string.wednesday; break;
            case 4: value = R.string.thursday; break;
            case 5: value = R.string.friday; break;
            case 6: value = R.string.saturday; break;
        }
        return HPApplication.getInstance().getResources().getString(value);
    }
}

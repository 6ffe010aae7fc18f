/*
 * Reminder offsets from zero to one hour in five-minute steps; each constant has a position number
 * 0 to 12 and the offset in seconds, and getDayTimeReminderType maps a position back to its
 * constant.
 */
package com.quabetro.izdorov.model.enums;

public enum DayTimeReminderType {

    _0(0, 0),
    _5(1, 5 * 60),
    _10(2, 10 * 60),
    _15(3, 15 * 60),
    _20(4, 20 * 60),
    _25(5, 25 * 60),
    _30(6, 30 * 60),
    _35(7, 35 * 60),
    _40(8, 40 * 60),
    _45(9, 45 * 60),
    _50(10, 50 * 60),
    _55(11, 55 * 60),
    _1h(12, 60 * 60);

    /**
     * The second argument is stored as value, so getValue returns seconds, not minutes: _15 gives
     * 15 * 60 = 900.
     */
    DayTimeReminderType(int num, int seconds) {
        this.value = seconds;
        this.num = num;
    }

    private int value;
    private int num;

    public int getValue() {
        return value;
    }

    public int getNum() {
        return num;
    }

    /**
     * Looks up by position, not by seconds: 3 returns _15, while 900 or any number outside 0 to 12
     * matches nothing and falls back to the default _0.
     */
    public static DayTimeReminderType getDayTimeReminderType(int num) {

        DayTimeReminderType mDayTimeReminderType = DayTimeReminderType._0;

        if(_0.getNum() == num) mDayTimeReminderType = DayTimeReminderType._0;
        else if(_5.getNum() == num) mDayTimeReminderType = DayTimeReminderType._5;
        else if(_10.getNum() == num) mDayTimeReminderType = DayTimeReminderType._10;
        else if(_15.getNum() == num) mDayTimeReminderType = DayTimeReminderType._15;
        else if(_20.getNum() == num) mDayTimeReminderType = DayTimeReminderType._20;
        else if(_25.getNum() == num) mDayTimeReminderType = DayTimeReminderType._25;
        else if(_30.getNum() == num) mDayTimeReminderType = DayTimeReminderType._30;
        else if(_35.getNum() == num) mDayTimeReminderType = DayTimeReminderType._35;
        else if(_40.getNum() == num) mDayTimeReminderType = DayTimeReminderType._40;
        else if(_45.getNum() == num) mDayTimeReminderType = DayTimeReminderType._45;
        else if(_50.getNum() == num) mDayTimeReminderType = DayTimeReminderType._50;
        else if(_55.getNum() == num) mDayTimeReminderType = DayTimeReminderType._55;
        else if(_1h.getNum() == num) mDayTimeReminderType = DayTimeReminderType._1h;

        return mDayTimeReminderType;
    }
}

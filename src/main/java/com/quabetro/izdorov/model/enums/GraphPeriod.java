/*
 * Graph time ranges from seven days to the full history, each holding a string resource for its
 * label, plus four factory methods that pick the ranges offered for actions, medicaments, lab
 * tests and self-measurements.
 */
package com.quabetro.izdorov.model.enums;

import com.quabetro.izdorov.R;

import java.util.ArrayList;
import java.util.List;

public enum GraphPeriod {

    DAYS7(R.string.period_7_days),
    DAYS14(R.string.period_14_days),
    MONTH1(R.string.period_1_month),
    MONTH3(R.string.period_3_months),
    MONTH6(R.string.period_6_months),
    YEAR1(R.string.period_1_year),
    YEAR3(R.string.period_3_years),
    YEAR10(R.string.period_10_years),
    FULL(R.string.period_full);

    GraphPeriod(int id) {
        this.id = id;
    }

    private int id;

    public int getId() {
        return id;
    }

    /**
     * Each call builds a new ArrayList in the order the items are added, so a caller changing it
     * does not affect later calls.
     */
    public static List<GraphPeriod> getAllItemsForAction() {
        List<GraphPeriod> list = new ArrayList<>();
        list.add(MONTH1);
        list.add(MONTH3);
        list.add(MONTH6);
        list.add(YEAR1);
        list.add(YEAR3);
        return list;
    }

    /**
     * Same five ranges as the action list, built separately.
     */
    public static List<GraphPeriod> getAllItemsForMedicament() {
        List<GraphPeriod> list = new ArrayList<>();
        list.add(MONTH1);
        list.add(MONTH3);
        list.add(MONTH6);
        list.add(YEAR1);
        list.add(YEAR3);
        return list;
    }

    /**
     * Lab tests get the longer ranges, MONTH6 up to FULL, and no day-based ones.
     */
    public static List<GraphPeriod> getAllItemsForLabTests() {
        List<GraphPeriod> list = new ArrayList<>();
        list.add(MONTH6);
        list.add(YEAR1);
        list.add(YEAR3);
        list.add(YEAR10);
        list.add(FULL);
        return list;
    }

    /**
     * Self-measurements get the shortest ranges too: DAYS7 and DAYS14 come before MONTH1, and
     * YEAR10 and FULL are left out.
     */
    public static List<GraphPeriod> getAllItemsForSM() {
        List<GraphPeriod> list = new ArrayList<>();
        list.add(DAYS7);
        list.add(DAYS14);
        list.add(MONTH1);
        list.add(MONTH3);
        list.add(MONTH6);
        list.add(YEAR1);
        list.add(YEAR3);
        return list;
    }
}

/*
 * Mutable chart point made of a date and a float value.
 */
package com.quabetro.izdorov.model.other.othertest;

import java.util.Date;

/**
 * One point of a chart line: a date and its value.
 */
public class GraphData {
    private Date date;
    /**
     * Being a float, the value keeps only about seven significant digits.
     */
    private float value;

    /**
     * Leaves date null and value 0 until the setters run.
     */
    public GraphData() {
    }

    public GraphData(Date date, float value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}

/*
 * Holds one dated bar of a graph split into executed and unexecuted parts, which callers
 * accumulate with the add methods and read back as a stacked total.
 */
package com.quabetro.izdorov.model.other;

import java.util.Date;

public class BarGraphData {
    private Date date;

    /**
     * Both parts start at 0, so the add methods can be called without setting them first.
     */
    private float executedValue;
    private float unExecutedValue;

    public BarGraphData(Date date) {
        this.date = date;
    }

    public float getUnExecutedValue() {
        return unExecutedValue;
    }

    public void setUnExecutedValue(float unExecutedValue) {
        this.unExecutedValue = unExecutedValue;
    }

    public float getExecutedValue() {
        return executedValue;
    }

    public void setExecutedValue(float executedValue) {
        this.executedValue = executedValue;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void addExecutedValue(float value){
        executedValue += value;
    }

    public void addUnExecutedValue(float value){
        unExecutedValue += value;
    }

    /**
     * Total bar height, e.g. 3 executed plus 1.5 unexecuted gives 4.5.
     */
    public float getValue() {
        return executedValue+unExecutedValue;
    }
}

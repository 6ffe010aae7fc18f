/*
 * Holds one chart series' points and color for drawing; only the list and the color come from the
 * constructor.
 */
package com.quabetro.izdorov.model.other;

import com.quabetro.izdorov.model.other.othertest.GraphData;

import java.util.List;

/**
 * One self-measurement series of a chart with its line color. minValue and maxValue are set only
 * for a series drawn on its own scale; they stay null here, so every series uses the common scale.
 */
public class SMGraphData {
    private List<GraphData> graphDataList;
    private Integer color;
    private Double minValue;
    private Double maxValue;

    public SMGraphData(List<GraphData> graphDataList, Integer color) {
        this.graphDataList = graphDataList;
        this.color = color;
    }

    public List<GraphData> getGraphDataList() {
        return graphDataList;
    }

    /**
     * Unboxes the stored Integer, so the color passed to the constructor must not be null.
     */
    public int getColor() {
        return color;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }
}

/*
 * Holds three separate lists of Long ids, one each for analyses, analysis groups and analysis
 * values; the constructor starts each list empty, so every getter returns a non-null list until a
 * setter replaces it.
 */
package com.quabetro.izdorov.model.other.labtest;

import java.util.ArrayList;
import java.util.List;

/**
 * Имеет списки ид-ов тестов, групп тестов и значений тестов
 */
public class LabAnalysisUsedItem {
    private List<Long> analysisIdList;
    private List<Long> analysisGroupIdList;
    private List<Long> analysisValueIdList;

    public LabAnalysisUsedItem() {
        this.analysisIdList = new ArrayList<Long>();
        this.analysisGroupIdList = new ArrayList<Long>();
        this.analysisValueIdList = new ArrayList<Long>();
    }

    public List<Long> getAnalysisIdList() {
        return analysisIdList;
    }

    /**
     * The given list reference is stored as is, so passing null makes the getter return null, and
     * later changes to the caller's list show up here.
     */
    public void setAnalysisIdList(List<Long> analysisIdList) {
        this.analysisIdList = analysisIdList;
    }

    public List<Long> getAnalysisGroupIdList() {
        return analysisGroupIdList;
    }

    public void setAnalysisGroupIdList(List<Long> analysisGroupIdList) {
        this.analysisGroupIdList = analysisGroupIdList;
    }

    public List<Long> getAnalysisValueIdList() {
        return analysisValueIdList;
    }

    public void setAnalysisValueIdList(List<Long> analysisValueIdList) {
        this.analysisValueIdList = analysisValueIdList;
    }
}

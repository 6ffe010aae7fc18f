/*
 * Maps through ORMLite one named value, an alias with an optional marker flag, tied to a
 * LabAnalysisE. The analysis column is what fills that analysis's analysisValues collection.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LabAnalysisValueE.TABLE_NAME)
public class LabAnalysisValueE {
    public static final String FIELD_ID = "id";
    public static final String FIELD_ALIAS = "alias";
    public static final String FIELD_ANALYSIS = "analysis";
    public static final String FIELD_MARKER = "marker";

    public static final String TABLE_NAME = "labAnalysisValue";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_ALIAS)
    private String alias;

    /**
     * A boxed Boolean, so a value may have no marker at all. Unboxing a null marker throws
     * NullPointerException.
     */
    @DatabaseField(columnName = FIELD_MARKER)
    private Boolean marker;

    @DatabaseField(columnName = FIELD_ANALYSIS, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisE analysis;

    /**
     * Public no-argument constructor that ORMLite needs to build the rows it reads.
     */
    public LabAnalysisValueE() {}

    public LabAnalysisValueE(String _alias, Boolean _marker){
        alias = _alias;
        marker = _marker;
    }
    /**
     * Copies only alias and marker. The analysis link and id stay, so a stored value keeps its
     * parent after being refreshed.
     */
    public void update (LabAnalysisValueE updateValue){
        setAlias(updateValue.getAlias());
        setMarker(updateValue.getMarker());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Boolean getMarker() {
        return marker;
    }

    public void setMarker(Boolean marker) {
        this.marker = marker;
    }

    public LabAnalysisE getAnalysis() {
        return analysis;
    }

    public void setAnalysis(LabAnalysisE analysis) {
        this.analysis = analysis;
    }
}

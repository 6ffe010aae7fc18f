/*
 * Maps a lab analysis's localized texts into the table it shares with LabAnalysisGroupTypeLocE. It
 * adds unit, description and the analysis foreign column to the id, name, active flag and locale
 * that go to LocalizedE. The texts come in through the constructor, the link through setAnalysis,
 * and update merges a newer copy field by field.
 */
package com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Localized name, unit and description of a lab analysis; shares the "localizedLabAnalysis"
 * table, where its rows fill the analysis column.
 */
@DatabaseTable(tableName = LocalizedLabAnalysisE.TABLE_NAME)
public class LabAnalysisLocE extends LocalizedE {

    /**
     * Column names used by the annotations below; the analysis column differs from the groupType
     * column that the other localized class fills.
     */
    public static final String FIELD_ANALYSIS = "analysis";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_DESCRIPTION = "description";

    /**
     * Nullable text column, set by the constructor, setUnit or update.
     */
    @DatabaseField(columnName = FIELD_UNIT)
    private String unit;

    /**
     * Also nullable, filled the same way as unit.
     */
    @DatabaseField(columnName = FIELD_DESCRIPTION)
    private String description;

    /**
     * Auto-refreshed, so reading a row also loads its full LabAnalysisE object.
     */
    @DatabaseField(columnName = FIELD_ANALYSIS, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisE analysis;

    /**
     * ORMLite needs this no-argument constructor to create objects when reading rows.
     */
    public LabAnalysisLocE() {}

    /**
     * The analysis link stays null until setAnalysis is called.
     */
    public LabAnalysisLocE(Long uId, String name, Boolean active, LocaleType locale, String unit, String description) {
        // The base values are handed to LocalizedE first; unit and description are then kept here.
        super(uId, name, active, locale);
        this.unit = unit;
        this.description = description;
    }

    /**
     * Runs the base update, then copies unit, description and the analysis link; nulls overwrite
     * the stored values.
     */
    public void update(LabAnalysisLocE newAnalysis) {
        // newAnalysis's getters are called directly, so it must not be null.
        super.update(newAnalysis);
        setUnit(newAnalysis.getUnit());
        setDescription(newAnalysis.getDescription());
        setAnalysis(newAnalysis.getAnalysis());
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LabAnalysisE getAnalysis() {
        return analysis;
    }

    public void setAnalysis(LabAnalysisE analysis) {
        this.analysis = analysis;
    }
}

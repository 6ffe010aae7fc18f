/*
 * Maps localized group-type names into the table it shares with LabAnalysisLocE, adding only the
 * groupType foreign column to the LocalizedE fields. A row is built with the four-argument
 * constructor, linked with setAnalysisGroupType, and merged with a newer copy through update.
 */
package com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.other.LocalizedE;
import com.quabetro.izdorov.model.enums.LocaleType;

/**
 * Localized name of a lab analysis group type; shares the "localizedLabAnalysis" table, where its
 * rows fill the groupType column.
 */
@DatabaseTable(tableName = LocalizedLabAnalysisE.TABLE_NAME)
public class LabAnalysisGroupTypeLocE extends LocalizedE {

    /**
     * This column name is used by the annotation below; it differs from the analysis column that
     * LabAnalysisLocE fills in the same table.
     */
    public static final String FIELD_GROUP_TYPE = "groupType";

    /**
     * Auto-refreshed, so the group type object is loaded together with each row.
     */
    @DatabaseField(columnName = FIELD_GROUP_TYPE, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisGroupTypeE analysisGroupType;

    /**
     * ORMLite needs this no-argument constructor to create objects when reading rows.
     */
    public LabAnalysisGroupTypeLocE() {}

    /**
     * The group type link stays null until setAnalysisGroupType is called.
     */
    public LabAnalysisGroupTypeLocE(Long uId, String name, Boolean active, LocaleType locale) {
        // The four base values go to LocalizedE; nothing is set here beyond that.
        super(uId, name, active, locale);
    }

    /**
     * Runs the base update, then replaces the group type link, possibly with null.
     */
    public void update(LabAnalysisGroupTypeLocE newGroupType) {
        super.update(newGroupType);
        // newGroupType's getter is called here, so it must not be null; the link is set after the
        // base fields are merged.
        setAnalysisGroupType(newGroupType.getAnalysisGroupType());
    }

    public LabAnalysisGroupTypeE getAnalysisGroupType() {
        return analysisGroupType;
    }

    public void setAnalysisGroupType(LabAnalysisGroupTypeE analysisGroupType) {
        this.analysisGroupType = analysisGroupType;
    }
}

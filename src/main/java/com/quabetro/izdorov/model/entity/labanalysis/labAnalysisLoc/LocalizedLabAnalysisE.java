/*
 * Maps one ORMLite table of localized lab analysis text, adding a unit, a description and two
 * optional foreign links to the columns inherited from LocalizedE. Both links auto-refresh, so
 * reading a row runs extra queries to load the referenced analysis or group type. The link whose
 * column is empty stays null.
 */
package com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisE;
import com.quabetro.izdorov.model.entity.labanalysis.LabAnalysisGroupTypeE;
import com.quabetro.izdorov.model.entity.other.LocalizedE;

/**
 * Declares every column of the "localizedLabAnalysis" table, which LabAnalysisLocE and
 * LabAnalysisGroupTypeLocE share; it is used only to create that table.
 */
@DatabaseTable(tableName = LocalizedLabAnalysisE.TABLE_NAME)
public class LocalizedLabAnalysisE extends LocalizedE {

    public static final String TABLE_NAME = "localizedLabAnalysis";
    /**
     * Changing any of these values renames a column, so tables already created on a device would
     * no longer match the mapping.
     */
    public static final String FIELD_ANALYSIS = "analysis";
    public static final String FIELD_GROUP_TYPE = "groupType";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_DESCRIPTION = "description";

    @DatabaseField(columnName = FIELD_UNIT)
    private String unit;

    @DatabaseField(columnName = FIELD_DESCRIPTION)
    private String description;

    /**
     * A row fills either analysis or groupType, depending on which class wrote it.
     */
    @DatabaseField(columnName = FIELD_ANALYSIS, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisE analysis;

    @DatabaseField(columnName = FIELD_GROUP_TYPE, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisGroupTypeE groupType;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public LocalizedLabAnalysisE() {}
}

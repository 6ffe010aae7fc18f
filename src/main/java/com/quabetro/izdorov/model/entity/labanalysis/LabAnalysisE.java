/*
 * Maps one lab analysis row through ORMLite and ties it to its group type, its LabAnalysisGroupE
 * groups, its localized texts, its possible values and the users' results. Each linked collection
 * is filled from the child table whose foreign column points back at this row, and is loaded
 * lazily. Equality, hashing and sort order all rest on analysisId rather than on the
 * database-generated id, so analysisId must be set before an entity is compared, sorted or put in
 * a set.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisLocE;
import com.quabetro.izdorov.model.enums.LabAnalysisType;
import com.quabetro.izdorov.model.other.IGraphParam;

import java.util.Collection;

@DatabaseTable(tableName = LabAnalysisE.TABLE_NAME)
public class LabAnalysisE implements IGraphParam, Comparable<LabAnalysisE>{
    public static final String FIELD_ID = "id";
    public static final String FIELD_ANALYSIS_ID = "analysisID";
    public static final String FIELD_GROUP = "groups";
    public static final String FIELD_GROUP_TYPE = "groupType";
    public static final String FIELD_ANALYSIS_TYPE = "analysisType";
    public static final String FIELD_ORDER = "order";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_COMMENT = "comment";
    public static final String FIELD_PV = "pV";
    public static final String FIELD_NV = "nV";

    public static final String TABLE_NAME = "labAnalysis";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_ANALYSIS_ID)
    private Long analysisId;

    /**
     * With eager = false, ORMLite gives a lazy collection that queries the child table when it is
     * iterated, not when this row is loaded. The other collections here behave the same way.
     */
    @ForeignCollectionField(eager = false)
    private Collection<LabAnalysisLocE> localizedAnalysis;

    @ForeignCollectionField(eager = false)
    private Collection<UserLabAnalysisE> userAnalysis;

    /**
     * The column stores the group type's generated id. foreignAutoRefresh makes ORMLite fetch the
     * full LabAnalysisGroupTypeE whenever this row is read.
     */
    @DatabaseField(columnName = FIELD_GROUP_TYPE, foreign = true, foreignAutoRefresh = true)
    private LabAnalysisGroupTypeE groupType;

    @ForeignCollectionField(eager = false)
    private Collection<LabAnalysisGroupE> groups;

    /**
     * ENUM_STRING stores the constant's name, so renaming a LabAnalysisType constant leaves stored
     * rows that no longer map back to any constant.
     */
    @DatabaseField(columnName = FIELD_ANALYSIS_TYPE, dataType = DataType.ENUM_STRING)
    private LabAnalysisType analysisType;

    @DatabaseField(columnName = FIELD_ORDER)
    private Long order;

    @ForeignCollectionField(eager = false)
    private Collection<LabAnalysisValueE> analysisValues;

    @DatabaseField(columnName = FIELD_PV)
    private String pV;

    @DatabaseField(columnName = FIELD_NV)
    private String nV;



    /**
     * Overwrites this entity's fields with those of newAnalysis, so a stored row can be refreshed
     * in place under its own id. The collections are taken by reference, not copied.
     * analysisValues, pV and nV are left as they were.
     */
    public void update (LabAnalysisE newAnalysis){
        setAnalysisId(newAnalysis.getAnalysisId());
        setAnalysisType(newAnalysis.getAnalysisType());
        setGroupType(newAnalysis.getGroupType());
        setGroups(newAnalysis.getGroups());
        setUserAnalysis(newAnalysis.getUserAnalysis());
        setOrder(newAnalysis.getOrder());
        setLocalizedAnalysis(newAnalysis.getLocalizedAnalysis());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public Collection<UserLabAnalysisE> getUserAnalysis() {
        return userAnalysis;
    }

    public void setUserAnalysis(Collection<UserLabAnalysisE> userAnalysis) {
        this.userAnalysis = userAnalysis;
    }

    public LabAnalysisGroupTypeE getGroupType() {
        return groupType;
    }

    public void setGroupType(LabAnalysisGroupTypeE groupType) {
        this.groupType = groupType;
    }

    public Collection<LabAnalysisGroupE> getGroups() {
        return groups;
    }

    public void setGroups(Collection<LabAnalysisGroupE> groups) {
        this.groups = groups;
    }

    public LabAnalysisType getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(LabAnalysisType analysisType) {
        this.analysisType = analysisType;
    }

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    public Collection<LabAnalysisValueE> getAnalysisValues() {
        return analysisValues;
    }

    public void setAnalysisValues(Collection<LabAnalysisValueE> analysisValues) {
        this.analysisValues = analysisValues;
    }

    public String getpV() {
        return pV;
    }

    public void setpV(String pV) {
        this.pV = pV;
    }

    public String getnV() {
        return nV;
    }

    public void setnV(String nV) {
        this.nV = nV;
    }

    public Collection<LabAnalysisLocE> getLocalizedAnalysis() {
        return localizedAnalysis;
    }

    public void setLocalizedAnalysis(Collection<LabAnalysisLocE> localizedAnalysis) {
        this.localizedAnalysis = localizedAnalysis;
    }

    /**
     * Throws NullPointerException when this analysisId is null. hashCode is overridden to
     * match, so hash-based sets and maps treat equal analyses as one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof LabAnalysisE) {
            LabAnalysisE analysisE = (LabAnalysisE) obj;
            // Compares analysisId only, so two rows with the same analysisId but different
            // generated ids count as equal.
            return analysisId.equals(analysisE.getAnalysisId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null analysisId hashes to 0, so hashing never throws, unlike equals.
        return analysisId == null ? 0 : analysisId.hashCode();
    }

    @Override
    public int compareTo(LabAnalysisE another) {
        // Orders ascending by analysisId, so for example 3 sorts before 12. This matches equals.
        // It throws NullPointerException if either side's analysisId is null, so sorting needs
        // every element's analysisId set.
        return analysisId.compareTo(another.getAnalysisId());
    }
}

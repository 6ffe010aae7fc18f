/*
 * Maps through ORMLite a group type that LabAnalysisE rows point at through their groupType
 * column, with its localized names kept in a lazy collection. Types sort by groupTypeId. Equality
 * is not overridden, so two instances are equal only when they are the same object, even if their
 * groupTypeId matches.
 */
package com.quabetro.izdorov.model.entity.labanalysis;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.labanalysis.labAnalysisLoc.LabAnalysisGroupTypeLocE;

import java.util.Collection;

@DatabaseTable(tableName = LabAnalysisGroupTypeE.TABLE_NAME)
public class LabAnalysisGroupTypeE implements Comparable<LabAnalysisGroupTypeE>{
    public static final String FIELD_ID = "id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_TYPE_ID = "groupTypeID";

    public static final String TABLE_NAME = "labAnalysisGroupType";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_TYPE_ID)
    private Long groupTypeId;

    /**
     * Filled lazily from LabAnalysisE rows whose groupType column holds this type's id.
     */
    @ForeignCollectionField(eager = false)
    private Collection<LabAnalysisE> analysis;

    @ForeignCollectionField(eager = false)
    private Collection<LabAnalysisGroupTypeLocE> localizedAnalysisGroupTypes;

    /**
     * Takes groupTypeId and both collections by reference from newType, keeping this entity's own
     * id.
     */
    public void update (LabAnalysisGroupTypeE newType){
        setGroupTypeId(newType.getGroupTypeId());
        setAnalysis(newType.getAnalysis());
        setLocalizedAnalysisGroupTypes(newType.getLocalizedAnalysisGroupTypes());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupTypeId() {
        return groupTypeId;
    }

    public void setGroupTypeId(Long groupTypeId) {
        this.groupTypeId = groupTypeId;
    }

    public Collection<LabAnalysisE> getAnalysis() {
        return analysis;
    }

    public void setAnalysis(Collection<LabAnalysisE> analysis) {
        this.analysis = analysis;
    }

    public Collection<LabAnalysisGroupTypeLocE> getLocalizedAnalysisGroupTypes() {
        return localizedAnalysisGroupTypes;
    }

    public void setLocalizedAnalysisGroupTypes(Collection<LabAnalysisGroupTypeLocE> localizedAnalysisGroupTypes) {
        this.localizedAnalysisGroupTypes = localizedAnalysisGroupTypes;
    }

    @Override
    public int compareTo(LabAnalysisGroupTypeE another) {
        // Orders ascending by groupTypeId. It throws NullPointerException when either groupTypeId
        // is null.
        return groupTypeId.compareTo(another.getGroupTypeId());
    }
}

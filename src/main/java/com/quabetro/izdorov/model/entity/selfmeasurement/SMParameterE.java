/*
 * Maps a self-measurement parameter row in smParameter that is tied to its SMCategoryE, with a
 * parameter id, an owner id, a comment, a calculable flag and lazily loaded collections of user
 * values and localized variants. The category column is the back-link from which
 * SMCategoryE.params is filled. update refreshes selected fields from another instance, and
 * compareTo sorts parameters by the generated row id.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.selfmeasurement.selfMeasurementLoc.SMParameterLocE;

import java.util.Collection;

@DatabaseTable(tableName = SMParameterE.TABLE_NAME)
public class SMParameterE implements Comparable<SMParameterE>{

    public final static String TABLE_NAME = "smParameter";

    public final static String FIELD_ID = "id";
    public final static String FIELD_PARAMETER_ID = "parameterID";
    public final static String FIELD_CATEGORY = "category";
    public final static String FIELD_OWNER_ID = "ownerId";
    public final static String FIELD_COMMENT = "comment";
    public final static String FIELD_CALCULABLE = "calculable";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_PARAMETER_ID)
    private Long parameterID;

    /**
     * Only the category's id is stored; foreignAutoRefresh loads the full SMCategoryE when a
     * parameter is read.
     */
    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private SMCategoryE category;

    /**
     * Lazy: queried from SMUserParameterE rows that point at this parameter when the collection is
     * iterated, and update never replaces it.
     */
    @ForeignCollectionField(eager = false)
    private Collection<SMUserParameterE> userParameters;

    @ForeignCollectionField(eager = false)
    private Collection<SMParameterLocE> localizedParameters;

    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerId;

    @DatabaseField(columnName = FIELD_COMMENT)
    private String comment;

    /**
     * A Boolean object, so null is possible alongside true and false, and unboxing null throws.
     */
    @DatabaseField(columnName = FIELD_CALCULABLE)
    private Boolean calculable;

    public SMParameterE() {
    }

    /**
     * Copies the parameter id, owner id, calculable flag, category and the localized-parameter
     * collection reference, while id, comment and userParameters keep their current values. A null
     * argument throws NullPointerException.
     */
    public void update(SMParameterE newParameter){
        setParameterID(newParameter.getParameterID());
        setOwnerId(newParameter.getOwnerId());
        setCalculable(newParameter.getCalculable());
        setCategory(newParameter.getCategory());
        setLocalizedParameters(newParameter.getLocalizedParameters());
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParameterID() {
        return parameterID;
    }

    public void setParameterID(Long parameterID) {
        this.parameterID = parameterID;
    }

    public SMCategoryE getCategory() {
        return category;
    }

    public void setCategory(SMCategoryE category) {
        this.category = category;
    }

    public Collection<SMUserParameterE> getUserParameters() {
        return userParameters;
    }

    public void setUserParameters(Collection<SMUserParameterE> userParameters) {
        this.userParameters = userParameters;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getCalculable() {
        return calculable;
    }

    public void setCalculable(Boolean calculable) {
        this.calculable = calculable;
    }

    public Collection<SMParameterLocE> getLocalizedParameters() {
        return localizedParameters;
    }

    public void setLocalizedParameters(Collection<SMParameterLocE> localizedParameters) {
        this.localizedParameters = localizedParameters;
    }


    /**
     * Orders by generated id: ids 12 and 5 give a positive result, so 5 comes first. A null id on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(SMParameterE another) {
        return this.id.compareTo(another.getId());
    }
}

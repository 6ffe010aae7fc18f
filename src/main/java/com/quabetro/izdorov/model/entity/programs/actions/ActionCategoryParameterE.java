/*
 * Maps one row of the actionCategoryParameter table through ORMLite annotations, with each
 * persisted field naming its column through a FIELD_* constant. Enums are stored by constant name.
 * The category is stored as the id of an ActionCategoryE row, and that row is loaded automatically
 * whenever this one is read. The database assigns id on insert. update then lets an existing
 * instance take fresh values from another one while keeping its own key and parameterID.
 */
package com.quabetro.izdorov.model.entity.programs.actions;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.enums.ActionParamType;
import com.quabetro.izdorov.model.enums.SyncStatus;
import com.quabetro.izdorov.model.other.IGraphParam;

import java.util.Set;

@DatabaseTable(tableName = ActionCategoryParameterE.TABLE_NAME)
public class ActionCategoryParameterE implements IGraphParam {

    public static final String TABLE_NAME = "actionCategoryParameter";

    /**
     * These constants are the column names the annotations use, so queries built elsewhere can
     * reuse the same spelling. Changing a value changes the column the mapping expects, and an
     * existing table would then need a matching column.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_PARAMETER_ID = "parameterID";
    public static final String FIELD_UNIT = "unit";
    public static final String FIELD_IS_CHART_REQUIRED = "isChartRequired";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_PARAM_TYPE = "paramType";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_SHOW_FOR_All = "showForAll";
    public static final String FIELD_OWNER_ID = "ownerID";
    public static final String FIELD_NAME = "name";

    /**
     * generatedId makes the database assign the key when the row is created, so an instance that
     * has not yet been saved has a null id.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_PARAMETER_ID)
    private Long parameterID;

    @DatabaseField(columnName = FIELD_UNIT)
    private String unit;

    @DatabaseField(columnName = FIELD_IS_CHART_REQUIRED)
    private Boolean isChartRequired;

    /**
     * ENUM_STRING writes the constant's name, so renaming a SyncStatus constant changes what new
     * rows hold while older rows keep the old name.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatus syncStatus;

    @DatabaseField(columnName = FIELD_PARAM_TYPE, dataType = DataType.ENUM_STRING)
    private ActionParamType paramType;

    /**
     * foreign stores only the category's id in this column. foreignAutoRefresh makes every read of
     * this row run one extra query to fill the ActionCategoryE fields.
     */
    @DatabaseField(columnName = FIELD_CATEGORY, foreign = true, foreignAutoRefresh = true)
    private ActionCategoryE category;

    @DatabaseField(columnName = FIELD_SHOW_FOR_All)
    private Boolean showForAll;

    @DatabaseField(columnName = FIELD_OWNER_ID)
    private Long ownerID;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;


    /**
     * Copies every persisted value except id and parameterID from newParam, so the receiver keeps
     * its own key. The category object is shared by reference rather than duplicated. A null
     * newParam throws NullPointerException on the first getter call.
     */
    public void update(ActionCategoryParameterE newParam)
    {
        setOwnerID(newParam.getOwnerID());
        setShowForAll(newParam.getShowForAll());
        setName(newParam.getName());
        setUnit(newParam.getUnit());
        setSyncStatus(newParam.getSyncStatus());
        setIsChartRequired(newParam.getIsChartRequired());
        setParamType(newParam.getParamType());
        setCategory(newParam.getCategory());
    }

    public void addValuesObject(UserActionValueE value) {
    }

    public void removeValuesObject(UserActionValueE value){
    }

    public void addValues(Set<UserActionValueE> values) {
    }

    public void removeValues(Set<UserActionValueE> values){
    }

    /**
     * Implements the IGraphParam member and returns null until the row has been created in the
     * database.
     */
    @Override
    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(final String unit)
    {
        this.unit = unit;
    }

    public Boolean getIsChartRequired()
    {
        return isChartRequired;
    }

    public void setIsChartRequired(final Boolean isChartRequired)
    {
        this.isChartRequired = isChartRequired;
    }

    public SyncStatus getSyncStatus()
    {
        return syncStatus;
    }

    public void setSyncStatus(final SyncStatus syncStatus)
    {
        this.syncStatus = syncStatus;
    }

    public Boolean getShowForAll()
    {
        return showForAll;
    }

    public void setShowForAll(final Boolean showForAll)
    {
        this.showForAll = showForAll;
    }

    public Long getOwnerID()
    {
        return ownerID;
    }

    public void setOwnerID(final Long ownerID)
    {
        this.ownerID = ownerID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public Long getParameterID()
    {
        return parameterID;
    }

    public void setParameterID(final Long parameterID)
    {
        this.parameterID = parameterID;
    }

    public ActionParamType getParamType()
    {
        return paramType;
    }

    public void setParamType(final ActionParamType paramType)
    {
        this.paramType = paramType;
    }

    public ActionCategoryE getCategory()
    {
        return category;
    }

    public void setCategory(ActionCategoryE category)
    {
        this.category = category;
    }
}

/*
 * Persists, through ORMLite, one user's setting for a self-measurement parameter. It holds the
 * server id, the linked user and parameter, a target flag, min and max bounds, sort and section
 * positions, a deletion flag and a sync status. update merges incoming data into an existing row
 * while keeping its local id and sync state. getSmMinMaxValue hands the bounds out as a separate
 * pair. Linked devices come either from a lazily loaded collection of link rows or from a plain
 * list that the table does not store.
 */
package com.quabetro.izdorov.model.entity.selfmeasurement;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.other.DeviceE;
import com.quabetro.izdorov.model.entity.other.DeviceLink;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.enums.SyncStatusEx;

import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "smUserParameter")
public class SMUserParameterE {

    public static final String TABLE_NAME = "smUserParameter";
    /**
     * Each annotation below takes its column name from these constants, so a column is renamed by
     * changing only the constant's value; rows already stored keep the old column name.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_USER_PARAMETER_ID = "userParameterID";
    public static final String FIELD_USER = "user";
    public static final String FIELD_PARAMETER = "parameter";
    public static final String FIELD_IS_TARGET = "isTarget";
    public static final String FIELD_MIN_VALUE = "minValue";
    public static final String FIELD_MAX_VALUE = "maxValue";
    public static final String FIELD_SYNC_STATUS = "syncStatus";
    public static final String FIELD_SORT_INDEX = "sortIndex";
    public static final String FIELD_DELETE_FLAG = "deleteFlag";
    public static final String FIELD_SECTION_INDEX = "sectionIndex";

    /**
     * generatedId makes the database assign the id on insert, so it stays null on a new object
     * until the row is created.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_SORT_INDEX)
    private Long sortIndex;

    @DatabaseField(columnName = FIELD_USER_PARAMETER_ID)
    private Long userParameterId; //id параметра на сервере

    /**
     * foreignAutoRefresh makes ORMLite load the whole UserE row whenever this row is read, not
     * just its id.
     */
    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;  //сам юзер, которым вносятся данные

    @DatabaseField(columnName = FIELD_IS_TARGET)
    private Boolean isTarget; //явяется ли основным параметром или нет

    @DatabaseField(columnName = FIELD_MIN_VALUE)
    private Double minValue;

    @DatabaseField(columnName = FIELD_MAX_VALUE)
    private Double maxValue;

    /**
     * ENUM_STRING stores the constant's name, so renaming a SyncStatusEx constant changes how
     * existing rows are read back.
     */
    @DatabaseField(columnName = FIELD_SYNC_STATUS, dataType = DataType.ENUM_STRING)
    private SyncStatusEx syncStatus;

    @DatabaseField(columnName = FIELD_PARAMETER, foreign = true, foreignAutoRefresh = true)
    private SMParameterE parameter;

    @DatabaseField(columnName = FIELD_DELETE_FLAG)
    private Boolean deleteFlag;

    @DatabaseField(columnName = FIELD_SECTION_INDEX)
    private Long sectionIndex;

    /**
     * Without a DatabaseField annotation this list is neither written to nor read from the table;
     * it stays null until setDevices is called.
     */
    private List<DeviceE> devices;

    /**
     * With eager set to false the links are not loaded with the row; ORMLite queries the
     * DeviceLink rows when the collection is iterated, so that needs an open database.
     */
    @ForeignCollectionField(eager = false)
    private Collection<DeviceLink> links;

    /**
     * Copies the server-facing fields from newParam as given, nulls included. id, syncStatus,
     * sectionIndex, devices and links are left unchanged, so the merged object still updates the
     * same local row and keeps its own sync state and section.
     */
    public void update(SMUserParameterE newParam) {
        this.setUserParameterId(newParam.getUserParameterId());
        this.setSortIndex(newParam.getSortIndex());
        this.setIsTarget(newParam.getIsTarget());
        this.setMinValue(newParam.getMinValue());
        this.setMaxValue(newParam.getMaxValue());
        this.setUser(newParam.getUser());
        this.setParameter(newParam.getParameter());
        this.setDeleteFlag(newParam.getDeleteFlag());
    }

    public SMUserParameterE() {}

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(Long sortIndex) {
        this.sortIndex = sortIndex;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public Long getUserParameterId() {
        return userParameterId;
    }

    public void setUserParameterId(Long userParameter) {
        this.userParameterId = userParameter;
    }

    public Boolean getIsTarget() {
        return isTarget;
    }

    public void setIsTarget(Boolean isTarget) {
        this.isTarget = isTarget;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Builds a new pair from the current bounds on each call. Changing min on the pair from 3.5 to
     * 4.0 leaves this entity's minValue at 3.5.
     */
    public SMMinMaxValue getSmMinMaxValue()
    {
        return new SMMinMaxValue(minValue, maxValue);
    }

    public Collection<DeviceLink> getLinks() {
        return links;
    }

    public void setLinks(Collection<DeviceLink> links) {
        this.links = links;
    }

    public List<DeviceE> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceE> devices) {
        this.devices = devices;
    }

    public SMParameterE getParameter() {
        return parameter;
    }

    public void setParameter(SMParameterE parameter) {
        this.parameter = parameter;
    }

    public SyncStatusEx getSyncStatusEx() {
        return syncStatus;
    }

    public void setSyncStatusEx(SyncStatusEx syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public Long getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(Long sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    /**
     * Plain holder for a min and a max bound with no database mapping; either bound may be null.
     */
    public static class SMMinMaxValue
    {
        private Double minValue;
        private Double maxValue;

        public SMMinMaxValue(Double minValue, Double maxValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        public Double getMinValue() {
            return minValue;
        }

        public void setMinValue(Double minValue) {
            this.minValue = minValue;
        }

        public Double getMaxValue() {
            return maxValue;
        }

        public void setMaxValue(Double maxValue) {
            this.maxValue = maxValue;
        }
    }
}

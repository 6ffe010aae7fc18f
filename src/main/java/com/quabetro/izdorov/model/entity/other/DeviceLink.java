/*
 * An ORMLite row in the deviceLink table that joins one UserE, one DeviceE and one
 * SMUserParameterE, and tags the link with a DeviceType.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.DeviceType;

@DatabaseTable(tableName = "deviceLink")
public class DeviceLink {
    /**
     * Repeats the table name given in the annotation, so queries can name the table without a
     * string literal; keep the two in step.
     */
    public final static String TABLE_NAME = "deviceLink";

    /**
     * The FIELD_ constants are the column names the annotations below use, so query builders
     * should refer to these rather than to literal strings.
     */
    public final static String FIELD_ID = "id";
    public final static String FIELD_USER = "user";
    public final static String FIELD_DEVICE_ID = "deviceID";
    public final static String FIELD_USER_PARAMETER_ID = "userParameterId";
    public final static String FIELD_DEVICE_TYPE = "deviceType";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * ENUM_STRING stores the enum constant's name, so renaming a DeviceType constant leaves
     * existing rows unreadable.
     */
    @DatabaseField(columnName = FIELD_DEVICE_TYPE, dataType = DataType.ENUM_STRING)
    private DeviceType deviceType;

    /**
     * With foreignAutoRefresh, ORMLite runs an extra query on load to fill the whole referenced
     * object, not just its id; the same holds for user and device.
     */
    @DatabaseField(columnName = FIELD_USER_PARAMETER_ID, foreign = true, foreignAutoRefresh = true)
    private SMUserParameterE smUserParameter;

    @DatabaseField(columnName = FIELD_USER, foreign = true, foreignAutoRefresh = true)
    private UserE user;

    @DatabaseField(columnName = FIELD_DEVICE_ID, foreign = true, foreignAutoRefresh = true)
    private DeviceE device;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public SMUserParameterE getSmUserParameter() {
        return smUserParameter;
    }

    public void setSmUserParameter(SMUserParameterE smUserParameter) {
        this.smUserParameter = smUserParameter;
    }

    public UserE getUser() {
        return user;
    }

    public void setUser(UserE user) {
        this.user = user;
    }

    public DeviceE getDevice() {
        return device;
    }

    public void setDevice(DeviceE device) {
        this.device = device;
    }
}

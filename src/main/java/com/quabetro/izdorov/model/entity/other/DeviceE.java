/*
 * Maps one self-measurement device to an ORMLite row with a device type id and a name. The class
 * has no getters or setters, so values go in only through the constructor.
 */
package com.quabetro.izdorov.model.entity.other;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A self-measurement device; deviceID is the device type id, separate from the generated row id
 * that DeviceLink points at.
 */
@DatabaseTable(tableName = DeviceE.TABLE_NAME)
public class DeviceE {
    public final static String TABLE_NAME = "device";

    public final static String FIELD_ID = "id";
    public final static String FIELD_DEVICE_ID = "deviceID";
    public final static String FIELD_NAME = "name";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    /**
     * The column is named "deviceID" while the field is deviceId, so queries must use
     * FIELD_DEVICE_ID.
     */
    @DatabaseField(columnName = FIELD_DEVICE_ID)
    private Long deviceId;

    @DatabaseField(columnName = FIELD_NAME)
    private String name;

    public DeviceE() {
    }

    /**
     * Leaves id null so that ORMLite assigns it on create.
     */
    public DeviceE(Long deviceId, String name) {
        this.deviceId = deviceId;
        this.name = name;
    }
}

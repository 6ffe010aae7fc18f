/*
 * Builds self-measurement device links from a measurement program: every device id listed under
 * each parameter entry becomes one DeviceLink that ties together the current user, the device
 * looked up by that id and the user parameter looked up for the entry. A null device list, or a
 * null id list inside an entry, adds no links, so the result is then empty rather than null.
 */
package com.quabetro.izdorov.model.converters;

import com.quabetro.izdorov.model.dto.ParamDeviceTO;
import com.quabetro.izdorov.model.dto.measurement.MeasurementProgramTO;
import com.quabetro.izdorov.model.entity.other.DeviceLink;
import com.quabetro.izdorov.model.entity.other.UserE;
import com.quabetro.izdorov.model.entity.selfmeasurement.SMUserParameterE;
import com.quabetro.izdorov.model.enums.DeviceType;
import com.quabetro.izdorov.persistence.dao.DeviceEDao;
import com.quabetro.izdorov.persistence.dao.UserEDao;
import com.quabetro.izdorov.persistence.dao.selfmeasurement.SMUserParameterEDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceLinkConverter {
    public static List<DeviceLink> createLinks(MeasurementProgramTO data) throws SQLException {
        List<DeviceLink> result = new ArrayList<>();
        // The current user is fetched once and shared by every link created below.
        UserE user = UserEDao.findCurrent();

        if (data.getDeviceList() != null) {
            for (ParamDeviceTO paramDevice: data.getDeviceList()) {
                // The user parameter is looked up once per entry, before its ids are read, so all
                // links of that entry share it; the lookup runs even when the entry has no id
                // list.
                SMUserParameterE smUserParameter = SMUserParameterEDao.getUserParameterByUIDAndUser(paramDevice.getParamDefTOId());

                if (paramDevice.getDeviceIdList() != null) {
                    for (Long deviceId: paramDevice.getDeviceIdList()) {
                        DeviceLink devicesLink = new DeviceLink();
                        devicesLink.setUser(user);
                        devicesLink.setDeviceType(DeviceType.SelfMeasurement);
                        // One device lookup per id, so duplicate ids give separate links to the
                        // same device. Example: entries with ids [1, 2] and [3] give three links.
                        devicesLink.setDevice(DeviceEDao.getDeviceByUID(deviceId));
                        devicesLink.setSmUserParameter(smUserParameter);
                        result.add(devicesLink);
                    }
                }
            }
            return result;

        } else {
            return result;
        }
    }
}

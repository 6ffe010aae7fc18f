/*
 * Supplies the token that identifies this device to the server. A stored push registration id
 * comes first; otherwise a random UUID is used, kept in the private preferences.
 */
package com.quabetro.izdorov.utils;

import android.content.Context;

import com.quabetro.izdorov.app.HPController;

import java.util.UUID;

public class DeviceUtils {

	private static final String KEY_REG_ID = "regID";
	private static final String KEY_DEVICE_ID = "deviceID";

	/**
	 * The device token sent with authentication: the push registration id once there is one,
	 * otherwise an id made once for this installation and kept in the preferences. Never null.
	 */
	public static String getUniqDeviceUserSessionToker() {
		String regId = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_REG_ID);
		if (regId != null && !regId.equals("")) {
			return regId;
		}
		String deviceId = HPController.getPreferenceString(Context.MODE_PRIVATE, KEY_DEVICE_ID);
		// The UUID is saved on first use, so later calls return the same value until the
		// preferences are cleared.
		if (deviceId == null || deviceId.equals("")) {
			deviceId = UUID.randomUUID().toString();
			HPController.savePreference(Context.MODE_PRIVATE, KEY_DEVICE_ID, deviceId);
		}
		return deviceId;
	}

}

/*
 * Stand-in for the legacy GCM client library, which no package registry serves. There is no
 * push service here: the device never gets a registration id.
 */
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	/**
	 * Checks nothing, unlike the GCM library, which throws when the device or manifest cannot use
	 * GCM.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	/** Returns "" while the device is not registered, which is always here. */
	public static String getRegistrationId(Context context) {
		return "";
	}

	public static void register(Context context, String... senderIds) {
	}

	public static void unregister(Context context) {
	}
}

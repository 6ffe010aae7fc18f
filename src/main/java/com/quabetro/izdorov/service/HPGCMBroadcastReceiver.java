package com.quabetro.izdorov.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/*
 * Receives GCM broadcasts and hands them to the application's GCM intent service.
 */
public class HPGCMBroadcastReceiver extends GCMBroadcastReceiver {

	/*
	 * Name of the intent service that handles incoming GCM messages.
	 */
	private static final String sGCMIntentServiceClassName = "com.quabetro.izdorov.service.GCMIntentService";

	/*
	 * Provides the name of the IntentService that handles the broadcast.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		// Must match this service's fully qualified class name, or pushes reach no handler.
		return sGCMIntentServiceClassName;
	}
}

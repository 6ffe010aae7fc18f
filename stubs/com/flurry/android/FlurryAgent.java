/*
 * Stand-in for Flurry's analytics agent, which no package registry serves. It keeps the
 * calls the app makes and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	/**
	 * Starts no session and sends nothing, unlike Flurry's agent, which reports sessions and
	 * events.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}

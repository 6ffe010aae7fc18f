/*
 * Converts density-independent sizes to pixels and reports the screen width, both from the
 * application context's current display metrics.
 */
package com.quabetro.izdorov.utils;

import android.util.DisplayMetrics;

import com.quabetro.izdorov.app.HPApplication;

/**
 * Screen measures. The display metrics are read from the application on each call, so these also
 * work in static fields at class load.
 */
public class ViewUtils {

	private static DisplayMetrics getDisplayMetrics() {
		return HPApplication.getContext().getResources().getDisplayMetrics();
	}

	public static float getPxFromDip(float dip) {
		// e.g. 24 dip at a density of 2.0 gives 48 px.
		return dip * getDisplayMetrics().density;
	}

	/**
	 * @return display width in pixels
	 */
	public static int getScreenWidth() {
		return getDisplayMetrics().widthPixels;
	}

}

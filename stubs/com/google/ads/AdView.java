/*
 * Stand-in for the legacy AdMob SDK, which no package registry serves: an ad banner that loads
 * no ad and stays empty.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		// The listener is kept but never called, since no ad ever loads here, unlike the AdMob
		// view.
		this.adListener = adListener;
	}
}

/*
 * Handles its whole job in onCreate: it builds an ACTION_VIEW intent from the address held by the
 * HPRuntimeModel singleton, starts it, and finishes in the same call, so no layout is ever set.
 */
package com.quabetro.izdorov.activity.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.quabetro.izdorov.app.HPRuntimeModel;

/**
 * Opens the video link stored in the runtime model. There is no embedded player: the link is
 * handed to whatever app views it (a browser or a video app), and this screen closes at once.
 */
public class YouTubePlayerActivity extends Activity {

	private static final String TAG = "YouTubePlayerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(HPRuntimeModel.getInstance().getYoutubeVideoUrl()));
		try {
			startActivity(view);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "No app can open the video link", e);
		}
		// Reached after both the started path and the not-found path, so the screen closes even
		// when no app could take the link.
		finish();
	}
}

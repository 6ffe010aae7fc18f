/*
 * Starts NotificationServise whenever this receiver gets a broadcast, whatever its action, and
 * logs the action first.
 */
package com.quabetro.izdorov.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReciver extends BroadcastReceiver {
	
	final String LOG_TAG = "BootBroadcastReciver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive " + intent.getAction());

        Intent intentService = new Intent(context, NotificationServise.class);
        context.startService(intentService);
    }
}

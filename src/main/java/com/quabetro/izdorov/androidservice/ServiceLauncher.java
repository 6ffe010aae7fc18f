/*
 * Receives broadcasts by action name and either starts SyncronizeService or stops it and cancels
 * its repeating alarm; the reset action does nothing.
 */
package com.quabetro.izdorov.androidservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabetro.izdorov.app.HPApplication;

public class ServiceLauncher extends BroadcastReceiver {

	public static final String ACTION_SERVICE_RESET = "com.quabetro.ACTION_SERVICE_RESET";
	public static final String ACTION_SERVICE_STOP = "com.quabetro.ACTION_SERVICE_STOP";
	public final static String ACTION_SERVICE_SYNCRONIZE = "com.quabetro.ACTION_SERVICE_SYNCRONIZE";
	private static PendingIntent alarmIntent;
	private static AlarmManager alarmMng;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent sIntent = new Intent(HPApplication.getContext(), SyncronizeService.class);

		// Action names are compared ignoring case, and unmatched actions are ignored.
		if (intent.getAction().equalsIgnoreCase(ACTION_SERVICE_SYNCRONIZE)) {
			startServer(context, intent);
		} else if (intent.getAction().equalsIgnoreCase(ACTION_SERVICE_STOP)) {
			stopService(context, intent);
		} else if(intent.getAction().equalsIgnoreCase(ACTION_SERVICE_RESET)){
			resetService(context, intent);
		}
	}

	private void resetService(Context context, Intent intent) {
	}

	private void startServer(Context context, Intent intent) {
		// Starts SyncronizeService with the received intent's action.
		HPApplication.getContext().startService(intent.setClass(HPApplication.getContext(), SyncronizeService.class));
	}

	/**
	 * The cancel matches the alarm SyncronizeService schedules because this PendingIntent is built
	 * from the same action, request code 0 and flags, which makes the two equal for AlarmManager.
	 */
	public static void stopService(Context context, Intent intent) {
		Intent sIntent = new Intent(HPApplication.getContext(), SyncronizeService.class);
		sIntent.setAction(ACTION_SERVICE_STOP);

		HPApplication.getContext().stopService(sIntent);
		alarmMng = (AlarmManager) HPApplication.getContext()
				.getSystemService(Context.ALARM_SERVICE);
		Intent intentOnAlarm = new Intent(ACTION_SERVICE_SYNCRONIZE);
		alarmIntent = PendingIntent.getBroadcast(HPApplication.getContext(), 0,
				intentOnAlarm, 0);
		alarmMng.cancel(alarmIntent);
	}
}

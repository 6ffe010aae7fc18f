/*
 * Schedules broadcasts to itself through AlarmManager and reacts to each one in onReceive.
 * SetAlarm and setOnetimeTimer build PendingIntents under different request codes. CancelAlarm
 * rebuilds the repeating one so that AlarmManager can match and remove it. onReceive only queues
 * work with SyncManager and returns at once.
 */
package com.quabetro.izdorov.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.job.sync.changes.GetChangesJob;

/**
 * The application's timer, armed in HPApplication.onCreate and cancelled when the application is
 * finalised. Each time it fires while the user is signed in, it queues a GetChangesJob, so the
 * server's changes are also fetched when no push message comes. The alarms do not wake the device.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The request code is part of a PendingIntent's identity, so these two values keep the
	 * repeating and one-time alarms apart.
	 */
	private static final int REPEATING_REQUEST_CODE = 0;
	private static final int ONE_TIME_REQUEST_CODE = 1;
	/**
	 * In milliseconds: 5000 ms is five seconds.
	 */
	private static final long ONE_TIME_DELAY = 5000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(Constants.ALARM_MANAGER_TAG, "Alarm fired");
		// Boolean.TRUE.equals treats a null online mode as not signed in, so no job is queued.
		if (Boolean.TRUE.equals(HPModel.getInstance().getIsOnlineMode())) {
			// Without the changes screen, as for a push message.
			SyncManager.getInstance().addJob(new GetChangesJob(false), Priority.LOW);
		}
	}

	/**
	 * Fires every fifteen minutes, the first time fifteen minutes from now. Arming it again
	 * replaces the earlier alarm.
	 */
	public void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Inexact repeating lets the system shift and batch the alarm, so firings come roughly,
		// not exactly, fifteen minutes apart.
		am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, getPendingIntent(context, REPEATING_REQUEST_CODE));
	}

	public void CancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancels only the alarm whose PendingIntent matches request code 0; a pending one-time
		// alarm still fires.
		am.cancel(getPendingIntent(context, REPEATING_REQUEST_CODE));
	}

	/**
	 * Fires once, a few seconds from now. Its own request code keeps it from replacing the
	 * repeating alarm.
	 */
	public void setOnetimeTimer(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + ONE_TIME_DELAY, getPendingIntent(context, ONE_TIME_REQUEST_CODE));
	}

	private PendingIntent getPendingIntent(Context context, int requestCode) {
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// With flags 0, an existing matching PendingIntent is reused, which lets CancelAlarm find
		// the one SetAlarm registered.
		return PendingIntent.getBroadcast(context, requestCode, intent, 0);
	}

}

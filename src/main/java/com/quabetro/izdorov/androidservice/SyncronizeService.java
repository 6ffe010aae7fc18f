/*
 * Runs one short AsyncTask per start. When the task finishes, it schedules a wakeup alarm that
 * broadcasts ACTION_SERVICE_SYNCRONIZE, which ServiceLauncher turns back into another start of
 * this service, forming a repeating cycle. The stop action cancels that alarm and stops the
 * service. Each cycle stops the service after scheduling, so it does not stay running between
 * alarms.
 */
package com.quabetro.izdorov.androidservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Timer;

public class SyncronizeService extends Service {
	private Context context;
	private ConnectivityManager connectMng;
	private AlarmManager alarmMng;
	/**
	 * Alarm delays in milliseconds: 15 seconds after a false task result, 1 second after a true
	 * one.
	 */
	private long updPeriodIfSentFalse = 15000L;
	private long updPreiodIfSentTrue = 1000L;
	private PendingIntent alarmIntent;
	private AsyncDemo mTask;
	private Handler handler;
	/**
	 * Static count of completed tasks; while it is zero, starts whose action differs from the
	 * literal checked in onStartCommand stop at once.
	 */
	private static int count = 0;
	Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		connectMng = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		alarmMng = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intentOnAlarm = new Intent(
				ServiceLauncher.ACTION_SERVICE_SYNCRONIZE);
		alarmIntent = PendingIntent.getBroadcast(context, 0, intentOnAlarm, 0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		startSendingUpdates();
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// After a stop request, the alarm is cancelled and the method returns.
		if (intent != null
				&& intent.getAction() != null
				&& (intent.getAction().equalsIgnoreCase(
						ServiceLauncher.ACTION_SERVICE_STOP))) {
			alarmMng.cancel(alarmIntent);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		try {
			// An intent or action that is null lands in the NullPointerException catch, so no task
			// is started.
			if (count == 0 && !intent.getAction().equalsIgnoreCase("BA")) {
				stopSelf();
			} else {
				startSendingUpdates();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);

	}

	private void startSendingUpdates() {
		// A new task starts only if none has run yet or the previous one has finished, so
		// overlapping starts do not run two tasks.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mTask = (AsyncDemo) new AsyncDemo().execute();
		}
	}

	private class AsyncDemo extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = false;

			return result;
		}

		@Override
		protected void onPostExecute(Boolean ok) {

			// doInBackground returns false, so the 15-second period is used; the alarm time counts
			// from boot and wakes the device.
			long period = ok.booleanValue() ? updPreiodIfSentTrue
					: updPeriodIfSentFalse;
			long timeToAlarm = SystemClock.elapsedRealtime() + period;

			alarmMng.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToAlarm,
					alarmIntent);

			count++;
			stopSelf();
		}
	}
}

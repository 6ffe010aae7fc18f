/*
 * Handles GCM push messages and registration for the app. A message is acted on only when its user
 * UID matches the "userUID" preference. A reminder message, marked by a "loc-key" extra, is
 * handled inside the app when a screen past login is open with a session. Otherwise its positional
 * arguments become ReminderItems and a reminder notification is posted. A changes message adds its
 * "badge" count to the "changes" preference, then either queues a GetChangesJob or posts a
 * notification showing the running total. On registration the token is saved and sent to the
 * server.
 */
package com.quabetro.izdorov.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.LoginActivity;
import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.app.HPModel;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.exception.DatabaseException;
import com.quabetro.izdorov.exception.HttpResponceException;
import com.quabetro.izdorov.exception.InternetMissingConnectionException;
import com.quabetro.izdorov.exception.ServerConnectionException;
import com.quabetro.izdorov.model.enums.Priority;
import com.quabetro.izdorov.sync.job.sync.changes.GetChangesJob;

import java.util.ArrayList;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "===GCMIntentService===";

	@SuppressWarnings("deprecation")
	SharedPreferences numberOfChanges;

	public GCMIntentService() {
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	@Override
	protected void onError(Context context, String error) {
		Log.i(TAG, "error " + error);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		// START_STICKY asks the system to recreate the service after it is killed, instead of
		// leaving it stopped.
		return START_STICKY;
	}

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	protected void onMessage(Context context, Intent intent){
	
		Log.i(TAG, "Device got message!");

		Long userUID = null;
		int changesCount = 0;

		String key = intent.getExtras().getString("loc-key");
		String args = intent.getExtras().getString("loc-args");

		Log.i(TAG, "key: " + key);
		Log.i(TAG, "args: " + args);

		Long pralUserUID = null;

		String[] paramValuesArray = null;

		pralUserUID = HPController.getPreferenceLong(0, "userUID");

		// When "loc-key" is present the message is a reminder, and its arguments are read from
		// "loc-args". Without it, the message is read as a changes notice with "userId" and
		// "badge" extras.
		if (key != null) {

			StringBuilder argsTemp = new StringBuilder(args);
			argsTemp.append(",");
			String paramKeyString;

			paramValuesArray = args.split(",");

			if (paramValuesArray != null && paramValuesArray.length > 0) {
				// The first comma-separated argument is the target user's UID; args "42,x" gives
				// 42.
				userUID = Long.parseLong(paramValuesArray[0]);
			}

			// A reminder for another user fails this check and the same check further down, so
			// nothing is shown.
			if (userUID.equals(pralUserUID)) {
				if (HPModel.getInstance() != null
						&& HPModel.getInstance().getSessionToken() != null
						&& HPModel.getInstance().getActivitiesCount() > 0
						&& HPModel.getInstance().getCurrentActivity() != null
						&& !(HPModel.getInstance().getCurrentActivity() instanceof PrepareActivity)
						&& !(HPModel.getInstance().getCurrentActivity() instanceof LoginActivity)) {

					// An app screen past login or preparation is open with a session, so reminders
					// are refreshed in the app instead of posting a notification.
					HPModel.getInstance().getCurrentActivity().uploadRemindersIfNeeded();

				} else {

					// The letters after the first '.' name the arguments by position. Key "rem.ud"
					// with args "42,x" gives 'u'→"42" and 'd'→"x". If the key has no '.', indexOf
					// returns -1, so the whole key is used.
					paramKeyString = key.substring(key.indexOf(".") + 1,
							key.length());

					ArrayList<ReminderItem> rItems = new ArrayList<ReminderItem>();

					try {

						// each key letter describes the argument at the same position
						for (int index = 0; index < paramKeyString.length(); index++) {
							char paramKey = (char) paramKeyString.charAt(index);

							// Only a, d, m, n, q, r and u produce ReminderItems. Any other letter
							// is skipped, but it still takes up its argument position.
							switch (paramKey) {
							case 'a':
								ReminderItem rItem1 = new ReminderItem();
								rItem1.paramName = 'a';
								rItem1.paramValue = paramValuesArray[index];
								rItems.add(rItem1);
								break;
							case 'd':
								ReminderItem rItem2 = new ReminderItem();
								rItem2.paramName = 'd';
								rItem2.paramValue = paramValuesArray[index];
								rItems.add(rItem2);
								break;
							case 'm':
								ReminderItem rItem3 = new ReminderItem();
								rItem3.paramName = 'm';
								rItem3.paramValue = paramValuesArray[index];
								rItems.add(rItem3);
								break;
							case 'n':
								ReminderItem rItem4 = new ReminderItem();
								rItem4.paramName = 'n';
								rItem4.paramValue = paramValuesArray[index];
								rItems.add(rItem4);
								break;
							case 'q':
								ReminderItem rItem5 = new ReminderItem();
								rItem5.paramName = 'q';
								rItem5.paramValue = paramValuesArray[index];
								rItems.add(rItem5);
								break;
							case 'r':
								ReminderItem rItem6 = new ReminderItem();
								rItem6.paramName = 'r';
								rItem6.paramValue = paramValuesArray[index];
								rItems.add(rItem6);
								break;
							case 'u':
								ReminderItem rItem7 = new ReminderItem();
								rItem7.paramName = 'u';
								rItem7.paramValue = paramValuesArray[index];
								rItems.add(rItem7);
								break;
							default:
								break;
							}
						
						}
						
						String text = buildNotificationText(rItems);

						Intent notificationIntent = new Intent(this,
								PrepareActivity.class);
						notificationIntent.setAction(Intent.ACTION_MAIN);
						notificationIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						// Tapping the notification opens PrepareActivity as a launcher start.
						PendingIntent intent2 = PendingIntent.getActivity(this, 1,
								notificationIntent,
								Intent.FLAG_ACTIVITY_CLEAR_TASK);

						Notification.Builder nb = new Notification.Builder(
								getApplicationContext());

						nb.setContentTitle(getResources().getString(
								R.string.app_name));
						nb.setContentText(text);
						nb.setContentIntent(intent2);
						nb.setTicker(getResources()
								.getString(R.string.module_13));
						
						nb.setSmallIcon(R.drawable.ic_notify);
						
						nb.setAutoCancel(true);

						Notification notif = nb.getNotification();

						NotificationManager notificationManger = (NotificationManager) this
								.getSystemService(Context.NOTIFICATION_SERVICE);
						// The fixed reminder ID means a new reminder notification replaces the one
						// already shown instead of adding another.
						notificationManger.notify(
								Constants.PUSH_NOTIFICATION_REMINDER_ID.intValue(),
								notif);
					} catch (Throwable e) {
						// Any failure while parsing or posting, such as a key with more letters
						// than arguments, is only logged, and no notification is shown.
						Log.i(this.getClass().getSimpleName(), "Error during args parsing");
					}

				}
				// A reminder for the matching user always ends here, so it never touches the
				// changes counter below.
				return;
			}

		} else {

			String tmp = intent.getExtras().getString("userId");
			if (tmp != null) {
				userUID = Long.parseLong(tmp);
			}
			tmp = intent.getExtras().getString("badge");
			if (tmp != null) {
				changesCount = Integer.parseInt(tmp);
			}
			// A changes message clears the model's show-new-changes flag before the counter is
			// updated.
			HPModel.getInstance().setIsShowNewChanges(false);
		}

		
		
		// The stored "changes" count grows by each badge value. With 3 stored and a badge of 2,
		// the text reads "you have 5 new changes".
		if(userUID.equals(pralUserUID)){
			
			Resources r = getResources();
			
			// accumulate the changes counter
			HPController.savePreference(0, "changes",
					HPController.getPreferenceInt(0, "changes") + changesCount);
			Log.i("Changes count", String.valueOf(changesCount));
			
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = R.drawable.ic_notifyaaa;
			String tickerText = r.getString(R.string.changes);
			long when = System.currentTimeMillis();

			Notification n = new Notification(icon, tickerText, when);

			String contentTitle = r.getString(R.string.app_name);
			String contentText = r.getString(R.string.you_have) + " " + HPController.getPreferenceInt(0, "changes") + " "
					+ r.getString(R.string.new_changes);

						
			// When change loading is enabled and an app screen past login is open with a session,
			// a high-priority GetChangesJob is queued and no notification is posted.
			if (HPController.getPreferenceBoolean(0, "isChangesLoad")
                    && HPModel.getInstance() != null
                    && HPModel.getInstance().getSessionToken() != null
                    && HPModel.getInstance().getActivitiesCount() > 0
                    && HPModel.getInstance().getCurrentActivity() != null
                    && !(HPModel.getInstance().getCurrentActivity() instanceof PrepareActivity)
                    && !(HPModel.getInstance().getCurrentActivity() instanceof LoginActivity)) {
                        
                SyncManager.getInstance().addJob(new GetChangesJob(false), Priority.HIGH);
            } else {
                Intent notificationIntent = new Intent(this, PrepareActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                n.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
                // The fixed ID means each newer total replaces the previous changes notification.
                mNotificationManager.notify(Constants.PUSH_NOTIFICATION_ID.intValue(), n);
            }
                        
        }
			
		
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);

		// The regID is saved before the server update, so it is kept even if the update fails. The
		// four listed exceptions are only printed and are not rethrown.
		HPController.savePreference(0, "regID", registrationId);
		try {
			HPController.updateCGCMTokenOnServer();
		} catch (InternetMissingConnectionException e) {
			e.printStackTrace();
		} catch (ServerConnectionException e) {
			e.printStackTrace();
		} catch (HttpResponceException e) {
			e.printStackTrace();
		} catch (DatabaseException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered: regId = " + registrationId);
	}

	

	/**
	 * Only 'd' items are used, and if there are several the last one wins. A non-empty value is
	 * appended in brackets to the fixed text, for example "...[x]".
	 */
	private String buildNotificationText(ArrayList<ReminderItem> rItems){

		Resources r = getResources();
		String date = "";
		
		for (int i = 0; i < rItems.size(); i++) {
						
			switch (rItems.get(i).paramName) {
			
			case 'd':
				date = rItems.get(i).paramValue;
				break;

			default:
				break;

			}

		}

		String finalText = r.getString(R.string.you_have_a_program_for_today);
		if(!date.isEmpty()){
			finalText += "[" + date + "]";
		}
	        return finalText;

		
	}
}

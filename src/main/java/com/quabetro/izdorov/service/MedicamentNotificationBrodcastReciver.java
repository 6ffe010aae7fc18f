/*
 * Turns a scheduled alarm into a medicament reminder. SetAlarm registers a one-shot wakeup alarm
 * whose broadcast comes back to this receiver with the day-time letter under DAY_TIME. onReceive
 * maps that letter to a DayTime, collects today's medicament names for the stored user in that day
 * time, and posts a notification that opens PrepareActivity. dayTime.getNum() is the request code
 * for both PendingIntents and also the notification id, so each day time has its own alarm and
 * notification slot. onReceive must load dao before calling getMedicamentEntriesNamesInDayTime,
 * and it holds a partial wake lock for the whole run.
 */
package com.quabetro.izdorov.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.app.HPApplication;
import com.quabetro.izdorov.app.HPController;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.model.entity.programs.medicaments.MedicamentEntryE;
import com.quabetro.izdorov.model.enums.DayTime;
import com.quabetro.izdorov.persistence.DatabaseHelper;
import com.quabetro.izdorov.persistence.dao.medicaments.MedicamentEntryEDao;
import com.quabetro.izdorov.utils.NotificationSoundUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

public class MedicamentNotificationBrodcastReciver extends BroadcastReceiver {
    /**
     * Set in onReceive from the helper created there; getMedicamentEntriesNamesInDayTime queries
     * through it, so it must be assigned first.
     */
    private Dao<MedicamentEntryE, Long> dao;
    private DatabaseHelper db;
    /**
     * Extra key under which SetAlarm stores the day-time letter and onReceive reads it back.
     */
    public static final String DAY_TIME = "dayTime";

    @Override
    public void onReceive(Context context, Intent intent) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running, with the screen allowed off, while the
        // database query and notification run; it is acquired below and released as the last step.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "YOUR TAG");

        db = new DatabaseHelper(context);
        wl.acquire();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Log.i("Notification intent extra", bundle.getString(DAY_TIME));
            String dayTimeString = bundle.getString(DAY_TIME);
            if (dayTimeString != null) {
                // Converts the letter written by SetAlarm back into the DayTime that selects the
                // entries, the request code and the notification id.
                DayTime dayTime = DayTime.getDayTime(bundle.getString(DAY_TIME));

                String medicamentToTake;
                Intent i;

                try {
                    // If this throws, the trace is printed and dao keeps its prior value, which is
                    // null on a fresh receiver instance.
                    dao = db.getDao(MedicamentEntryE.class);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                medicamentToTake = getMedicamentEntriesNamesInDayTime(context, dayTime);
                // Null means no stored user, no entries or a query error, and in that case no
                // notification is posted.
                if (medicamentToTake != null) {
                    i = new Intent(context, PrepareActivity.class);
                    // The MAIN action and LAUNCHER category make the PendingIntent start
                    // PrepareActivity the way a launcher entry would; the boolean extra marks that
                    // the launch came from this reminder.
                    i.putExtra("AUTO_LOGIN_MEDICAMENT_NOTIFICATION", true);
                    i.setAction("android.intent.action.MAIN");
                    i.addCategory("android.intent.category.LAUNCHER");
                    // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request
                    // code, so each day time keeps one current intent with fresh extras.
                    PendingIntent pendingMedicamentNotificationIntent = PendingIntent.getActivity(
                            context, dayTime.getNum(), i, PendingIntent.FLAG_CANCEL_CURRENT);

                    Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://"
                            + HPApplication.getContext().getPackageName()
                            + File.separator
                            + NotificationSoundUtils.getSoundId(HPController.getPreferenceInt(
                            0,
                            Constants.KEY_DAY_TIME_REMINDER_SOUND)));

                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setContentTitle(
                            context.getResources().getString(R.string.app_name));
                    builder.setContentText(medicamentToTake);
                    builder.setContentIntent(pendingMedicamentNotificationIntent);
                    builder.setTicker(context.getResources().getString(R.string.module_13));
                    builder.setSmallIcon(R.drawable.ic_stat_notify_youwell);
                    builder.setAutoCancel(true);
                    builder.setSound(soundUri);
                    Notification notification = builder.getNotification();
                    // Assigning replaces the flags the builder set; the ongoing flag keeps the
                    // reminder from being swiped away, and auto-cancel removes it once it is
                    // tapped.
                    notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
                    NotificationManager notificationManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Because the id is the day-time number, a later reminder for the same day
                    // time replaces the one still shown.
                    notificationManger.notify(dayTime.getNum(), notification);
                }
            }
        }
        // Runs after every broadcast, whether or not the extras held a day time.
        HPController.initMedicamentNotifications(context);
        wl.release();
    }

    /**
     * Schedules a one-shot RTC_WAKEUP alarm at the calendar's time. The day-time request code with
     * FLAG_CANCEL_CURRENT replaces any alarm pending for the same day time, while alarms for other
     * day times are kept.
     */
    public void SetAlarm(Context context, Calendar calendar, DayTime dayTime) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MedicamentNotificationBrodcastReciver.class);
        i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.putExtra(DAY_TIME, dayTime.getDayTimeLetter());
        PendingIntent pi = PendingIntent.getBroadcast(context, dayTime.getNum(), i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
    }

    /**
     * Rebuilds a PendingIntent with the same receiver class and request code. PendingIntent
     * matching ignores extras, so this finds the one SetAlarm registered for that day time and
     * cancels it.
     */
    public void CancelAlarm(Context context, DayTime dayTime) {
        Intent intent = new Intent(context, MedicamentNotificationBrodcastReciver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, dayTime.getNum(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Returns the names of today's entries for the stored user and this day time, joined by
     * commas; for example, three entries named A, B and C give "A, B, C". Returns null when the
     * stored user id is -1, the query yields nothing, or the query throws.
     */
    private String getMedicamentEntriesNamesInDayTime(Context context, DayTime dayTime) {
        String result = null;
        Calendar c = Calendar.getInstance();
        Long userID = HPController.getPreferenceLong(0, "userID");
        if (c != null) {
            try {
                if (userID.longValue() != -1L) {
                    List<MedicamentEntryE> medicamentEntryEList = MedicamentEntryEDao.getMedicamentEntriesInDayTime(c.getTime(), dayTime, dao, userID, false);
                    if (medicamentEntryEList != null && medicamentEntryEList.size() > 0) {
                        result = "";
                        int i = 0;
                        for (i = 0; i < medicamentEntryEList.size(); i++) {
                            result += medicamentEntryEList.get(i).getLocalizedMedicament().getName();
                            // Adds the separator only between names, so none trails the last one.
                            if (i < medicamentEntryEList.size() - 1) {
                                result += ", ";
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return result;
    }
}

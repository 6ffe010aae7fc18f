/*
 * Sets up the process-wide application. It eagerly creates the model, runtime model and
 * front-manager singletons, tells every manager that creation is complete, listens for
 * configuration changes and starts the repeating alarm. It gives static access to the application,
 * its context and a main-thread handler for toasts. login and logout start and stop the sync and
 * notification services. logout also clears the stored user id, password and autologin flag.
 * restartApp relaunches the process through an alarm.
 */
package com.quabetro.izdorov.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.quabetro.izdorov.activity.PrepareActivity;
import com.quabetro.izdorov.androidservice.JobSyncService;
import com.quabetro.izdorov.constant.Constants;
import com.quabetro.izdorov.controller.SyncManager;
import com.quabetro.izdorov.service.AlarmManagerBroadcastReceiver;
import com.quabetro.izdorov.service.ChangeLanguageBrodcastReciver;
import com.quabetro.izdorov.service.NotificationServise;

public class HPApplication extends Application {

    /**
     * Set in onCreate; before that, getInstance falls back to the current activity's application.
     */
    private static HPApplication instance;
    private static Context context;
    private Handler handler;
    /**
     * Volatile, so a model set through setModel on one thread is visible to readers on other
     * threads.
     */
    private volatile HPModel model;

    private AlarmManagerBroadcastReceiver alarm;

    /**
     * isHasBeenTerminated treats null as terminated, so it reports true until
     * setTerminationIndicator stores a non-null object.
     */
    private Object terminationIndicator;

    private Boolean isRestartApp = false;
    private Boolean isCloseApp = false;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // The singletons are created in this order before anything else; constructing
        // HPFrontManager also obtains every manager singleton.
        HPModel.getInstance();
        HPRuntimeModel.getInstance();
        HPFrontManager.getInstance();

        // A no-argument Handler binds to the Looper of the thread running onCreate, so toasts
        // posted through it show on the main thread.
        handler = new Handler();
        // Managers are notified here once, and again by every login call.
        HPFrontManager.getInstance().onCreationComplete();

        alarm = new AlarmManagerBroadcastReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
        registerReceiver(new ChangeLanguageBrodcastReciver(), filter );

        startRepeatingTimer();
    }

    @Override
    public void onTerminate() {
        finilizeAll();
        super.onTerminate();
    }

    public void pauseService() {
        JobSyncService.setWait(true);
    }

    public void resumeService() {
        JobSyncService.setWait(false);
    }

    public static Context getContext() {
        // The application context is looked up once and cached.
        if (context == null) {
            context = getInstance().getApplicationContext();
        }
        return context;
    }

    public static HPApplication getInstance() {
        if ( instance == null ) {
            // ссылка на application ненулевая, если этот код уже был вызван в Application#onCreate
            instance = (HPApplication) HPModel.getInstance().getCurrentActivity().getApplication();
        }

        return instance;
    }

    public static void postToast(final String text, final int length) {
        // Posting through the handler lets background threads request a toast without touching the
        // UI themselves.
        getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HPApplication.getInstance(), text, length).show();
            }
        });
    }

    public static void postToast(String text) {
        postToast(text, Toast.LENGTH_SHORT);
    }

    public void closeApplication() {
        Log.i("HPApp", "close1");
        finilizeAll();
        Log.i("HPApp", "close2");
    }

    /**
     * Shared by onTerminate and closeApplication: managers are destroyed first, then the repeating
     * alarm is cancelled.
     */
    public void finilizeAll() {
        HPFrontManager.getInstance().onDestroy();
        cancelRepeatingTimer();
        Log.i("HPApp", "STOPPED");
    }

    public void login() {
        // Managers are re-notified before the sync and notification services are started.
        HPFrontManager.getInstance().onCreationComplete();

        getInstance().startService(new Intent(getContext(), JobSyncService.class));
        getInstance().startService(new Intent(getContext(), NotificationServise.class));
    }

    /**
     * This flag is reset first. The sync manager and both models are then cleared before the
     * services stop, and the stored credentials are reset last, with user id set to -1 and
     * password set to an empty string.
     */
    public void logout() {
        HPController.savePreference(0, "isChangesLoad", false);

        SyncManager.getInstance().onDestroy();
        HPRuntimeModel.getInstance().cleanUp();
        HPModel.getInstance().cleanUp();

        getInstance().stopService(new Intent(getContext(), JobSyncService.class));
        getInstance().stopService(new Intent(getContext(), NotificationServise.class));

        HPController.savePreference(0, "userID", -1L);
        HPController.savePreference(0, Constants.KEY_PASSWORD, "");
        HPController.savePreference(0, Constants.KEY_AUTOLOGIN, false);
    }

    public void restart() {
        HPModel.restart();
    }

    public HPModel getModel() {
        return model;
    }

    public void setModel(HPModel model) {
        this.model = model;
    }

    public Handler getHandler() {
        // If no handler exists yet, one is created on the calling thread's Looper.
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    public boolean isHasBeenTerminated() {
        return terminationIndicator == null;
    }

    public void setTerminationIndicator(Object terminationIndicator) {
        this.terminationIndicator = terminationIndicator;
    }

    public void startRepeatingTimer() {
        Context context = this.getApplicationContext();
        // The alarm is only created in onCreate, so a call made earlier logs instead of
        // scheduling.
        if(alarm != null){
            alarm.SetAlarm(context);
        }else {
            Log.i("ALARM_MANAGER", "Alarm is null");
        }
    }

    public void cancelRepeatingTimer() {
        Context context = this.getApplicationContext();
        if(alarm != null){
            alarm.CancelAlarm(context);
        }else {
            Log.i("ALARM_MANAGER", "Alarm is null");
        }
    }

    public void onetimeTimer() {
        Context context = this.getApplicationContext();
        if(alarm != null){
            alarm.setOnetimeTimer(context);
        }else{
            Log.i("ALARM_MANAGER", "Alarm is null");
        }
    }

    public Boolean getIsRestartApp() {
        return isRestartApp;
    }

    public void setIsRestartApp(Boolean restartApp) {
        this.isRestartApp = restartApp;
    }

    public Boolean getIsCloseApp() {
        return isCloseApp;
    }

    public void setIsCloseApp(Boolean closeApp) {
        this.isCloseApp = closeApp;
    }

    public void restartApp() {
        AlarmManager mgr = (AlarmManager) getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, PrepareActivity.class);
        intent.putExtra("AUTO_LOGIN_ON_RESTART", true);
        // schedule the relaunch one second ahead, then kill the process
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+1000, PendingIntent.getActivity(this, 0, intent,0));

        // Exiting drops the whole process, so the pending alarm opens PrepareActivity with
        // AUTO_LOGIN_ON_RESTART in a fresh process.
        System.exit(2);
    }
}

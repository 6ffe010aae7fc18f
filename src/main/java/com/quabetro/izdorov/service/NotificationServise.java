/*
 * An IntentService that, for each intent it receives, calls
 * HPController.initMedicamentNotifications with the application context on the service's worker
 * thread. It stops itself once its queue is empty, and its lifecycle steps are logged under the
 * class's tag.
 */
package com.quabetro.izdorov.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.quabetro.izdorov.app.HPController;

public class NotificationServise extends IntentService {
    private static final String LOG_TAG = "NotificationServise";

    public NotificationServise() {
        super(LOG_TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate Service");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HPController.initMedicamentNotifications(getApplicationContext());
        Log.d(LOG_TAG, "onHandleIntent end ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy Service");
    }
}

/*
 * Keeps, under one lock, the activity last forwarded from and a list of intents. A screen calls
 * forward to start the next one. The next screen later calls cleanPreviousActivity to finish the
 * one it replaced, so the old screen stays alive until the new one is ready.
 */
package com.quabetro.izdorov.controller;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves between screens. The activity that forwards is kept as the previous activity until the next
 * screen is ready and calls cleanPreviousActivity, which finishes it. Intents of the screens to go
 * back to are kept in a queue.
 */
public class ScreenManager extends AbstractManager {

    private static ScreenManager instance;

    /**
     * Only one is held: a second forward before cleanPreviousActivity replaces it, and the
     * replaced activity is not finished here.
     */
    private Activity previousActivity;

    private List<Intent> prevIntentQueue = new ArrayList<Intent>();

    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Starts next from current and records current as the previous activity. Also called off the
     * UI thread.
     */
    public synchronized void forward(Activity current, Class<? extends Activity> next) {
        // Recorded before startActivity, so it is already in place whenever the next screen calls
        // cleanPreviousActivity.
        previousActivity = current;
        current.startActivity(new Intent(current, next));
    }

    /**
     * Finishes the recorded previous activity, if any, and forgets it.
     */
    public synchronized void cleanPreviousActivity() {
        if (previousActivity != null) {
            previousActivity.finish();
            // Cleared so that a second call does nothing.
            previousActivity = null;
        }
    }

    public synchronized void addPrevIntent(Intent intent) {
        prevIntentQueue.add(intent);
    }

    public synchronized void clearPrevIntentQueue() {
        prevIntentQueue.clear();
    }

    @Override
    public void onCreationComplete() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onDestroy() {

    }

}

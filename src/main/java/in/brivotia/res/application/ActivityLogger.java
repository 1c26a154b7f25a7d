/*
 * Writes info-level log lines under one tag, each naming the class of the object or activity
 * involved, so actions and lifecycle steps can be followed in the log.
 */
package in.brivotia.res.application;

import android.app.Activity;
import android.util.Log;

/**
 * Writes user actions and activity start/stop to the log.
 */
public class ActivityLogger {

    private static final String TAG = "ActivityLogger";

    public void logAction(Object t, String context, String action) {
        Log.i(TAG, t.getClass().getName() + " " + context + " " + action);
    }

    public void logOnStart(Activity a) {
        Log.i(TAG, a.getClass().getName() + " onStart");
    }

    public void logOnStop(Activity a) {
        Log.i(TAG, a.getClass().getName() + " onStop");
    }
}

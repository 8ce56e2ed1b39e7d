package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash-report service, which can't be had here: start only notes in
 * the log that crash reporting was started for the app.
 */
public final class Crashlytics {
    public static void start(Context context) {
        Log.i("Crashlytics", "started for " + context.getPackageName());
    }
}

package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point: getInstance(context) gives the instance,
 * newTracker(trackerId) a tracker for that id.
 */
public final class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        // A new object on each call, unlike the real singleton.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackerId) {
        return new Tracker(trackerId);
    }
}

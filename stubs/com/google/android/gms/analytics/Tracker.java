package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker: send(hit) writes the hit to the log instead of sending
 * it.
 */
public final class Tracker {
    private final String trackerId;

    Tracker(String trackerId) {
        this.trackerId = trackerId;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", trackerId + " " + hit);
    }
}

package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker under its shortened name: a(hit) writes the hit to the
 * log instead of sending it.
 */
public final class h {
    private final String trackerId;

    h(String trackerId) {
        this.trackerId = trackerId;
    }

    public void a(Map<String, String> hit) {
        Log.i("Analytics", trackerId + " " + hit);
    }
}

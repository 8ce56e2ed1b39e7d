package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point under its shortened name: a(context) gives the
 * instance, a(trackerId) a tracker for that id.
 */
public final class e {
    public static e a(Context context) {
        return new e();
    }

    public h a(String trackerId) {
        return new h(trackerId);
    }
}

/*
 * Static access to the default SharedPreferences plus build flags taken from a fixed string. The
 * session count stored here gates interstitials in AdHelper, and the stored day lets DebugLog
 * reset its log once per day.
 */
package com.valrezo.ringtone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valrezo.tools.AppKeys;

import java.util.Locale;

public final class AppPrefs
{
    /**
     * With the literal shown, neither isAmazon nor isPaid matches, so both are false.
     */
    public static final boolean isAmazon = "playStoreAds".contains("amazon");
    public static final boolean isPaid = "playStoreAds".toLowerCase(Locale.US).contains("paid");
    public static String musicPackageName = "com.valrezo.music";

    public static String appKey = AppKeys.forStore(isAmazon);

    // Get
    public static boolean isSsEnabled()
    {
        return PreferenceManager.getDefaultSharedPreferences(RingtoneApp.instance).getBoolean("ss", true);
    }

    public static int getStoredDay(final Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("ll", -1);
    }

    public static int getSessionCount()
    {
        return PreferenceManager.getDefaultSharedPreferences(RingtoneApp.instance).getInt("sac", 0);
    }

    // Set
    public static void setStoredDay(final Context context, final int day)
    {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ll", day);
        editor.apply();
    }

    public static void incrementSessionCount()
    {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RingtoneApp.instance);
        final SharedPreferences.Editor editor = sp.edit();
        // Reads the same key getSessionCount uses; a missing key counts as 0, so the first call
        // stores 1, and apply writes asynchronously.
        final int c = sp.getInt("sac", 0);
        editor.putInt("sac", c + 1);
        editor.apply();
    }
}

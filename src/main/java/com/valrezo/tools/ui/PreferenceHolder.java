/*
 * Pairs a checkbox preference with an optional holder for a switch preference, plus a checked flag
 * and an SDK-level test.
 */
package com.valrezo.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.SwitchPreference;

public final class PreferenceHolder {
    public static final Float sdkVersion = Float.valueOf(Build.VERSION.SDK);
    /**
     * True for SDK values of 25 and up, for example 25.0 gives true.
     */
    private static final boolean isNougatOrLater = sdkVersion >= 25.0f;
    public SwitchPreferenceHolder switchGroup;
    public CheckBoxPreference checkBoxPreference;
    public boolean checked = false;

    public PreferenceHolder(Context context) {
        // Only the checkbox is built here; switchGroup remains null.
        checkBoxPreference = new CheckBoxPreference(context);
    }

    /**
     * Inner, not static, so each instance needs an enclosing PreferenceHolder.
     */
    @SuppressLint("NewApi")
    public final class SwitchPreferenceHolder {
        public SwitchPreference switchPreference;
    }
}

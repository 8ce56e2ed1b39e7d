/*
 * Builds the settings screen in code: onCreate makes an empty preference screen, adds one checkbox
 * stored under the key "ss" and shows it, and start is how other activities open it.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.valrezo.tools.ui.PreferenceHolder;

import ringtone.makeg.R;

/**
 * Settings: one checkbox for the "ss" setting (crash reports and usage statistics), on by default.
 */
public class ActivitySettings extends PreferenceActivity {

    public static void start(Activity startingActivity) {
        startingActivity.startActivity(new Intent(startingActivity, ActivitySettings.class));
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // The key must be set before the checkbox is added so that its state is read from and
        // written to "ss"; the default of true applies only until a value is stored.
        CheckBoxPreference checkBox = new PreferenceHolder(this).checkBoxPreference;
        checkBox.setKey("ss");
        checkBox.setDefaultValue(true);
        checkBox.setTitle(R.string.send_statistics);
        screen.addPreference(checkBox);
        setPreferenceScreen(screen);
    }
}

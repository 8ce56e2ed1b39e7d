/*
 * Hosts a ContactPickerFragment full-screen, with an up button that closes the activity. The
 * fragment is created once and looked up again after recreation. A permission result makes it
 * rerun its text-change handling.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.valrezo.tools.DisplayUtils;

import ringtone.makeg.R;

/**
 * Single-pane host for ContactPickerFragment. ActivityMain's showChooseContact opens it when
 * there is no main_frame.
 */
public class ActivityChooseContact extends Activity {
    private ContactPickerFragment contentFragment;

    /**
     * Launches this screen through AdHelper. Any NullPointerException raised while doing so is
     * ignored, so the call then does nothing.
     */
    public static void start(Activity startingActivity) {
        try {
            Intent intent = new Intent(startingActivity, ActivityChooseContact.class);
            AdHelper.startActivityWithTransition(startingActivity, intent);
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_contact_title);
        FragmentManager fm = getFragmentManager();
        // After recreation the framework has already restored the fragment into the content view,
        // so it is looked up rather than added a second time.
        if (fm.findFragmentById(android.R.id.content) == null) {
            contentFragment = new ContactPickerFragment();
            fm.beginTransaction().add(android.R.id.content, contentFragment).commit();
        } else {
            contentFragment = (ContactPickerFragment) fm.findFragmentById(android.R.id.content);
        }

        // Before API 21 the action bar shows a back-arrow icon in place of the app icon.
        if (!DisplayUtils.isAtLeastApi21()) {
            getActionBar().setIcon(R.drawable.ic_back_arrow);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Passing null reruns the fragment's text-change handling, so it can load now that the
            // permission request was answered. A NullPointerException there is ignored.
            contentFragment.afterTextChanged(null);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
        }

        return false;
    }
}

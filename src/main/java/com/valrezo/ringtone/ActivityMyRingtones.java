/*
 * Shows the saved-ringtones list full-screen in an AudioListFragment that carries the ringtones
 * flag, with an up button that finishes. A permission result reloads the list.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.tools.DisplayUtils;

import ringtone.makeg.R;

/**
 * Single-pane My ringtones screen. Its list fragment gets the arguments from
 * buildRingtoneArguments.
 */
public class ActivityMyRingtones extends BaseFragmentActivity {
    private AudioListFragment listFragment;

    /**
     * Launches this screen through AdHelper; a NullPointerException raised while doing so is
     * ignored.
     */
    public static void start(Activity startingActivity) {
        try {
            Intent intent = new Intent(startingActivity, ActivityMyRingtones.class);
            AdHelper.startActivityWithTransition(startingActivity, intent);
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.history);
        FragmentManager fm = getFragmentManager();
        // Arguments are set only on first creation. After recreation the restored fragment keeps
        // its own arguments and is looked up instead.
        if (fm.findFragmentById(android.R.id.content) == null) {
            listFragment = new AudioListFragment();
            listFragment.setArguments(buildRingtoneArguments());
            fm.beginTransaction().add(android.R.id.content, listFragment).commit();
        } else {
            listFragment = (AudioListFragment) fm.findFragmentById(android.R.id.content);
        }

        if (!DisplayUtils.isAtLeastApi21()) {
            getActionBar().setIcon(R.drawable.ic_back_arrow);
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Also used by ActivityMain for its MyRingtonesFragment, so both screens ask the fragment for
     * the same list.
     */
    public static Bundle buildRingtoneArguments() {
        // A fresh bundle is made on each call, holding only ringtones=true, so the two callers
        // never share one instance.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("ringtones", true);
        return bundle;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads the list so it can show data now that the permission request was answered.
        listFragment.reload();
    }

}

/*
 * Shows the music list full-screen in an AudioListFragment with no arguments, with an up button
 * that finishes. A permission result reloads the list.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.tools.DisplayUtils;

import ringtone.makeg.R;

/**
 * Single-pane Select music screen. Unlike the other hosts, its AudioListFragment is created without
 * arguments.
 */
public class ActivitySelectMusic extends BaseFragmentActivity {

   private AudioListFragment listFragment;

   /**
    * Starts this screen through AdHelper and ignores a NullPointerException raised on the way.
    */
   public static void start(Activity startingActivity) {
      try {
         Intent intent = new Intent(startingActivity, ActivitySelectMusic.class);
         AdHelper.startActivityWithTransition(startingActivity, intent);
      } catch (NullPointerException npe) {
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.now_playing);
      FragmentManager fm = getFragmentManager();
      // The fragment is added only when the content view holds none; after recreation the restored
      // one is reused.
      if (fm.findFragmentById(android.R.id.content) == null) {
         listFragment = new AudioListFragment();
         fm.beginTransaction().add(android.R.id.content, listFragment).commit();
      } else {
         listFragment = (AudioListFragment) fm.findFragmentById(android.R.id.content);
      }

      // Before API 21 the action bar gets a back-arrow icon.
      if (!DisplayUtils.isAtLeastApi21()) {
         getActionBar().setIcon(R.drawable.ic_back_arrow);
      }

      getActionBar().setDisplayHomeAsUpEnabled(true);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Reloads so the list reflects the permission answer.
      listFragment.reload();
   }

}

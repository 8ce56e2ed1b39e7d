/*
 * Shows an AudioListFragment in assign mode for one contact. start passes the contact and display
 * name as intent extras, and onCreate copies them into the fragment's arguments on first creation.
 * Up finishes the activity, and a permission result reloads the list.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.valrezo.tools.DisplayUtils;

import ringtone.makeg.R;

public class ActivitySelectRingtoneForContact extends BaseFragmentActivity {
   private AudioListFragment listFragment;

   /**
    * Both values travel as extras under the same keys that the fragment arguments use. A
    * NullPointerException during launch is ignored.
    */
   public static void start(Activity startingActivity, String contact, String displayName) {
      try {
         Intent intent = new Intent(startingActivity, ActivitySelectRingtoneForContact.class);
         intent.putExtra("contact", contact);
         intent.putExtra("displayName", displayName);
         AdHelper.startActivityWithTransition(startingActivity, intent);
      } catch (NullPointerException npe) {
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTitle(R.string.pick_ringtone);
      FragmentManager fm = getFragmentManager();
      if (fm.findFragmentById(android.R.id.content) == null) {
         listFragment = new AudioListFragment();
         Bundle bundle = new Bundle();
         // assign is always true here. contact and displayName are added only when an intent
         // exists, and a missing extra is stored as null.
         bundle.putBoolean("assign", true);
         Intent intent = getIntent();
         if (intent != null) {
            bundle.putString("contact", intent.getStringExtra("contact"));
            bundle.putString("displayName", intent.getStringExtra("displayName"));
         }
         listFragment.setArguments(bundle);
         fm.beginTransaction().add(android.R.id.content, listFragment).commit();
      } else {
         // A restored fragment keeps the arguments it was first given.
         listFragment = (AudioListFragment) fm.findFragmentById(android.R.id.content);
      }

      if (!DisplayUtils.isAtLeastApi21()) {
         getActionBar().setIcon(R.drawable.ic_back_arrow);
      }

      getActionBar().setDisplayHomeAsUpEnabled(true);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      listFragment.reload();
   }
}

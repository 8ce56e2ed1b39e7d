/*
 * Application entry point that publishes itself and a main-thread Handler as statics, then
 * finishes startup on a background thread. When AppPrefs enables it, crash reporting starts at
 * once and an analytics tracker is built on that thread; some AppPrefs fields are then filled in.
 * sendEvent and the tracker setup share trackerLock, so events sent before the tracker exists are
 * dropped.
 */
package com.valrezo.ringtone;

import android.app.Application;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valrezo.tools.AppKeys;

import java.util.ConcurrentModificationException;
import java.util.Map;

public class RingtoneApp extends Application {
   private static Tracker tracker;
   private static int activeCount;

   private static final Object trackerLock = new Object();
   private static final Object countLock = new Object();

   public static Handler uiHandler;

   public static RingtoneApp instance;

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      // Application.onCreate runs on the main thread, so this Handler posts to the main looper.
      uiHandler = new Handler();

      final boolean ssEnabled = AppPrefs.isSsEnabled();
      if (ssEnabled) {
         Crashlytics.start(this);
      }

      (new Thread(new Runnable() {
         @Override
         public void run() {
            if (ssEnabled) {
               try {
                  GoogleAnalytics analytics = GoogleAnalytics.getInstance(RingtoneApp.instance);
                  if (analytics != null) {
                     // The tracking id comes from StringDecoder, built with the package name,
                     // applied to a stored string.
                     StringDecoder decoder = new StringDecoder(RingtoneApp.instance.getPackageName());
                     String trkID = decoder.decode("ZU8Sod4hYbL1CbF8bPgxzg==");
                     synchronized (trackerLock) {
                        tracker = analytics.newTracker(trkID);
                     }
                  }
               } catch (StackOverflowError soe) {
               }
            }


            AppPrefs.musicPackageName = "com.valrezo.music";

            // These AppPrefs fields are written on the background thread, only after the tracker
            // step has run.
            AppPrefs.appKey = AppKeys.forStore(AppPrefs.isAmazon);
         }
      })).start();
   }

   public static void incrementActiveCount() {
      synchronized (countLock) {
         activeCount++;
      }
   }

   public static void decrementActiveCount() {
      synchronized (countLock) {
         activeCount--;
         // Clamps at zero, so a decrement with the count at 0 leaves it at 0 rather than -1.
         if (activeCount < 0) {
            activeCount = 0;
         }
      }
   }

   public static void sendEvent(String eventCategory, String eventAction, String eventLabel, long value) {
      synchronized (trackerLock) {
         if (tracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            // Uses the analytics hit keys for category, action, label and value; the value is sent
            // as its decimal string, so 5 becomes "5".
            builder.set("&ec", eventCategory);
            builder.set("&ea", eventAction);
            builder.set("&el", eventLabel);
            builder.set("&ev", Long.toString(value));

            final Map<String, String> eventMap = builder.build();
            try {
               tracker.send(eventMap);
            } catch (ConcurrentModificationException e) {
            }
         }
      }
   }
}

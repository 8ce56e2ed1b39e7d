/*
 * Robolectric tests of app start-up and the main screen. They cover the static instance and
 * main-looper handler, crash reporting gated by the "ss" preference, event sending, the screens
 * opened by phone buttons, the settings menu and tablet tabs, and the exit dialog on back. Helpers
 * match captured log lines, poll for the tracker, and idle the main looper before reading launches
 * or after dialog clicks. Session counts and preferences set through AppPrefs change what later
 * steps of a test expect.
 */
package com.valrezo.ringtone;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import ringtone.makeg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * True when any captured line for the tag contains the text as a substring, so one parameter
     * of a longer message can be matched.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /**
     * Polls the static tracker field every 10 ms, at most 500 times (about 5 s), and returns
     * quietly on timeout, leaving the next log assertion to fail.
     */
    private static void waitForTracker() throws InterruptedException {
        for (int i = 0; i < 500 && ReflectionHelpers.getStaticField(RingtoneApp.class, "tracker") == null; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void startSetsUpTheAppCrashReportsAndTracker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, RingtoneApp.instance);
        assertSame(Looper.getMainLooper(), RingtoneApp.uiHandler.getLooper());
        assertTrue(logged("Crashlytics", "started for ringtone.makeg"));
        waitForTracker();
        RingtoneApp.sendEvent("Cat", "Act", "Lab", 3);
        // The value 3 given to sendEvent must appear in the logged hit as the ev parameter.
        assertTrue(logged("Analytics", "&ev=3"));
        assertEquals("", AppPrefs.appKey);
    }

    @Test
    public void withTheSettingOffNoCrashReportsStart() {
        // commit writes synchronously, so the onCreate below already reads "ss" as false; clearing
        // the log drops the start-up line of the app Robolectric made.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ss", false).commit();
        ShadowLog.clear();
        RingtoneApp app = new RingtoneApp();
        // attach is hidden, so reflection gives the hand-built app the base context the framework
        // would attach before onCreate.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        assertSame(app, RingtoneApp.instance);
        assertFalse(logged("Crashlytics", "started"));
    }

    /**
     * Idling first runs a launch the click posted. getNextStartedActivity takes intents off the
     * shadow's queue in order, and a missing launch ends in a NullPointerException.
     */
    private static String nextStarted(ActivityMain a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void phoneButtonsOpenTheirScreens() {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // select_ringtone opens the music list, supported_players the contact chooser and history
        // the ringtone list.
        a.findViewById(R.id.select_ringtone).performClick();
        assertEquals(ActivitySelectMusic.class.getName(), nextStarted(a));
        a.findViewById(R.id.supported_players).performClick();
        assertEquals(ActivityChooseContact.class.getName(), nextStarted(a));
        a.findViewById(R.id.history).performClick();
        assertEquals(ActivityMyRingtones.class.getName(), nextStarted(a));
        assertEquals(View.GONE, a.findViewById(R.id.search).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
    }

    /**
     * sw600dp selects the tablet layout, where tabs swap fragments inside main_frame instead of
     * starting activities.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletTabsSwapScreensAndKeepThemAfterRecreation() throws Exception {
        TestProvider.install()[1].add("media", "title", "Song", "is_music", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain a = c.get();
        AudioListFragment music = (SelectMusicFragment) a.getFragmentManager().findFragmentById(R.id.main_frame);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The grant is set on the shadow first, then the result is delivered by hand with 0,
        // PERMISSION_GRANTED, before the list is expected to fill.
        a.onRequestPermissionsResult(506, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new int[]{0});
        TestProvider.settle(() -> music.getListAdapter().getCount() == 1);
        assertEquals(1, music.getListAdapter().getCount());
        a.findViewById(R.id.history_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.main_frame) instanceof MyRingtonesFragment);
        assertTrue(a.findViewById(R.id.history_tab).getElevation() > 0);
        assertEquals(0f, a.findViewById(R.id.now_playing_tab).getElevation(), 0f);
        a.findViewById(R.id.supported_players_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.main_frame) instanceof ContactPickerFragment);

        // After recreate the contact tab must still show, raised to 10 dp in pixels, while the
        // other tab is flat and the phone view hidden.
        a = c.recreate().get();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.main_frame) instanceof ContactPickerFragment);
        assertEquals(10 * a.getResources().getDisplayMetrics().density, a.findViewById(R.id.supported_players_tab).getElevation(), 0f);
        assertEquals(0f, a.findViewById(R.id.history_tab).getElevation(), 0f);
        assertEquals(View.GONE, a.findViewById(R.id.phone_view).getVisibility());
    }

    @Test
    public void settingsCheckboxTurnsTheSettingOff() {
        ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Menu item 0 opens settings; its intent is replayed into a separately built
        // ActivitySettings.
        shadowOf(home).clickMenuItem(0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        ActivitySettings a = Robolectric.buildActivity(ActivitySettings.class, settings).setup().get();
        assertTrue(AppPrefs.isSsEnabled());
        ListView list = a.getListView();
        shadowOf(list).performItemClick(0);
        assertFalse(AppPrefs.isSsEnabled());
    }

    /**
     * Idling after the click runs what the click posted, such as a launch or finishing the
     * activity.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog pressBack(ActivityMain a) {
        a.onBackPressed();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void backShowsThanksWithQuitMoreAndRateUsAfterTheFirstSession() throws Exception {
        ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AlertDialog dialog = pressBack(a);
        // In the first session the negative, rate-us button is hidden and the neutral one opens
        // the developer's store page.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Apps",
                shadowOf(a).getNextStartedActivity().getDataString());

        // Two more sessions make the rate-us button usable; the tracker wait lets its ExitRateUs
        // event reach the log.
        AppPrefs.incrementSessionCount();
        AppPrefs.incrementSessionCount();
        waitForTracker();
        dialog = pressBack(a);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("market://details?id=ringtone.makeg", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(logged("Analytics", "&ea=ExitRateUs"));

        dialog = pressBack(a);
        // The dialog alone does not finish the activity; only the positive button does.
        assertFalse(a.isFinishing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}

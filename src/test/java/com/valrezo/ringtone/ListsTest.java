/*
 * Robolectric tests of the list screens against rows in TestProvider. Each test starts from one
 * contact, one music row and two ringtone rows with audio permission granted. It waits for a list
 * to fill, reads row text through the adapter and checks what a tap launches or writes. On the
 * fresh media table Song, Bell and Alarm get row ids 1, 2 and 3.
 */
package com.valrezo.ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private TestProvider contacts;
    /**
     * Bell's row id, used to build the content Uri that a tap on it must pass on.
     */
    private long bell;

    @Before
    public void setUp() {
        TestProvider[] providers = TestProvider.install();
        contacts = providers[0];
        contacts.add("contacts", "display_name", "Amy", "has_phone_number", 1);
        providers[1].add("media", "title", "Song", "artist", "Band", "is_music", 1);
        bell = providers[1].add("media", "title", "Bell", "artist", "Me", "is_ringtone", 1);
        providers[1].add("media", "title", "Alarm", "artist", "Me", "is_ringtone", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
    }

    /**
     * Pumps the looper for up to about 2 s until the adapter holds count rows, then asserts the
     * count so a timeout fails here.
     */
    private static ListView listOf(Activity a, int count) throws InterruptedException {
        ListView list = a.findViewById(android.R.id.list);
        TestProvider.settle(() -> list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    /**
     * Builds a fresh row view with no view to reuse and returns the text of the TextView with that
     * id.
     */
    private static String textAt(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void selectMusicListsMusicAndTapOpensTheEditor() throws Exception {
        Activity a = Robolectric.buildActivity(ActivitySelectMusic.class).setup().get();
        ListView list = listOf(a, 1);
        assertEquals("Song", textAt(list, 0, android.R.id.text1));
        assertEquals("Band", textAt(list, 0, android.R.id.text2));
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, next.getAction());
        // Song is row 1, so the editor gets the Uri ending in 1.
        assertEquals("content://media/external/audio/media/1", next.getDataString());
        assertEquals(ActivityRingtoneEditMusic.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myRingtonesListsRingtonesAndTapChoosesAContactForIt() throws Exception {
        Activity a = Robolectric.buildActivity(ActivityMyRingtones.class).setup().get();
        ListView list = listOf(a, 2);
        // Alarm comes first though Bell was inserted before it, so position 1 is Bell and the tap
        // below passes bell's Uri.
        assertEquals("Alarm", textAt(list, 0, android.R.id.text1));
        shadowOf(list).performItemClick(1);
        // A condition that never holds runs all 200 rounds, about 2 s, giving work the tap started
        // time to launch the contact chooser.
        TestProvider.settle(() -> false);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityChooseContact.class.getName(), next.getComponent().getClassName());
        assertEquals("content://media/external/audio/media/" + bell, next.getDataString());
    }

    @Test
    public void selectRingtoneForContactGivesTheTappedRingtone() throws Exception {
        // Contact "1" is Amy, the first row of the contacts table, whose custom_ringtone the tap
        // must set.
        Intent start = new Intent().putExtra("contact", "1").putExtra("displayName", "Amy");
        Activity a = Robolectric.buildActivity(ActivitySelectRingtoneForContact.class, start).setup().get();
        shadowOf(listOf(a, 2)).performItemClick(1);
        assertEquals("content://media/external/audio/media/" + bell, contacts.get("contacts", 1, "custom_ringtone"));
        assertEquals("Ringtone set for Amy", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backArrowLeavesAListScreen() {
        Activity a = Robolectric.buildActivity(ActivitySelectMusic.class).setup().get();
        // android.R.id.home is the up arrow; clickMenuItem returns true when the activity handled
        // it.
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutPermissionTheListFillsAfterTheAnswer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Activity a = Robolectric.buildActivity(ActivityMyRingtones.class).setup().get();
        // With the permission denied, setup must ask for it; the list is only checked after the
        // granted result below.
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        a.onRequestPermissionsResult(506, new String[]{Manifest.permission.READ_MEDIA_AUDIO}, new int[]{0});
        listOf(a, 2);
    }
}

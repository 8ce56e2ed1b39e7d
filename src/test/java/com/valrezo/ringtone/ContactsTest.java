/*
 * Robolectric tests of ActivityChooseContact against a TestProvider contacts table. setUp adds
 * four rows, whose ids follow insertion order (Zed 1, Amy 2, Bob 3, Nophone 4), and grants
 * READ_CONTACTS. Each test builds the activity and waits for its list loader, then checks the
 * order, the search filter, the permission request or the ringtone assignment.
 */
package com.valrezo.ringtone;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ringtone.makeg.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private TestProvider contacts;

    @Before
    public void setUp() {
        // Index 0 is the contacts provider; EditorTest takes index 1 for media.
        contacts = TestProvider.install()[0];
        contacts.add("contacts", "display_name", "Zed", "has_phone_number", 1);
        contacts.add("contacts", "display_name", "Amy", "has_phone_number", 1, "times_contacted", 5);
        contacts.add("contacts", "display_name", "Bob", "has_phone_number", 1, "starred", 1);
        // has_phone_number 0 keeps Nophone out of the unfiltered list, which is why three rows
        // show.
        contacts.add("contacts", "display_name", "Nophone", "has_phone_number", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static ListView listOf(ActivityChooseContact a) throws InterruptedException {
        ListView list = a.findViewById(android.R.id.list);
        // The list fills asynchronously, so this waits until the adapter has rows before anything
        // reads it.
        TestProvider.settle(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static String nameAt(ListView list, int position) {
        android.database.Cursor c = (android.database.Cursor) list.getAdapter().getItem(position);
        // getColumnIndexOrThrow makes a missing column fail the test rather than read index -1.
        return c.getString(c.getColumnIndexOrThrow("display_name"));
    }

    @Test
    public void listsContactsWithPhoneStarredAndMostContactedFirstAndTapOpensRingtonePicker() throws Exception {
        ActivityChooseContact a = Robolectric.buildActivity(ActivityChooseContact.class).setup().get();
        ListView list = listOf(a);
        // The order checked is Bob first because he is starred, then Amy with times_contacted 5,
        // then Zed.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bob", nameAt(list, 0));
        assertEquals("Amy", nameAt(list, 1));
        assertEquals("Zed", nameAt(list, 2));
        assertEquals("BO", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name_art)).getText());

        // The cursor was left on the last row; the tap on row 1 must still take row 1.
        list.getOnItemClickListener().onItemClick(list, null, 1, 2);
        // The condition never holds, so pending work gets settle's whole wait before the started
        // activity is read.
        TestProvider.settle(() -> false);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivitySelectRingtoneForContact.class.getName(), next.getComponent().getClassName());
        // Amy's row id 2 travels as the string "2" under "contact", next to "displayName";
        // AudioListFragment reads these same keys in assign mode.
        assertEquals("2", next.getStringExtra("contact"));
        assertEquals("Amy", next.getStringExtra("displayName"));
    }

    @Test
    public void typingFiltersByName() throws Exception {
        ActivityChooseContact a = Robolectric.buildActivity(ActivityChooseContact.class).setup().get();
        ListView list = listOf(a);
        ((EditText) a.findViewById(R.id.search_filter)).setText("o");
        // "o" matches Bob and Nophone, so the filtered list shows Nophone even though the
        // unfiltered one leaves it out.
        TestProvider.settle(() -> list.getAdapter().getCount() == 2);
        assertEquals("Bob", nameAt(list, 0));
        assertEquals("Nophone", nameAt(list, 1));
    }

    @Test
    public void withoutPermissionAsksOnceAndListsAfterTheAnswer() throws Exception {
        // Denied before the activity is built, so the first loader finds no permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<ActivityChooseContact> c = Robolectric.buildActivity(ActivityChooseContact.class).setup();
        ActivityChooseContact a = c.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        ((EditText) a.findViewById(R.id.search_filter)).setText("x");
        // Typing runs the query again, but the request is still the same object, so no second
        // request was made.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ((EditText) a.findViewById(R.id.search_filter)).setText("");
        // Code 505 with result 0 (PERMISSION_GRANTED) plays the user's answer; the filter was
        // cleared first so that all three rows return.
        a.onRequestPermissionsResult(505, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        assertEquals(3, listOf(a).getAdapter().getCount());
    }

    @Test
    public void givesTheRingtoneToTheTappedContact() throws Exception {
        Uri ringtone = Uri.parse("content://media/external/audio/media/7");
        ActivityChooseContact a = Robolectric.buildActivity(ActivityChooseContact.class,
                new Intent(Intent.ACTION_VIEW, ringtone)).setup().get();
        ListView list = listOf(a);
        // Position 2 is Zed, whose row id is 1.
        shadowOf(list).performItemClick(2);
        assertEquals(ringtone.toString(), contacts.get("contacts", 1, "custom_ringtone"));
        // Bob's row stays untouched, so only the tapped contact gets the ringtone.
        assertEquals(null, contacts.get("contacts", 3, "custom_ringtone"));
        assertEquals("Ringtone set for Zed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppPrefs.getSessionCount());
        assertTrue(a.isFinishing());
    }
}

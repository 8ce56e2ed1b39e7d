/*
 * Robolectric tests of the ringtone editor and Sound. wav and mp3 build small files whose frames
 * carry their own index, so a cut can be checked by its first and last values. write puts these
 * files in the cache directory, where they are reached by file Uri or through a TestProvider media
 * row. The tests move the markers with touch and D-pad events and check the time labels, the saved
 * file's size and the MediaStore rows.
 */
package com.valrezo.ringtone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import ringtone.makeg.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** Length of one 128 kbit/s, 44.1 kHz MPEG 1 Layer III frame without padding. */
    static final int MP3_FRAME = 417;

    /** A PCM WAV file: 8000 Hz, mono, 16 bits, frames sample frames of value i. */
    static byte[] wav(int format, int frames) {
        // 44 header bytes plus 2 per frame, so 16000 frames take 32044 bytes and last 2.00 s at
        // 8000 Hz.
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * frames).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * frames).put("WAVEfmt ".getBytes()).putInt(16);
        // Format code, 1 channel, 8000 Hz, byte rate 16000 (8000 × 2), block align 2 and 16 bits;
        // any code other than 1 is rejected by Sound.
        b.putShort((short) format).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(2 * frames);
        for (int i = 0; i < frames; i++) {
            b.putShort((short) i);
        }
        return b.array();
    }

    /** An MP3 file: a 10-byte ID3v2 tag, then frames frames, each frame's last byte its number. */
    static byte[] mp3(int frames) {
        ByteBuffer b = ByteBuffer.allocate(20 + frames * MP3_FRAME);
        // The size bytes 0, 0, 0, 10 declare the 10 zero bytes that follow, so the first frame
        // starts at offset 20.
        b.put(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10}).put(new byte[10]);
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[MP3_FRAME];
            frame[0] = (byte) 0xff;
            frame[1] = (byte) 0xfb;
            // FF FB 90 00 makes each frame 417 bytes: MPEG 1 Layer III at 128 kbit/s, 44100 Hz, no
            // padding.
            frame[2] = (byte) 0x90;
            frame[MP3_FRAME - 1] = (byte) i;
            b.put(frame);
        }
        return b.array();
    }

    static File write(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 5, 0));
    }

    @Test
    public void musicIsCutBetweenTheMarkersAndSavedAsARingtone() throws Exception {
        TestProvider media = TestProvider.install()[1];
        File song = write("song.wav", wav(1, 16000));
        // The song row points at the WAV through _data, and its id forms the content Uri the
        // editor opens.
        long id = media.add("media", "title", "Song", "is_music", 1, "_data", song.getPath());
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse("content://media/external/audio/media/" + id));
        Activity a = Robolectric.buildActivity(ActivityRingtoneEditMusic.class, edit).setup().get();
        assertEquals("0.00 s", text(a, R.id.start_time));
        // After the load the whole track is selected: 16000 frames / 8000 Hz = 2.00 s.
        assertEquals("2.00 s", text(a, R.id.end_time));

        // The track is 272 pixels wide for the 16000 frames: a drag of 68 pixels is a quarter.
        View start = a.findViewById(R.id.start_marker);
        // Pressing at 10 and moving to 78 is 68 pixels: 68 × 16000 / 272 = 4000 frames, or 0.50 s.
        touch(start, MotionEvent.ACTION_DOWN, 10);
        touch(start, MotionEvent.ACTION_MOVE, 78);
        touch(start, MotionEvent.ACTION_UP, 78);
        assertEquals("0.50 s", text(a, R.id.start_time));
        View end = a.findViewById(R.id.end_marker);
        // One left nudge moves 59 frames, and 15941 / 8000 shows as 1.99 s.
        end.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("1.99 s", text(a, R.id.end_time));

        ((EditText) a.findViewById(R.id.ringtone_name)).setText("Cut");
        a.findViewById(R.id.save).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Cut.wav");
        // The 44-byte header plus 2 bytes for each frame from 4000 up to 15941.
        assertEquals(44 + 2 * (16000 - 59 - 4000), saved.length());
        assertEquals("Ringtone saved: Cut", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // The ringtone list needs the audio permission before its loader will query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Activity mine = Robolectric.buildActivity(ActivityMyRingtones.class).setup().get();
        ListView list = mine.findViewById(android.R.id.list);
        TestProvider.settle(() -> list.getAdapter().getCount() == 1);
        // The inserted row took the id after the song's.
        assertEquals(saved.getPath(), media.get("media", id + 1, "_data"));
        assertEquals("audio/wav", media.get("media", id + 1, "mime_type"));
        // Only the saved file is a ringtone; the song row is music.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void markersStayOnTheTrackAndNeverPassEachOther() throws Exception {
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.fromFile(write("s.wav", wav(1, 16000))));
        Activity a = Robolectric.buildActivity(ActivityRingtoneEditMusic.class, edit).setup().get();
        View start = a.findViewById(R.id.start_marker);
        touch(start, MotionEvent.ACTION_DOWN, 0);
        // A far drag right stops the start at the end frame, 16000, and one back past 0 stops it
        // at 0.
        touch(start, MotionEvent.ACTION_MOVE, 5000);
        assertEquals("2.00 s", text(a, R.id.start_time));
        touch(start, MotionEvent.ACTION_MOVE, -5000);
        assertEquals("0.00 s", text(a, R.id.start_time));
        View end = a.findViewById(R.id.end_marker);
        // A right nudge on the end already at frameCount leaves it there, as a left nudge does for
        // the start at 0.
        end.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        assertEquals("2.00 s", text(a, R.id.end_time));
        start.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        assertEquals("0.00 s", text(a, R.id.start_time));
        // Dragged far left, the end stops on the start frame, 0.
        touch(end, MotionEvent.ACTION_DOWN, 300);
        touch(end, MotionEvent.ACTION_MOVE, -5000);
        assertEquals("0.00 s", text(a, R.id.end_time));
    }

    @Test
    public void recordingFromTheRecorderAppIsEdited() throws Exception {
        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = "test.recorder";
        recorder.activityInfo.name = "test.recorder.Record";
        // Registering a recorder makes RECORD_SOUND_ACTION resolvable for the home screen and the
        // editor.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), recorder);
        ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
        home.findViewById(R.id.search).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals("record", edit.getDataString());

        Activity a = Robolectric.buildActivity(ActivityRingtoneEditRecording.class, edit).setup().get();
        // Given "record", the editor asks the recorder before loading anything.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, ask.getAction());
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(write("r.mp3", mp3(100)))));
        // 100 frames × 1152 / 44100 s = 2.612 s, shown as 2.61 s.
        assertEquals("2.61 s", text(a, R.id.end_time));

        Activity none = Robolectric.buildActivity(ActivityRingtoneEditRecording.class, edit).setup().get();
        // A cancelled recording leaves nothing to edit, so the editor finishes.
        shadowOf(none).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(none.isFinishing());
    }

    @Test
    public void otherFormatsAreToldAndTheEditorFinishes() throws Exception {
        // Format code 3 makes readWav return null, so the editor shows the message and finishes.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.fromFile(write("f.wav", wav(3, 100))));
        Activity a = Robolectric.buildActivity(ActivityRingtoneEditMusic.class, edit).setup().get();
        assertEquals("Only WAV (PCM) and MP3 files can be edited", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // This text has neither a RIFF tag nor a frame sync, so no frames are found.
        assertNull(BaseRingtoneEditActivity.Sound.read("not a sound file".getBytes()));
    }

    @Test
    public void wavCutHasAHeaderForTheFramesInRange() {
        byte[] cut = BaseRingtoneEditActivity.Sound.read(wav(1, 10)).cut(3, 7);
        // Up to byte 36 the header must equal that of a fresh 4-frame file: RIFF size 44 and the
        // same fmt body.
        assertArrayEquals(Arrays.copyOf(wav(1, 4), 36), Arrays.copyOf(cut, 36));
        ByteBuffer b = ByteBuffer.wrap(cut).order(ByteOrder.LITTLE_ENDIAN);
        // 4 frames × 2 bytes = 8 bytes of data, for a 52-byte file in all.
        assertEquals(8, b.getInt(40));
        assertEquals(52, cut.length);
        // The first sample is frame 3 and the last is frame 6, since frame 7 is excluded.
        assertEquals(3, b.getShort(44));
        assertEquals(6, b.getShort(50));
    }

    @Test
    public void mp3CutTakesWholeFramesAfterTheTag() {
        BaseRingtoneEditActivity.Sound sound = BaseRingtoneEditActivity.Sound.read(mp3(10));
        assertEquals(10, sound.frameCount);
        assertEquals(1152 / 44100.0, sound.frameSeconds, 1e-9);
        // Frames 2, 3 and 4 are copied whole, with no tag before them.
        byte[] cut = sound.cut(2, 5);
        assertEquals(3 * MP3_FRAME, cut.length);
        assertEquals((byte) 0xff, cut[0]);
        assertEquals(2, cut[MP3_FRAME - 1]);
        assertEquals(4, cut[3 * MP3_FRAME - 1]);
    }
}

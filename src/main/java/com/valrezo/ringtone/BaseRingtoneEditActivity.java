/*
 * Loads the chosen audio into memory, parses it as a Sound and lets two MarkerViews pick the frame
 * range that save writes out. The positions live in startFrame and endFrame. Every move goes
 * through moveMarker, which clamps them, and then updateDisplay, which turns frames into pixel
 * offsets and time labels. The marker callbacks and save all use sound, so they depend on a load
 * that succeeded; when a load fails, the activity finishes instead.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrezo.tools.FileCopier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Locale;

import ringtone.makeg.R;

/**
 * The ringtone editor. It reads a WAV (PCM) or MP3 file, shows a start and an end marker over the
 * track and saves the whole frames between them as a new ringtone. Started with the Uri "record",
 * it first asks the sound recorder app for a recording.
 */
public class BaseRingtoneEditActivity extends Activity implements MarkerView.MarkerListener {
    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int REQUEST_RECORDING = 1;

    /**
     * This is the intent's data, or the saved Uri after recreation, or the recording once the
     * recorder answers. Because it is saved, a recreated editor reloads the same audio, but the
     * markers reset to the whole track.
     */
    private Uri soundUri;
    private Sound sound;
    private View track;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startTime;
    private TextView endTime;
    private EditText nameField;
    // Marker positions, in frames of the sound.
    private int startFrame;
    private int endFrame;
    /**
     * Where the current drag began on screen; touchStartFrame stays -1 until the first move of
     * that drag records the marker's frame.
     */
    private float touchStartX;
    private int touchStartFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_edit);
        track = findViewById(R.id.track);
        startMarker = (MarkerView) findViewById(R.id.start_marker);
        endMarker = (MarkerView) findViewById(R.id.end_marker);
        startTime = (TextView) findViewById(R.id.start_time);
        endTime = (TextView) findViewById(R.id.end_time);
        nameField = (EditText) findViewById(R.id.ringtone_name);
        startMarker.setListener(this);
        endMarker.setListener(this);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // The markers are placed by the track's width, so they move again whenever it changes.
        track.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // The listener can fire before load, and updateDisplay returns early while sound
                // is still null.
                updateDisplay();
            }
        });

        soundUri = (savedInstanceState != null) ? (Uri) savedInstanceState.getParcelable("sound") : getIntent().getData();
        // String.valueOf also turns a missing Uri into a string, so a null data Uri fails this
        // comparison and reaches load.
        if ("record".equals(String.valueOf(soundUri))) {
            // After recreation the recorder's answer still comes to onActivityResult.
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_RECORDING);
            }
        } else {
            load();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("sound", soundUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORDING) {
            // A cancelled or empty answer leaves nothing to edit, so the editor closes.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                soundUri = data.getData();
                load();
            } else {
                finish();
            }
        }
    }

    private void load() {
        try {
            // The whole stream is buffered because Sound parses and cuts from one in-memory array.
            InputStream in = getContentResolver().openInputStream(soundUri);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            sound = Sound.read(bytes.toByteArray());
        } catch (Exception e) {
            // An I/O error and an unparsable file end the same way, with the unsupported-audio
            // message and finish.
            sound = null;
        }
        if (sound == null) {
            Toast.makeText(this, R.string.unsupported_audio, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // A fresh sound selects the whole track, from frame 0 up to frameCount.
        startFrame = 0;
        endFrame = sound.frameCount;
        updateDisplay();
    }

    private void updateDisplay() {
        if (sound == null) {
            return;
        }
        int width = trackPixels();
        // The offset is frame × usable pixels / frameCount; for example, frame 4000 of 16000 on
        // 272 pixels stands 68 pixels in. max(1, …) keeps a sound with no frames from dividing by
        // zero.
        startMarker.setTranslationX((float) startFrame * width / Math.max(1, sound.frameCount));
        endMarker.setTranslationX((float) endFrame * width / Math.max(1, sound.frameCount));
        // A label is frames × frameSeconds, so 4000 frames at 1/8000 s each show as 0.50 s.
        startTime.setText(formatTime(startFrame * sound.frameSeconds));
        endTime.setText(formatTime(endFrame * sound.frameSeconds));
    }

    private static String formatTime(double seconds) {
        return String.format(Locale.US, "%.2f s", seconds);
    }

    /**
     * The pixels of the track that a marker can stand on.
     */
    private int trackPixels() {
        // The marker's width is taken off so that a marker on the last frame still lies on the
        // track; max(1, …) keeps this a usable divisor before layout gives the views a width.
        return Math.max(1, track.getWidth() - startMarker.getWidth());
    }

    /**
     * Frames per pixel of the track, so that a marker follows the finger.
     */
    private float framesPerPixel() {
        return (float) sound.frameCount / trackPixels();
    }

    /**
     * A nudge of count pixels moves a marker by at least one frame.
     */
    private int nudgeFrames(int count) {
        // At 16000 frames over 272 pixels, about 58.8 frames a pixel, a one-pixel nudge moves 59
        // frames. When a pixel rounds to no frames, the nudge still moves 1.
        return Math.max(1, Math.round(count * framesPerPixel()));
    }

    /**
     * Puts the marker at the frame, held between the start of the track and the other marker,
     * or the other marker and the end of the track.
     */
    private void moveMarker(MarkerView marker, int frame) {
        if (marker == startMarker) {
            // The start never passes the end, and the end stays between the start and frameCount.
            // Equal markers are allowed and give a cut with no frames.
            startFrame = Math.max(0, Math.min(frame, endFrame));
        } else {
            endFrame = Math.max(startFrame, Math.min(frame, sound.frameCount));
        }
        updateDisplay();
    }

    private int frameOf(MarkerView marker) {
        return (marker == startMarker) ? startFrame : endFrame;
    }

    @Override
    public void onMarkerPressed(float rawX) {
        touchStartX = rawX;
        touchStartFrame = -1;
    }

    @Override
    public void onMarkerDragged(MarkerView marker, float x) {
        // The press does not say which marker it was, so the first move of a drag takes the
        // marker's frame as where it started.
        if (touchStartFrame < 0) {
            touchStartFrame = frameOf(marker);
        }
        // The offset is measured from the press rather than the last move, so rounding never
        // builds up; pressing at 10 and moving to 78 gives round(68 × 16000 / 272) = 4000 frames.
        moveMarker(marker, touchStartFrame + Math.round((x - touchStartX) * framesPerPixel()));
    }

    @Override
    public void onMarkerReleased(MarkerView marker) {
        // The marker already stands where the drag left it.
    }

    @Override
    public void onMarkerNudgedLeft(MarkerView marker, int count) {
        moveMarker(marker, frameOf(marker) - nudgeFrames(count));
    }

    @Override
    public void onMarkerNudgedRight(MarkerView marker, int count) {
        moveMarker(marker, frameOf(marker) + nudgeFrames(count));
    }

    @Override
    public void onMarkerFocused(MarkerView marker) {
        // The whole track is in view, so there is nothing to scroll to.
    }

    @Override
    public void onMarkerKeyReleased() {
        // Each nudge already moved the marker.
    }

    private void save() {
        String name = nameField.getText().toString();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        // The name is used as typed, and the extension follows the source format because cut
        // writes that same format.
        File file = new File(dir, name + (sound.isWav() ? ".wav" : ".mp3"));
        try {
            // Mode 0 is the value FileLogger passes when it wants an emptied file rather than an
            // appended one.
            OutputStream out = FileCopier.openOutputStreamRetry(this, file, 0);
            try {
                out.write(sound.cut(startFrame, endFrame));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // After a write failure the editor stays open with its markers, and no MediaStore row
            // is added.
            Toast.makeText(this, R.string.ringtone_not_saved, Toast.LENGTH_LONG).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, sound.isWav() ? "audio/wav" : "audio/mpeg");
        // IS_RINGTONE is the column that AudioListFragment's ringtone lists select on, so the new
        // file appears there.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(this, getString(R.string.ringtone_saved) + " " + name, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * A sound as a run of frames that can be cut apart without decoding: the PCM sample frames of
     * a WAV file, or the frames of an MP3 file.
     */
    static final class Sound {
        /**
         * Indexed by the header's bitrate index; indexes 0 and 15 are rejected before any lookup.
         * MPEG 2 and 2.5 share the second table.
         */
        private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        /**
         * These are MPEG 1 rates; readMp3 halves them for MPEG 2 and quarters them for 2.5.
         */
        private static final int[] MPEG1_RATES = {44100, 48000, 32000};

        private final byte[] data;
        final int frameCount;
        /**
         * The length in seconds of one frame: 1/rate for WAV, or samples per frame / rate for MP3.
         */
        final double frameSeconds;
        // MP3: where each frame starts, and where the last one ends. Null for WAV.
        private final int[] frameOffsets;
        // WAV: where the PCM data and the 16 bytes of the format chunk start, and a frame's size.
        private final int dataStart;
        private final int fmtStart;
        private final int blockAlign;

        private Sound(byte[] data, int frameCount, double frameSeconds, int[] frameOffsets, int dataStart,
                      int fmtStart, int blockAlign) {
            this.data = data;
            this.frameCount = frameCount;
            this.frameSeconds = frameSeconds;
            this.frameOffsets = frameOffsets;
            this.dataStart = dataStart;
            this.fmtStart = fmtStart;
            this.blockAlign = blockAlign;
        }

        /**
         * frameOffsets is null only for WAV, so it doubles as the format flag.
         */
        boolean isWav() {
            return frameOffsets == null;
        }

        /**
         * Returns null for anything but PCM WAV and MPEG Layer III.
         */
        static Sound read(byte[] data) {
            // Only the RIFF and WAVE tags pick the WAV path; everything else, including any other
            // RIFF form, goes to the MP3 scan.
            if (data.length >= 12 && new String(data, 0, 4).equals("RIFF") && new String(data, 8, 4).equals("WAVE")) {
                return readWav(data);
            }
            return readMp3(data);
        }

        private static Sound readWav(byte[] data) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            int fmtStart = -1;
            // Chunks start after the 12-byte RIFF header, each with a 4-byte id and a 4-byte
            // little-endian size ahead of its body.
            int pos = 12;
            while (pos + 8 <= data.length) {
                String id = new String(data, pos, 4);
                int size = b.getInt(pos + 4);
                // A fmt body shorter than 16 bytes is passed over, and the last fmt chunk seen
                // before data is the one used.
                if (id.equals("fmt ") && size >= 16) {
                    fmtStart = pos + 8;
                } else if (id.equals("data") && fmtStart >= 0) {
                    // Format code 1 is PCM, and blockAlign is the number of bytes per sample
                    // frame, for example 2 for 16-bit mono.
                    int format = b.getShort(fmtStart);
                    int rate = b.getInt(fmtStart + 4);
                    int blockAlign = b.getShort(fmtStart + 12);
                    if (format != 1 || rate <= 0 || blockAlign <= 0) {
                        return null;
                    }
                    // The length is clipped to the bytes actually present, and integer division
                    // drops a partial last frame; 32000 bytes at blockAlign 2 give 16000 frames.
                    int length = Math.min(size, data.length - pos - 8);
                    return new Sound(data, length / blockAlign, 1.0 / rate, null, pos + 8, fmtStart, blockAlign);
                }
                // Chunks are padded to an even size.
                pos += 8 + size + (size & 1);
            }
            // Reached when no data chunk follows a usable fmt chunk.
            return null;
        }

        private static Sound readMp3(byte[] data) {
            int pos = 0;
            // An ID3v2 tag comes first, its size in four 7-bit bytes.
            if (data.length >= 10 && new String(data, 0, 3).equals("ID3")) {
                // Each size byte adds 7 bits, so size bytes 0, 0, 0, 10 mean 10 tag bytes and the
                // frames start at offset 20.
                pos = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
            }
            // Frame headers are big-endian, which is ByteBuffer's default order.
            ByteBuffer b = ByteBuffer.wrap(data);
            ArrayList<Integer> offsets = new ArrayList<Integer>();
            int sampleRate = 0;
            int samples = 0;
            while (pos + 4 <= data.length) {
                int header = b.getInt(pos);
                // version 3 is MPEG 1, 2 is MPEG 2, 0 is MPEG 2.5; layer 1 is Layer III
                int version = (header >> 19) & 3;
                int layer = (header >> 17) & 3;
                int bitrateIndex = (header >> 12) & 15;
                int rateIndex = (header >> 10) & 3;
                // >>> is needed because the header is negative whenever its first byte is 0xFF.
                // The first position that is not a valid frame ends the scan, so anything after it
                // is left out of the sound.
                if ((header >>> 21) != 0x7ff || version == 1 || layer != 1 || bitrateIndex == 0
                        || bitrateIndex == 15 || rateIndex == 3) {
                    break;
                }
                // Rate index 0 gives 44100 Hz for MPEG 1, 22050 for MPEG 2 and 11025 for 2.5.
                int rate = MPEG1_RATES[rateIndex] >> (version == 3 ? 0 : (version == 2 ? 1 : 2));
                int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex];
                // With header bytes FF FB 90 00 (MPEG 1, 128 kbit/s, 44100 Hz, no padding) this
                // gives 144000 × 128 / 44100 = 417 bytes, rounded down.
                int length = (version == 3 ? 144000 : 72000) * kbps / rate + ((header >> 9) & 1);
                // The scan also stops at a truncated frame or a change of rate, since frameSeconds
                // assumes a single rate.
                if (pos + length > data.length || (sampleRate != 0 && rate != sampleRate)) {
                    break;
                }
                sampleRate = rate;
                // The samples per frame are taken from the last frame accepted.
                samples = (version == 3) ? 1152 : 576;
                offsets.add(pos);
                pos += length;
            }
            if (offsets.isEmpty()) {
                return null;
            }
            // The extra last slot holds the end of the last frame, so offset(frameCount) is
            // defined.
            int[] frameOffsets = new int[offsets.size() + 1];
            for (int i = 0; i < offsets.size(); i++) {
                frameOffsets[i] = offsets.get(i);
            }
            frameOffsets[offsets.size()] = pos;
            // With 1152 samples at 44100 Hz each frame lasts about 26.1 ms, so 100 frames last
            // 2.61 s.
            return new Sound(data, offsets.size(), (double) samples / sampleRate, frameOffsets, 0, 0, 0);
        }

        private int offset(int frame) {
            // Valid frames run from 0 to frameCount inclusive; for 16-bit mono WAV data at 44,
            // frame 3 starts at 50.
            return isWav() ? dataStart + frame * blockAlign : frameOffsets[frame];
        }

        /**
         * The frames from first up to, not including, last: for WAV behind a new header.
         */
        byte[] cut(int first, int last) {
            int from = offset(first);
            int length = offset(last) - from;
            // WAV output gets a fresh 44-byte header, while MP3 frames are copied as they are,
            // without the ID3 tag, since the offsets start after it.
            ByteBuffer out = ByteBuffer.allocate((isWav() ? 44 : 0) + length).order(ByteOrder.LITTLE_ENDIAN);
            if (isWav()) {
                // The RIFF size counts everything after its first 8 bytes, 36 + length. The fmt
                // size is written as 16 because only 16 fmt bytes are copied.
                out.put("RIFF".getBytes()).putInt(36 + length).put("WAVEfmt ".getBytes()).putInt(16);
                out.put(data, fmtStart, 16).put("data".getBytes()).putInt(length);
            }
            // cut(3, 7) on 16-bit mono copies 8 bytes from offset 50, making a 52-byte file.
            out.put(data, from, length);
            return out.array();
        }
    }
}

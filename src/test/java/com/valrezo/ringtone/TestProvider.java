/*
 * Each installed instance owns an in-memory SQLite database with both tables, but table() sends
 * media-authority calls to media and all others to contacts, so each instance serves one table.
 * Tests insert rows through add, and the code under test reads and writes them through
 * ContentResolver. settle pumps the main looper while loaders run. openFile remembers every
 * descriptor so tests can check it was closed.
 */
package com.valrezo.ringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' own stand-in for Android's Contacts and MediaStore providers: one SQLite table each,
 * a trailing row id in a Uri picks that row, and a media row's _data is the file it opens.
 */
public class TestProvider extends ContentProvider {
    private SQLiteDatabase db;
    final List<ParcelFileDescriptor> opened = new ArrayList<>();

    /** Registers a provider for the contacts and one for the media, and returns them. */
    static TestProvider[] install() {
        // Index 0 answers the contacts authority and index 1 the media authority.
        return new TestProvider[]{
                Robolectric.setupContentProvider(TestProvider.class, "com.android.contacts"),
                Robolectric.setupContentProvider(TestProvider.class, "media")};
    }

    /** Runs the main looper until done holds, letting loaders finish on their threads. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds 10 ms apart, about 2 s; a timeout is not an error, and the last idle
        // runs callbacks posted after the condition came true.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes column and value pairs and stores every value as a string, which SQLite turns into a
     * number in INTEGER columns, then returns the new row id; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    long add(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return db.insert(table, null, values);
    }

    String get(String table, long id, String column) {
        try (Cursor c = db.query(table, new String[]{column}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            // Null when no row has that id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER,"
                + " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER DEFAULT 0,"
                + " custom_ringtone TEXT)");
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, is_music INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0, _data TEXT, mime_type TEXT)");
        return true;
    }

    /**
     * Any authority other than media, whatever the path, means the contacts table.
     */
    private static String table(Uri uri) {
        return "media".equals(uri.getAuthority()) ? "media" : "contacts";
    }

    /**
     * A numeric last segment limits the query to that row: a Uri ending in /media/2 with selection
     * is_ringtone = 1 becomes _id = 2 AND (is_ringtone = 1). A non-numeric segment such as file
     * leaves the selection unchanged.
     */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) {
            return selection;
        }
        return "_id = " + Long.parseLong(last) + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query(table(uri), projection, where(uri, selection), args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the Uri given, whatever its path.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The Uri's row supplies the _data path; no row throws FileNotFoundException, and the file
        // is opened read-only whatever mode asks for.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            opened.add(ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY));
            return opened.get(opened.size() - 1);
        }
    }
}

/*
 * Shows MediaStore audio through loader 0 and handles taps according to its boolean arguments.
 * onCreate binds an empty SimpleCursorAdapter and starts the loader. onCreateLoader either asks
 * for the audio permission or builds the query, and onLoadFinished and onLoaderReset hand the
 * cursors to the adapter. reload runs the query again after the permission answer. onListItemClick
 * turns the tapped row's id into a content Uri for the next screen.
 */
package com.valrezo.ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.valrezo.tools.DisplayUtils;

/**
 * Lists audio from the MediaStore, title and artist a row. Without arguments it lists the music,
 * and a tap opens the music editor on the track. With "ringtones" it lists the ringtones, and a
 * tap opens ActivityChooseContact with the ringtone. With "assign" it lists the ringtones, and a
 * tap gives the tapped one to the contact in "contact" and "displayName".
 */
public class AudioListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * _ID is queried as well as the two shown columns, because SimpleCursorAdapter takes row ids
     * from it and onListItemClick builds the track's Uri from that id.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST
    };

    private SimpleCursorAdapter adapter;
    /**
     * Set once the request has gone out, so later loader creations in this same fragment do not
     * ask again.
     */
    private boolean permissionRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no cursor: the title goes to the first text line and the artist to the
        // second.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Runs the query again, as after the audio permission was answered.
     */
    public void reload() {
        // Destroying loader 0 first makes initLoader call onCreateLoader again instead of reusing
        // the old loader, so both the permission check and the query are redone.
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
    }

    private boolean hasArgument(String key) {
        // Missing arguments and a missing key both count as false, and together they select the
        // music list.
        return getArguments() != null && getArguments().getBoolean(key);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Activity a = getActivity();
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_AUDIO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Asks once; until it is granted no loader is made and the list stays empty.
        if (DisplayUtils.isAtLeastApi23() && a.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                a.requestPermissions(new String[]{permission}, 506);
                permissionRequested = true;
            }
            return null;
        }
        // Both ringtone modes select rows with IS_RINGTONE set and every other mode selects
        // IS_MUSIC; either way the rows come back sorted by title.
        String selection = (hasArgument("ringtones") || hasArgument("assign"))
                ? MediaStore.Audio.Media.IS_RINGTONE + " != 0" : MediaStore.Audio.Media.IS_MUSIC + " != 0";
        return new CursorLoader(a, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, null,
                MediaStore.Audio.Media.TITLE + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter stops reading it once the loader lets it go.
        adapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Activity a = getActivity();
        // id is the row's _ID, so a row with id 7 gives the track Uri ending in /audio/media/7.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        if (hasArgument("assign")) {
            // The contact id and name come from the same arguments that selected assign mode, and
            // finishing the activity returns straight to whoever started it.
            ContactPickerFragment.assignRingtone(a, getArguments().getString("contact"),
                    getArguments().getString("displayName"), uri);
            a.finish();
        } else if (hasArgument("ringtones")) {
            Intent intent = new Intent(a, ActivityChooseContact.class);
            intent.setData(uri);
            AdHelper.startActivityWithTransition(a, intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_EDIT, uri);
            // An explicit class in this package gets the edit intent to the music editor, which
            // reads the track from the intent's data.
            intent.setClassName(a.getPackageName(), ActivityRingtoneEditMusic.class.getName());
            startActivity(intent);
        }
    }
}

/*
 * Keeps static, process-wide media state and offers one helper that deletes rows through the
 * content resolver. It reports only whether at least one row went away, and it turns any failure
 * into a plain false result.
 */
package com.valrezo.tools.media;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaUtils {

    private static int apiLevel = MediaSettings.apiLevel;
    /**
     * Parses the legacy SDK string once, when the class loads; a non-numeric value would make
     * class initialization fail.
     */
    private static final Float sdkVersion = Float.valueOf(Build.VERSION.SDK);
    private static Map<String, Uri> uriCache = new HashMap<String, Uri>();
    private static Map<Long, List<Uri>> albumUriCache = new HashMap<Long, List<Uri>>();

    private static final String[] idNameProjection = {"_id", "name"};
    private static final String[] albumProjection =
            {"_id", "_data", "album_id", "album_key", "album"};
    private static final String[] genreProjection = {"_id", "_data", "album_id", "album_key", "album", "genre_name"};

    private static Boolean supported = null;

    /**
     * Returns true only when the provider reports a positive delete count, so a match on zero rows
     * and any thrown exception both give false.
     */
    public static boolean deleteRows(Context context, Uri baseUri, String conditions) {
        boolean success = false;

        try {
            // Selection arguments are null, so any values must already be inlined in conditions.
            int numRowsDeleted = context.getContentResolver().delete(baseUri, conditions, null);
            if (numRowsDeleted > 0) {
                success = true;
            }
        } catch (Exception e) {

        }
        return success;
    }
}

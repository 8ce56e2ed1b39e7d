/*
 * Builds the list afresh on every get, since nothing is cached. A path found by more than one
 * source is listed twice, and a missing secondary root only shortens the list.
 */
package com.valrezo.tools;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Candidate mount points of external storage, in the order they are tried: the secondary storage
 * root when one was found, then StorageUtils' known card folders, then its card names under /mnt.
 */
public final class StorageMounts {
    public final String[] paths;

    private StorageMounts(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        String secondaryRoot = StorageUtils.getSecondaryStoragePath(context);
        if (secondaryRoot != null) {
            list.add(secondaryRoot);
        }
        for (File dir : StorageUtils.sdCardDirs) {
            list.add(dir.getAbsolutePath());
        }
        for (String name : StorageUtils.sdCardNames) {
            // Card names become absolute paths under /mnt, so a name x gives /mnt/x.
            list.add("/mnt/" + name);
        }
        paths = list.toArray(new String[0]);
    }

    public static StorageMounts get(Context context) {
        return new StorageMounts(context);
    }
}

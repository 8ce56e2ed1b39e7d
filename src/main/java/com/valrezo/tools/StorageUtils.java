/*
 * Answers storage questions: whether a secondary volume exists and where its root lies, whether a
 * directory can be written, whether primary external storage is removable, emulated or mounted,
 * and whether a phone-storage audio provider responds. The secondary and phone-storage answers are
 * cached in static fields. The secondary root comes from the second entry of getExternalFilesDirs
 * and stays cached once computed. Lists of candidate mount paths and folder names are exposed as
 * constants.
 */
package com.valrezo.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.util.regex.Pattern;

public final class StorageUtils
{
    /**
     * Parsed from the string SDK field; the removable and emulated checks compare it with 9.0f.
     */
    public static final Float sdkVersion = Float.valueOf(Build.VERSION.SDK);
    public static final Uri musicPlaylistsUri = Uri.parse("content://media/external/audio/music_playlists/");

    private static File cachedDir = null;

    private static final File[] emmcDirs = new File[]{new File("/mnt/emmc"), new File("/emmc"),  new File("/media")};
    public static final File externalStorageDir = Environment.getExternalStorageDirectory();
    public static final String[] sdCardNames = {
            "sd",
            "external_sd",
            "sdcard",
            "_ExternalSD",
            "sdcard-disk0",
            "sdcard2",
            "extra_sd",
            "ext_sd",
            "external/sdcard",
            "extStorages/SdCard"
    };
    public static final File[] sdCardDirs = new File[] {
            new File("/mnt/sdcard-ext"),
            new File("/mnt/sdcard1"),
            new File("/mnt/sdcard2"),
            new File("/mnt/Removable/MicroSD"),
            new File("/mnt/Removable/SD"),
            new File("/mnt/external_sd"),
            new File("/mnt/external"),
            new File("/mnt/external1"),
            new File("/mnt/storage"),
            new File("/mnt/extsd"),
            new File("/sdcard-ext"),
            new File("/sdcard2"),
            new File("/Removable/MicroSD"),
            new File("/Removable/SD"),
            new File("/external_sd"),
            new File("/mnt/extSdCard"),
            new File("/mnt/nand"),
            new File("/mnt/external_sdcard")
    };

    private static Boolean sdCardWritable = null;
    private static Boolean phoneStorageFound = null;
    private static File cacheDirOverride = null;
    private static Boolean externalWritable = null;
    private static Boolean removableFlag = null;
    private static File externalDirOverride = null;
    private static Boolean emulatedFlag = null;
    private static SecondaryStorageFinder secondaryFinder = null;
    private static Boolean hasSecondaryStorage = null;
    private static String secondaryStoragePath = null;
    private static String lastStoragePath = null;
    private static String secondaryStorageRoot = null;
    private static final String[] mediaFolderNames = {"DCIM", "100Media", "IMPORTED"};

    final class RemovableProbe
    {
    }

    final class EmulatedProbe
    {
    }


    /*************
     * SECONDARY EXTERNAL
     *************/
    final class SecondaryStorageFinder
    {
        @SuppressLint("NewApi")
        public static String findSecondaryRoot(Context context)
        {
            // Once a root is cached it is returned without probing; while it is null, each call
            // probes again.
            if (StorageUtils.secondaryStorageRoot == null)
            {
                try
                {
                    File[] files = context.getExternalFilesDirs(null);

                    // Entry 1 is the app files directory on the first non-primary volume; it is
                    // null when that volume is unavailable.
                    if (files != null && files.length > 1 && files[1] != null && files[1].getAbsolutePath().length() > 0)
                    {
                        if (isWritableStorage(context, files[1], null))
                        {
                            // The full files path is stored even when no root can be derived
                            // below.
                            StorageUtils.secondaryStoragePath = files[1].getAbsolutePath();
                            // keep all but the last four path segments
                            String allNames = StorageUtils.secondaryStoragePath;
                            String[] pathSplitUp = allNames.split(Pattern.quote(File.separator));
                            // Drops the last four segments:
                            // "/storage/1A2B-3C4D/Android/data/pkg/files" splits into seven parts
                            // beginning with an empty one, and the first three rejoin as
                            // "/storage/1A2B-3C4D". Four or fewer parts leave the root null.
                            if (pathSplitUp.length > 4)
                            {
                                StringBuilder pathSb = new StringBuilder();
                                for (int i = 0; i < pathSplitUp.length - 4; i++)
                                {
                                    pathSb.append(pathSplitUp[i]);
                                    if (i + 1 < pathSplitUp.length - 4)
                                        pathSb.append(File.separator);
                                }
                                StorageUtils.secondaryStorageRoot = pathSb.toString();
                            }
                        }
                    }
                }
                catch (NullPointerException e)
                {
                    // files cannot be read
                }
            }
            // either previously found, or found above...
            return StorageUtils.secondaryStorageRoot;
        }

    }


    public static boolean isSecondaryStorageAvailable(Context context, boolean forceRefresh)
    {
        boolean available = false;
        // Below API 19 the answer is always false and nothing is probed or cached.
        if(DisplayUtils.isAtLeastApi19())
        {
            // A cached true stays true even with forceRefresh, since findSecondaryRoot keeps
            // returning a root once found; a refresh can only turn false into true.
            if (hasSecondaryStorage == null || forceRefresh)
                hasSecondaryStorage = getSecondaryStoragePath(context) != null;
            // otherwise just use what was found before
            available = hasSecondaryStorage;
        }
        return available;
    }

    public static String getSecondaryStoragePath(Context context)
    {
        // lazily create the finder
        String secondaryRoot = null;
        if (DisplayUtils.isAtLeastApi19())
        {
            if (secondaryFinder == null)
                secondaryFinder = new StorageUtils().new SecondaryStorageFinder();

            // Returns the derived root, not the app files path stored in secondaryStoragePath.
            secondaryRoot = SecondaryStorageFinder.findSecondaryRoot(context);
        }
        return secondaryRoot;
    }


    private static boolean isWritableStorage(Context context, File path, Callback callback)
    {
        try
        {
            // Requires an existing directory that canWrite allows and whose StatFs total size is
            // positive; anything else returns false.
            if (path.exists() && path.isDirectory() && path.canWrite())
            {
                StatFs stat = new StatFs(path.getAbsolutePath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // Both factors are long, so large volumes do not overflow: 4096-byte blocks ×
                // 30,000,000 blocks = 122,880,000,000 bytes, above the int range.
                long totalSize = blockSize * totalBlocks;
                if (totalSize <= 0)
                    return false;
                File[] files = path.listFiles();
                // A non-empty listing is taken as proof of write access without writing anything.
                if (files != null && files.length > 0)
                    return true;
                // Try to make a file
                boolean returnType = false;
                try
                {
                    // Probe file named by System.nanoTime() gets four bytes and is deleted;
                    // success needs it to exist afterwards and delete to return true.
                    File testFile = new File(path.getAbsolutePath() + File.separator + System.nanoTime());
                    OutputStream out = FileCopier.openOutputStreamRetry(context, testFile, 0);
                    try { out.write("TEst".getBytes()); } finally { out.close(); }
                    if (testFile.exists())
                    {
                        if (testFile.delete())
                            returnType = true;
                    }
                }
                catch (Exception ex)
                {
                }

                // Fallback: creating and removing a tmp subdirectory also counts as writable, and
                // an already existing tmp directory passes the exists test too.
                if (returnType == false)
                {
                    File testFile = new File(path.getAbsolutePath() + "/tmp");
                    testFile.mkdirs();
                    if (testFile.exists())
                    {
                        testFile.delete();
                        return true;
                    }
                }
                return returnType;
            }
        }
        catch (Exception e)
        {
        }
        return false;
    }

    public static boolean isExternalStorageRemovable()
    {
        boolean retVal = true; // Assume external storage is removable only for OS < 9
        // Use the properties of the Environment. API9
        if (sdkVersion < 9.0f)
        {
            return true; // Assume external storage is removable
        }
        else
        {
            new StorageUtils().new RemovableProbe();
            retVal = Environment.isExternalStorageRemovable();
        }
        return retVal;
    }

    public static boolean isExternalStorageEmulated()
    {
        boolean retVal = false;
        // Use the properties of the Environment. API9
        if (sdkVersion < 9.0f)
        {
            // Below API 9 storage is reported as not emulated, without querying Environment.
            return false;
        }
        else
        {
            new StorageUtils().new EmulatedProbe();
            retVal = Environment.isExternalStorageEmulated();
        }
        return retVal;
    }


    public static synchronized boolean isPhoneStorageAvailable(Context context)
    {
        if (phoneStorageFound == null)
        {
            try
            {
                // Set to false before querying, so any exception leaves false cached; only a
                // non-null cursor from the phoneStorage audio URI sets true, and the answer is
                // never recomputed.
                phoneStorageFound = false;
                Uri musicUri = MediaStore.Audio.Media.getContentUri("phoneStorage");

                Cursor cursor = context.getContentResolver().query(musicUri, null, null, null, null);
                if (cursor != null)
                {
                    try
                    {
                        phoneStorageFound = true;
                    }
                    finally
                    {
                        cursor.close();
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }
        return phoneStorageFound;
    }

    public static synchronized boolean isExternalStorageMounted()
    {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; read-only, shared or unmounted states return false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }
}

/*
 * Writes files onto storage: opens output streams with retries, copies one file into another,
 * deletes file trees while broadcasting a media scan for each removed entry, and finds an app
 * cache folder on external storage. copyFile first clears an existing destination, through
 * MediaStore rows when it lies under the secondary storage root and by recursive delete otherwise.
 * It then writes through openOutputStream, which in mode 0 deletes any file still there before
 * opening. Stream-opening methods are synchronized on the class, so only one open runs at a time.
 */
package com.valrezo.tools;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.valrezo.tools.media.MediaUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileCopier
{
	public static final Float sdkVersion = Float.valueOf(Build.VERSION.SDK);
	
	private final static String syncFolderSuffix = File.separator + "syncr";
	
    @TargetApi(9)
	private static synchronized OutputStream openOutputStream(Context context, File file) throws IOException
	{
        return openOutputStreamRetry(context, file, 0);
	}
	
    /**
     * optionalMode 0 deletes an existing file and truncates, and 1 keeps it and appends; any other
     * value keeps the file but still truncates, because only 1 sets FileOutputStream's append
     * flag. Expects file to have a parent path.
     */
    @TargetApi(9)
	public static synchronized OutputStream openOutputStreamRetry(Context context, File file, int optionalMode) throws IOException
	{		
		File parent = file.getParentFile();
        boolean exists = parent.exists();
        // Up to 15 attempts with a 200 ms pause after each failure, so a path that never opens
        // waits about 3 seconds before the last IOException is rethrown.
        final int tries = 15;
        OutputStream stream = null;
        IOException ex = null;
        for (int i = 0; i < tries; i++)
        {
            if (file.exists())
            {
                if (optionalMode == 0) // not in append mode
                    deleteRecursive(context, file);
            }

            try
            {
                // exists turns true only when mkdirs reports success, so a parent whose creation
                // failed is tried again on every attempt.
                if (!exists)
                {
                    if (!parent.mkdirs())
                    {
                        // If mkdirs fails, a writable grandparent gets a single mkdir; otherwise
                        // the grandparent is made writable where API 9 allows, then mkdirs runs
                        // again.
                        if (parent.getParentFile().canWrite())
                        {
                            parent.mkdir();
                        }
                        else
                        {
                            if (DisplayUtils.isAtLeastApi9())
                                parent.getParentFile().setWritable(true);
                            parent.mkdirs();
                        }
                    }
                    else
                        exists = true;
                }

                try
                {
                    // A failure here is ignored; the FileOutputStream constructor below decides
                    // whether the attempt succeeded.
                    file.createNewFile();
                }
                catch (Exception e)
                {

                }

                stream = new BufferedOutputStream(new FileOutputStream(file, optionalMode == 1));
                ex = null;
                break;
            }
            catch (FileNotFoundException e)
            {
                ex = e;
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException ie)
                {

                }
            }
            catch (IOException e)
            {
                ex = e;
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException ie)
                {

                }
            }
        }

        if(stream == null)
        {
            if (ex instanceof IOException)
                throw ex;
        }

        return stream;

	}

	private static boolean deleteRecursive(Context context, File node)
	{
		// Children go first because File.delete fails on a non-empty directory; listFiles returns
		// null for an unreadable directory, and then only the directory itself is tried.
		if (node.isDirectory())
		{
			File[] children = node.listFiles();
			
			if (children != null)
			for (File file : children)
			{
				deleteRecursive(context, file);
			}
			// Returns true and broadcasts a scan only when this node itself was removed; failures
			// of children are not reported.
			if (node.delete())
			{
				scanMediaFile(context, node);
				return true;
			}
		}
		else
		{
			if (node.delete())
			{
				scanMediaFile(context, node);
				return true;
			}
		}
			
		
		return false;
	}

    /**
     * Returns true after the whole source was copied and both streams closed, false on any
     * exception, including a missing source.
     */
    public static boolean copyFile(Context context, String source, String dest)
    {
        FileInputStream input = null;
        OutputStream output = null;
        try
        {
            input = new FileInputStream(source);
            File destFile = new File(dest);

            // Delete all traces of a file.
            if (destFile.exists()) {
                // With secondary storage present, an existing destination outside its root is not
                // deleted here; openOutputStream still removes it before writing.
                if (StorageUtils.isSecondaryStorageAvailable(context, false))
                {
                    if(dest.startsWith(StorageUtils.getSecondaryStoragePath(context)))
                    {
                        MediaUpdateTarget mu = new MediaUpdateTarget(context.getContentResolver(), destFile);
                        try
                        {
                            // Lets attempt to delete the file from the Media Store; non-empty folders are skipped
                            String[] files;
                            // Only a file, or an empty or unlistable directory, has its media rows
                            // removed, matched on the _data column with the escaped absolute path.
                            if (mu.file.exists() && (!mu.file.isDirectory()
                                    || (files = mu.file.list()) == null || files.length <= 0))
                            {
                                String args = "_data = " + DatabaseUtils.sqlEscapeString(mu.file.getAbsolutePath());
                                MediaUtils.deleteRows(context, MediaUpdateTarget.filesUri, args);

                                // If the file is still on disk, an images row is inserted for its
                                // path and then deleted through the returned URI.
                                if (mu.file.exists()) {
                                    // Delete the media entry
                                    ContentValues deletedValues = new ContentValues();
                                    deletedValues.put("_data", mu.file.getAbsolutePath());

                                    Uri uri = mu.resolver.insert(mu.imagesUri, deletedValues);
                                    if (uri != null) {
                                        mu.resolver.delete(uri, null, null);
                                    }
                                }

                                mu.file.exists();
                            }

                        } finally {
                            mu.resolver = null;
                        }
                    }
                }
                else
                    deleteRecursive(context, destFile);
            }
            destFile.getParentFile().mkdirs();
            output = openOutputStream(context, destFile);
            // Copies in 1024-byte chunks until read returns -1; an empty source yields an empty
            // destination.
            byte[] buffer = new byte[1024];
            int read = 0;
            try
            {
                while ((read = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, read);
                }
            }
            finally
            {
                if (input != null) {
                    input.close();
                    input = null;
                }
                if (output != null) {
                    output.close();
                    output = null;
                }
            }
            return true;

        } catch (Exception e) {
            // The source is still open when the copy failed before its own finally.
            try { if (input != null) input.close(); } catch (IOException ignored) { }
        }


        return false;
    }

    public static File getExternalCacheDir(Context context)
    {
        // Primary candidate is <external storage>/Android/data/<package>/cache; buildCacheDir
        // already tries to create it, so exists() here reports whether that worked.
        File currentCacheDir = buildCacheDir(context, Environment.getExternalStorageDirectory());
        String externalState = Environment.getExternalStorageState();
        boolean canChange = StorageUtils.isExternalStorageRemovable();

        // Falls back when removable primary storage is not mounted, or when the candidate is
        // missing or not writable.
        if ((!Environment.MEDIA_MOUNTED.equals(externalState) && canChange)
            || (currentCacheDir.exists()==false) || (currentCacheDir.canWrite() == false))
        {
            // find it elsewhere
            File externalDir = null;
            {
                // Create a list to search through
                String[] extStorage = StorageMounts.get(context).paths;
                // Get the right mount point
                for ( String extPath: extStorage)
                {
                    // Takes the first listed mount path that exists, without checking that it is
                    // writable; with no match the result is null.
                    if ((new File(extPath)).exists())
                    {
                        externalDir = buildCacheDir(context, new File(extPath));
                        break;
                    }
                }
            }

            currentCacheDir = externalDir;
        }
        if (currentCacheDir != null)
            currentCacheDir.mkdirs();
        return currentCacheDir;
    }

    private static void scanMediaFile(Context ctx, File fileName)
    {
        try
        {
            // Below API 11 no broadcast is sent; any exception from sending is swallowed, so
            // deletion results never depend on the scan.
            if (DisplayUtils.isAtLeastApi11())
            {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileName));
                intent.putExtra("from", "samplevendor");
                ctx.sendBroadcast(intent);
            }
        }
        catch (Exception e)
        {

        }
    }

    private static File buildCacheDir(Context context, File prefixDir)
    {
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache";
        String path = prefixDir.getAbsolutePath() + cacheDir;
        File cacheLoc = new File(path);
        cacheLoc.mkdirs();
        return cacheLoc;
    }

}

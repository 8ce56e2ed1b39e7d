/*
 * Reads package manager and settings state: whether a package is installed, whether this app may
 * write system settings, opening the grant screen when it may not, and whether any activity
 * handles the record-sound action.
 */
package com.valrezo.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.List;

public final class SystemSettingsUtils
{
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            // Flags 0; only NameNotFoundException means not installed, and other exceptions
            // propagate.
            pm.getApplicationInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // thrown when package is not found
            return false;
        }
    }


    public static boolean canWriteSettings(Context context)
    {
        boolean ok = false;
        if (DisplayUtils.isAtLeastApi23())
        {
            // On API 23+ without permission, the settings screen for this package is started and
            // false is returned at once, so the user's choice only shows on a later call; below 23
            // the answer is always true.
            if (Settings.System.canWrite(context) == false)
            {
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                i.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(i);
            } else
                ok = true;
        }else
            ok = true;
        return ok;
    }

    public static boolean hasSoundRecorder(Context context)
    {
        PackageManager pm = context.getPackageManager();
        boolean canRecord = false;
        try
        {
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            List<ResolveInfo> recList = pm.queryIntentActivities(intent, 0);
            // True when at least one activity resolves the intent; any exception counts as no
            // recorder.
            if (recList.size() > 0)
            {
                canRecord = true;
            }
        }
        catch (Exception ex)
        {
        }

        return canRecord;
    }
}

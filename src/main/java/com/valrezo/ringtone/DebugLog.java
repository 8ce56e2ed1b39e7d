/*
 * Keeps one static file logger writing Log.txt in the cache directory. It is created lazily on the
 * first log or initialize call once RingtoneApp.instance exists. Creation compares today's day of
 * month with the one saved in AppPrefs and asks FileLogger to reset the file when they differ,
 * then writes a header with app version, device and OS details. The public methods are
 * synchronized on the class, so creation and writes are serialized.
 */
package com.valrezo.ringtone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.valrezo.tools.Callback;
import com.valrezo.tools.FileLogger;
import com.valrezo.tools.LogTag;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public final class DebugLog implements Callback 
{
    private static FileLogger logger = null;

    /**
     * Lets logger setup run wherever a Callback is executed.
     */
    @Override
    public final void execute() 
    {
        initialize();
    }

    private static synchronized void createLogger()
    {
        if (logger != null)
        {
            logger.output.release(2);
        }

        boolean reset = false;
        LogTag.setTag("Lyrics");
        // getDate gives the day of month, 1 to 31; the stored default of -1 makes the very first
        // run reset the file.
        int day = new Date().getDate();
        int prevDay = AppPrefs.getStoredDay(RingtoneApp.instance);
        if (day != prevDay)
        {
            reset = true;
            AppPrefs.setStoredDay(RingtoneApp.instance, day);
        }
        try
        {
            final File logFile = getLogFile(RingtoneApp.instance);
            if (logFile != null)
            {
                logger = new FileLogger(RingtoneApp.instance, logFile, reset);
                
                String version = "Lyrics Version: ";
                PackageManager manager = RingtoneApp.instance.getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        RingtoneApp.instance.getPackageName(), 0);
                version += info.versionName;
                log(version);
                final String deviceString = "Device: " + Build.MODEL + " (" + Build.DEVICE.toUpperCase() + ") by " + Build.MANUFACTURER;
                final String androidString = "Android " + Build.VERSION.RELEASE;
                log(deviceString + " on " + androidString + (AppPrefs.isAmazon ? " from Amazon" : ""));
                log("Version: " + System.getProperty("os.version"));
            }
        }
        catch (NullPointerException e)
        {
        }
        catch (IOException e)
        {
            // initialize builds again only while logger is still null, so a failure after the
            // FileLogger exists does not repeat setup.
            initialize();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            initialize();
        }
    }

    public static synchronized File getLogFile(final Context context) throws IOException
    {
        File logFile = null;
        File file = context.getCacheDir();
        if (file != null)
        {
            logFile = new File(file + File.separator + "Log.txt");
        }
        return logFile;
    }

    public static synchronized void log(String logThis) 
    {
        // Null or empty messages are dropped before any logger is created.
        if (logThis != null && logThis.length() > 0)
        {
            ensureLogger();
            if (logger != null) 
            {
                logger.write(logThis);
            }
        }
    }

    public static synchronized void initialize()
    {
        ensureLogger();
    }

    /**
     * Not synchronized itself; it is only reached from the synchronized log and initialize, whose
     * class lock is reentrant for the nested createLogger call.
     */
    private static void ensureLogger()
    {
        if (logger == null && RingtoneApp.instance != null)
            createLogger();
    }
}

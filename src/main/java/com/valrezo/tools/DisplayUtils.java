/*
 * Answers platform and screen questions: API level checks against fixed thresholds, current
 * orientation, and screen width and density. Screen size is measured from the default display,
 * divided by density into dp and kept in static fields. getScreenWidthPx and getDensity share one
 * refresh test, so whichever runs first measures and the other reuses the values until the
 * orientation flips or initialize() zeroes them.
 */
package com.valrezo.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtils
{
    /**
     * The isAtLeastApi checks return true at the named SDK_INT level or above.
     */
    public static final boolean isAtLeastApi8()
    {
        return android.os.Build.VERSION.SDK_INT >= 8;
    }

    public static final boolean isAtLeastApi9()
    {
        return android.os.Build.VERSION.SDK_INT >= 9;
    }

    public static final boolean isAtLeastApi11()
    {
        return android.os.Build.VERSION.SDK_INT >= 11;
    }

    public static final boolean isAtLeastApi19()
    {
        return android.os.Build.VERSION.SDK_INT >= 19;
    }
    
    public static final boolean isAtLeastApi21()
    {
        return android.os.Build.VERSION.SDK_INT >= 21;
    }

    public static final boolean isAtLeastApi23()
    {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLandscape(Context c)
    {
        Configuration config = c.getResources().getConfiguration();
        if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) 
        {
            return true;
        }
        return false;
    }


    /**
     * Portrait only for ORIENTATION_PORTRAIT; square or undefined orientations count as not
     * portrait.
     */
    private static boolean isPortrait(Context c)
    {
        Configuration config = c.getResources().getConfiguration();
        if (config.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT)
        {
            return true;
        }
        return false;
    }

    /**
     * Zero means not yet measured; lastPortrait holds the orientation of the last measurement, so
     * a rotation forces a new one.
     */
    private static int screenHeightDp = 0;
    private static int screenWidthDp = 0;
    private static float density = 0.0f;
    private static boolean lastPortrait = false;

	public static int getScreenWidthPx(Context context)
	{
         if (screenHeightDp == 0 || screenWidthDp == 0 || isPortrait(context) != lastPortrait)
         {
             WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
             Display d = m.getDefaultDisplay();
             DisplayMetrics displayMetrics = new DisplayMetrics();
             d.getMetrics(displayMetrics);

             density = context.getResources().getDisplayMetrics().density;

             screenHeightDp = (int) (displayMetrics.heightPixels / density);
             screenWidthDp = (int) (displayMetrics.widthPixels / density);
             lastPortrait = isPortrait(context);
         }

         // Width is stored in whole dp and scaled back, so truncation can cost a pixel: 1080 px at
         // density 2.625 gives 411 dp, then (int)(411 × 2.625) = 1078.
         return (int)((screenWidthDp) * getDensity(context));
	}

    public static float getDensity(Context context)
    {
        // With a null context nothing is measured and the cached density is returned, which is
        // 0.0f before any measurement or after initialize().
        if (context != null)
        {
            if (screenHeightDp == 0 || screenWidthDp == 0 || isPortrait(context) != lastPortrait)
            {
                WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display d = m.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics(displayMetrics);

                density = context.getResources().getDisplayMetrics().density;

                screenHeightDp = (int) (displayMetrics.heightPixels / density);
                screenWidthDp = (int) (displayMetrics.widthPixels / density);
                lastPortrait = isPortrait(context);
            }
        }
        return density;
	}

    /**
     * Drops the cached measurements, so the next call measures afresh.
     */
    public static void initialize()
    {
        // lastPortrait is kept, since zero sizes alone force the next measurement.
        screenHeightDp = 0;
        screenWidthDp = 0;
        density = 0.0f;
    }

    private static final Class[] noParamTypes = new Class[] { };
    private static final Class[] noArgTypes = new Class[] { };
}

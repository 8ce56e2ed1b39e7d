/*
 * Static helpers that decide whether ads appear and drive banner and interstitial loading. It also
 * holds a few UI utilities: launching activities, opening a store listing and decoding down-scaled
 * album art. shouldShowAds is the gate: setupAdView and updateAdVisibility consult it before
 * loading a banner. canShowInterstitial combines the session count from AppPrefs with the time
 * saved by recordInterstitialTime. Several methods reach the application through
 * RingtoneApp.instance, which must already be set when they run.
 */
package com.valrezo.ringtone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.renderscript.RenderScript;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valrezo.tools.DisplayUtils;
import com.valrezo.tools.SystemSettingsUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import ringtone.makeg.R;

public final class AdHelper {
    private static int adCount = 0;
    private static WeakReference<RenderScript> renderScriptRef = null;
    private static long lastInterstitialTime = 0;
    private static long lastCheckTime = 0;
    private static final HashMap<Long, Drawable> albumArtCache = new HashMap<Long, Drawable>();
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

    /**
     * Starts the intent by posting to RingtoneApp.uiHandler, so it can be called from any thread;
     * a null activity does nothing.
     */
    @SuppressLint("NewApi")
    public static void startActivityWithTransition(final Activity activity, final Intent intent) {
        if (activity != null) {
            // Below API 21 scene transitions are unavailable, so the slide animations are used
            // instead; overridePendingTransition must follow startActivity to apply to that
            // launch.
            if (!DisplayUtils.isAtLeastApi21()) {
                RingtoneApp.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
            } else {
                RingtoneApp.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
                    }
                });
            }
        }
    }

    /**
     * Only forwards to DisplayUtils.initialize; nothing ad-specific happens here.
     */
    public static void initAds() {
        DisplayUtils.initialize();
    }

    /**
     * Decodes in two passes: the first reads only the dimensions to pick inSampleSize, the second
     * decodes pixels with that factor. Returns null if the second descriptor cannot be opened or
     * is invalid, or if decoding yields nothing.
     */
    public static Bitmap loadAlbumArt(Uri uri) throws IOException {
        Bitmap bm = null;
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        ParcelFileDescriptor fd = RingtoneApp.instance.getContentResolver().openFileDescriptor(uri, "r");
        if (fd != null) {
            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            if (fileDescriptor != null && fileDescriptor.valid()) {
                InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fd);
                try {
                    // Decode image size only
                    bfo.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, bfo);
                    // Calculate inSampleSize
                    int height = bfo.outHeight;
                    int width = bfo.outWidth;
                    int reqHeight = 300;
                    int reqWidth = 300;

                    bfo.inSampleSize = 1;

                    int inSampleSize = bfo.inSampleSize;
                    // Only images larger than 300 in some dimension are subsampled, using the
                    // smaller side divided by 300 and rounded. For example, 1200x900 gives
                    // round(900/300)=3, while 400x200 gives round(0.67)=1.
                    if (height > reqHeight || width > reqWidth) {
                        if (width > height) {
                            inSampleSize = Math.round((float) height / (float) reqHeight);
                        } else {
                            inSampleSize = Math.round((float) width / (float) reqWidth);
                        }
                    }
                    bfo.inSampleSize = inSampleSize;
                } finally {
                    inputStream.close();
                }
            }
        }
        // The bounds pass consumed and closed the first stream, so the content is reopened for the
        // real decode; bfo still carries the chosen inSampleSize.
        fd = RingtoneApp.instance.getContentResolver().openFileDescriptor(uri, "r");
        if (fd != null) {
            FileDescriptor fileDescriptor = fd.getFileDescriptor();
            if (fileDescriptor != null && fileDescriptor.valid()) {
                InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(fd);
                try {
                    // Decode bitmap with inSampleSize set
                    bfo.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeStream(inputStream, null, bfo);
                } finally {
                    inputStream.close();
                }
            }
        }
        return bm;
    }

    /**
     * Opens the store page as a new task, which lets a non-Activity context start it; isAmazon
     * picks a web URL instead of the market: scheme.
     */
    public static void openStoreListing(Context context, String packageName) {
        if (AppPrefs.isAmazon) {
            final String appPackageName = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } else {
            String appPackageName = "market://details?id=" + packageName;
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(appPackageName));
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }
    }

    /**
     * Starts loading the next interstitial with a default request; the caller owns the ad object
     * and decides when to show it.
     */
    public static void loadInterstitial(InterstitialAd mInterstitialAd) {
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    /**
     * Returns true only when the build is not paid, a network is connected, and none of the five
     * listed packages is installed.
     */
    public static boolean shouldShowAds() {
        // isUnlocked holds the result: it starts as the opposite of isPaid and is cleared below
        // when any condition fails.
        boolean isUnlocked = !AppPrefs.isPaid;

        if (isUnlocked) {
            Context context = RingtoneApp.instance;

            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Ads need a connection and none of the ad-free companion apps installed
            boolean showAds = networkInfo != null && networkInfo.isConnected();

            // Each check runs regardless of earlier results; one installed package is enough to
            // turn ads off.
            if (SystemSettingsUtils.isPackageInstalled(context, "nppl.hd.video.player")) {
                showAds = false;
            }
            if (SystemSettingsUtils.isPackageInstalled(context, "com.valrezo.iSyncr")) {
                showAds = false;
            }
            if (SystemSettingsUtils.isPackageInstalled(context, "com.valrezo.AnotherMusicPlayer.Unlocker")) {
                showAds = false;
            }
            if (SystemSettingsUtils.isPackageInstalled(context, "nppl3.hd.video.player")) {
                showAds = false;
            }
            if (SystemSettingsUtils.isPackageInstalled(context, "valrezo.music.ad.blocker")) {
                showAds = false;
            }
            if (!showAds) {
                isUnlocked = false;
            }
        }

        return isUnlocked;
    }


    /**
     * ActivityMain always hides its banner; other activities go through setupAdView and its
     * shouldShowAds check.
     */
    public static void updateAdVisibility(final Activity activity, final AdView adView) {
        if (adView != null && activity != null) {
            if (!(activity instanceof ActivityMain)) {
                setupAdView(adView);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    public static void setupAdView(final AdView adView) {
        if (adView != null) {
            boolean showAds = shouldShowAds();
            if (showAds) {
                AdRequest adRequestBanner = new AdRequest.Builder().build();
                // The listener is set before loadAd so a failed load hides the banner again; until
                // then the view is shown right away.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Context context = adView.getContext();
                        if (context != null) {
                            // Hiding happens only when the view's context is an Activity, since
                            // runOnUiThread needs one; otherwise the failed banner stays visible.
                            if (context instanceof Activity) {
                                Activity activity = (Activity) context;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            adView.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                adView.loadAd(adRequestBanner);
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Allows an interstitial after more than two sessions and once over 60 seconds have passed
     * since recordInterstitialTime; while lastInterstitialTime is still 0 the time check passes.
     */
    public static boolean canShowInterstitial() {
        boolean showAds = AppPrefs.getSessionCount() > 2;
        if (showAds) {
            long current = System.currentTimeMillis();
            // For example, a call 45,000 ms after the last record leaves current minus 60000 below
            // lastInterstitialTime, giving false; at 61,000 ms it gives true.
            showAds = (current - (1000 * 60)) > lastInterstitialTime;

        }
        return showAds;
    }

    /**
     * Supplies the time canShowInterstitial measures from; without calls here only the session
     * count limits interstitials.
     */
    public static void recordInterstitialTime() {
        lastInterstitialTime = System.currentTimeMillis();
    }
}

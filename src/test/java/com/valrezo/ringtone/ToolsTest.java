/*
 * Robolectric tests of the helper code. They cover the debug log file, when AdHelper shows banners
 * and interstitials, album art decoding, file copying, storage and cache folders, and media row
 * deletion. They also cover the settings permission, store links, cached display metrics, palette
 * wrap-around and the marker view's listener calls. Tests reset AdHelper's and DebugLog's static
 * fields by reflection so results do not depend on earlier state.
 */
package com.valrezo.ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.valrezo.tools.DisplayUtils;
import com.valrezo.tools.FileCopier;
import com.valrezo.tools.StorageUtils;
import com.valrezo.tools.SystemSettingsUtils;
import com.valrezo.tools.media.MediaUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void debugLogWritesUnderAHeaderAndStartsAfreshOnANewDay() throws Exception {
        File log = DebugLog.getLogFile(app);
        // Old content is written first, and clearing the logger makes the next call open the file
        // again; the assertions require the old line to be gone and the header to come first.
        Files.write(log.toPath(), "yesterday\n".getBytes());
        ReflectionHelpers.setStaticField(DebugLog.class, "logger", null);
        DebugLog.log("first");
        String text = read(log);
        assertTrue(text, text.startsWith("Lyrics Version: 1.0\nDevice: "));
        assertTrue(text.endsWith("\nfirst\n"));

        // The same day again, as in a later process: the file goes on.
        ReflectionHelpers.setStaticField(DebugLog.class, "logger", null);
        DebugLog.log("second");
        // The second line is appended, so the earlier text stays a prefix.
        assertTrue(read(log).startsWith(text));
    }

    @Test
    public void adsNeedANetworkAndNoCompanionAppAndInterstitialsKeepAMinuteApart() throws Exception {
        AdView banner = new AdView(app, null);
        AdHelper.setupAdView(banner);
        // 0 is View.VISIBLE and 8 is View.GONE: the banner shows until the companion package is
        // installed, and the next setup hides it.
        assertEquals(0, banner.getVisibility());
        shadowOf(app.getPackageManager()).installPackage(packageInfo("nppl.hd.video.player"));
        assertFalse(AdHelper.shouldShowAds());
        AdHelper.setupAdView(banner);
        assertEquals(8, banner.getVisibility());
        shadowOf(app.getPackageManager()).deletePackage("nppl.hd.video.player");
        assertTrue(AdHelper.shouldShowAds());
        // With no active network shouldShowAds is false even with the package removed.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(AdHelper.shouldShowAds());
    }

    /**
     * Only the package name is filled in, which is enough for the shadow package manager to list
     * it.
     */
    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        return info;
    }

    @Test
    public void interstitialShowsAfterTwoSessionsThenWaitsAMinute() throws Exception {
        TestProvider.install()[0].add("contacts", "display_name", "Amy", "has_phone_number", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        AppPrefs.incrementSessionCount();
        AppPrefs.incrementSessionCount();
        // A zero last time puts the previous interstitial long ago, yet after the tap
        // canShowInterstitial must be false.
        ReflectionHelpers.setStaticField(AdHelper.class, "lastInterstitialTime", 0L);
        ActivityChooseContact a = Robolectric.buildActivity(ActivityChooseContact.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/audio/media/1"))).setup().get();
        ListView list = a.findViewById(android.R.id.list);
        TestProvider.settle(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertFalse(AdHelper.canShowInterstitial());
        // 59 s ago is still too soon and 61 s ago is enough, so the required gap lies between the
        // two.
        ReflectionHelpers.setStaticField(AdHelper.class, "lastInterstitialTime", System.currentTimeMillis() - 59000);
        assertFalse(AdHelper.canShowInterstitial());
        ReflectionHelpers.setStaticField(AdHelper.class, "lastInterstitialTime", System.currentTimeMillis() - 61000);
        assertTrue(AdHelper.canShowInterstitial());
    }

    @Test
    public void filesAreCopiedAppendedAndReplaced() throws Exception {
        File source = new File(app.getCacheDir(), "a.txt");
        Files.write(source.toPath(), "abc".getBytes());
        File dest = new File(app.getCacheDir(), "sub/b.txt");
        // copyFile creates the missing sub folder and returns true.
        assertTrue(FileCopier.copyFile(app, source.getPath(), dest.getPath()));
        assertEquals("abc", read(dest));
        // The third argument 1 appends to the existing file, giving abcd, while 0 below replaces
        // it, leaving e.
        try (OutputStream out = FileCopier.openOutputStreamRetry(app, dest, 1)) {
            out.write('d');
        }
        assertEquals("abcd", read(dest));
        try (OutputStream out = FileCopier.openOutputStreamRetry(app, dest, 0)) {
            out.write('e');
        }
        assertEquals("e", read(dest));
        // A missing source gives false.
        assertFalse(FileCopier.copyFile(app, "/no/such/file", dest.getPath()));
    }

    @Test
    public void cacheDirIsOnExternalStorageUntilTheCardIsRemoved() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = FileCopier.getExternalCacheDir(app);
        // With storage mounted, the cache sits under Android/data/ringtone.makeg/cache on external
        // storage and is created as a directory.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/ringtone.makeg/cache"), dir);
        assertTrue(dir.isDirectory());
        assertTrue(StorageUtils.isExternalStorageMounted());
        assertFalse(StorageUtils.isSecondaryStorageAvailable(app, true));
        // Removing the card and marking it removable makes storage count as unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        assertFalse(StorageUtils.isExternalStorageMounted());
        // None of the other mount points exists here.
        assertNull(FileCopier.getExternalCacheDir(app));
    }

    @Test
    public void mediaRowsSettingsAndStoreLinks() throws Exception {
        TestProvider media = TestProvider.install()[1];
        media.add("media", "_data", "/x/a.mp3");
        // The files Uri has authority media and last segment file, so TestProvider's where() uses
        // the selection as given; deleteRows is true when a row went and false once none matches.
        Uri files = android.provider.MediaStore.Files.getContentUri("external");
        assertTrue(MediaUtils.deleteRows(app, files, "_data = '/x/a.mp3'"));
        assertFalse(MediaUtils.deleteRows(app, files, "_data = '/x/a.mp3'"));

        assertTrue(SystemSettingsUtils.isPackageInstalled(app, "ringtone.makeg"));
        assertFalse(SystemSettingsUtils.isPackageInstalled(app, "no.such.app"));
        // Writing settings is allowed by default.
        assertTrue(SystemSettingsUtils.canWriteSettings(app));
        // 23 is the app op of writing settings.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(23, Process.myUid(), "ringtone.makeg",
                AppOpsManager.MODE_ERRORED);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Once the app op is errored, an activity context makes canWriteSettings start the system
        // screen for this package and return false.
        assertFalse(SystemSettingsUtils.canWriteSettings(activity));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:ringtone.makeg", asked.getDataString());

        AdHelper.openStoreListing(app, "some.app");
        assertEquals("market://details?id=some.app", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void albumArtIsDecodedAtAboutThreeHundredPixels() throws Exception {
        File png = new File(app.getCacheDir(), "art.png");
        // A 700 by 700 PNG is written with the JDK's ImageIO, and the albumart Uri ends in the
        // media row id whose _data names that file.
        ImageIO.write(new BufferedImage(700, 700, BufferedImage.TYPE_INT_RGB), "png", png);
        TestProvider media = TestProvider.install()[1];
        long id = media.add("media", "_data", png.getPath());
        Bitmap art = AdHelper.loadAlbumArt(Uri.parse("content://media/external/audio/albumart/" + id));
        // The decoded width is 350, half the stored 700; both descriptors the load opened must be
        // closed, so getFd throws.
        assertEquals(350, art.getWidth());
        assertEquals(2, media.opened.size());
        for (ParcelFileDescriptor pfd : media.opened) {
            assertThrows(IllegalStateException.class, pfd::getFd);
        }
    }

    @Test
    public void displayMeasuresAgainOnlyAfterInitialize() {
        // Density is read at initialize and cached: mdpi gives 1.0, and after switching to xhdpi
        // it stays 1.0 until initialize runs again and gives 2.0.
        DisplayUtils.initialize();
        assertEquals(1.0f, DisplayUtils.getDensity(app), 0f);
        RuntimeEnvironment.setQualifiers("xhdpi");
        assertEquals(1.0f, DisplayUtils.getDensity(app), 0f);
        DisplayUtils.initialize();
        assertEquals(2.0f, DisplayUtils.getDensity(app), 0f);
        // 640 pixels are the default 320 dp width at density 2.
        assertEquals(640, DisplayUtils.getScreenWidthPx(app));
    }

    @Test
    public void paletteWrapsAroundItsColours() {
        assertEquals(0xff1e88e5, MaterialPalette.pickColor(195).background);
        // Index 57 must give the same background as index 0, so indexes wrap around the palette.
        assertEquals(MaterialPalette.pickColor(0).background, MaterialPalette.pickColor(57).background);
    }

    @Test
    public void markerReportsTouchAndNudgesGrowingWhileAKeyRepeats() {
        List<String> calls = new ArrayList<>();
        MarkerView marker = new MarkerView(app, null);
        // The proxy records each listener call's method name, plus its second argument when there
        // are at least two.
        marker.setListener((MarkerView.MarkerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MarkerView.MarkerListener.class}, (p, m, args) -> {
                    calls.add(m.getName() + (args == null || args.length < 2 ? "" : args[1]));
                    return null;
                }));
        // Key down is sent with no KeyEvent. Holding the right key six times gives five nudges of
        // 1 and a sixth of 2, a key up reports release, and a fresh left press starts again at 1.
        for (int i = 0; i < 6; i++) {
            marker.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        marker.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        marker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        // The center key is consumed; the list expects one onMarkerPressed before the drag, which
        // reports the raw x 9.0, then a release.
        assertTrue(marker.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 0, 0));
        marker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 9, 0, 0));
        assertEquals(Arrays.asList("onMarkerNudgedRight1", "onMarkerNudgedRight1", "onMarkerNudgedRight1",
                "onMarkerNudgedRight1", "onMarkerNudgedRight1", "onMarkerNudgedRight2", "onMarkerKeyReleased",
                "onMarkerNudgedLeft1", "onMarkerPressed", "onMarkerDragged9.0", "onMarkerReleased"), calls);
    }
}

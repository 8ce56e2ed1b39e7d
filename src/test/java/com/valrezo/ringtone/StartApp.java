/*
 * Starts the home screen the way a launcher would and draws its window into a file, with native
 * graphics so drawing produces real pixels. The printed class comes from the launch intent, not
 * from the activity that was built.
 */
package com.valrezo.ringtone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the app by the manifest's launcher intent and saves the home screen to
 * target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup's layout; a zero size would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launch.getComponent().getClassName() + "; home screen saved to target/home.png");
    }
}

/*
 * Read once when the class loads, so every reader sees the same value.
 */
package com.valrezo.tools.media;

import android.os.Build;

public final class MediaSettings {
    /** The device's API level. */
    public static final int apiLevel = Build.VERSION.SDK_INT;
}

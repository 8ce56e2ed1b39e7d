/*
 * Reports whether an app with the given package name is installed by asking the PackageManager for
 * its info; a NameNotFoundException means it is not installed.
 */
package com.valrezo.appcheck;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageChecker {
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

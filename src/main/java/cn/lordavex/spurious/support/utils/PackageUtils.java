/*
 * Reads the app's own version name for display.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * The versionName of the installed app, "" if it can't be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 ask only for the basic package info. versionName can be null when the
            // manifest sets none.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception gives "", the same as a missing name.
            return "";
        }
    }
}

/*
 * Boolean settings, stored in one private preferences file; every method opens it through
 * getPreferences.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one preferences file whatever Context reads or writes them.
 */
public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "spurious";

    public static boolean getBoolean(Context context, String key) {
        // Keys never set read as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // commit writes before returning, and its success flag is ignored.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}

/*
 * Gives the app a lasting random id, kept in its own preferences file.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtil {

    private static final String PREFERENCES_NAME = "device";
    private static final String KEY_DEVICE_UUID = "KEY_DEVICE_UUID";

    /**
     * A random UUID made on first use and kept, so the device keeps one id for its cloud account.
     */
    public static String getDeviceUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // null marks first use. The id then stays until the app's data is cleared.
        String uuid = preferences.getString(KEY_DEVICE_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            preferences.edit().putString(KEY_DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }
}

/*
 * Formats chat message times for display.
 */
package cn.lordavex.spurious.support.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatUtils {

    /**
     * The time of day of a chat message, "HH:mm" (e.g. "09:05").
     */
    public static String getChatTime(long timeMillis) {
        // A new SimpleDateFormat on each call, as that class isn't thread-safe. The time uses the
        // device's time zone.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }
}

/*
 * Stand-in for the LeanCloud (com.avos.avoscloud) Android SDK and its server: the SDK's logger,
 * writing to Android's log.
 */
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    public static final Logger log = new Logger();

    public static class Logger {
        public void e(String message) {
            Log.e("AVOSCloud", message);
        }
    }
}

/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): no analytics service is
 * reached here, so each call the app makes does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Would fetch the online parameters; there are none. */
    public static void updateOnlineConfig(Context context) {
    }

    /** Would flush the session before the process ends; nothing is kept. */
    public static void onKillProcess(Context context) {
    }
}

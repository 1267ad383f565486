/*
 * Gives a screen width in pixels by passing the call straight through to
 * ScreenUtils.getScreenWidth.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;

public class WindowUtils {

    /**
     * Width in pixels of the screen, as ScreenUtils gives it.
     */
    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}

/*
 * Shows short toasts from text or from a string resource.
 */
package cn.lordavex.spurious.support.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The int is read as a string resource id, not as a number to show, so a plain number passed
     * here picks this overload.
     */
    public static void showToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }
}

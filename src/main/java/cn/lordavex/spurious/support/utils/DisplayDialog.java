/*
 * Builds a sized, positioned Dialog around a given view, which the caller then shows.
 */
package cn.lordavex.spurious.support.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class DisplayDialog {

    /**
     * Builds (but does not show) a dialog of the given style holding view, placed by gravity.
     *
     * @param cancelOnTouchOutside whether a touch outside the dialog closes it
     * @param widthScale           the dialog's width as a share of the screen width (1 = full width)
     * @param alpha                the dialog window's opacity (1 = opaque)
     */
    public static Dialog buildDialog(Context context, View view, boolean cancelOnTouchOutside,
                                    double widthScale, double alpha, int gravity, int style) {
        // style is a theme resource id applied to the dialog.
        Dialog dialog = new Dialog(context, style);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        // widthScale 0.8 on a 1080 px wide screen gives 864 px, truncated by the cast.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
        // The height follows the content.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.alpha = (float) alpha;
        // Set back on the window so the new width, height and alpha are applied.
        window.setAttributes(params);
        return dialog;
    }
}

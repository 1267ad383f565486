/*
 * Shows the app's custom dialogs from an Activity. Each showCertainDialog overload fills in
 * defaults and passes down, ending in the seven-argument form: a missing cancel listener becomes
 * one that dismisses the dialog, and a missing cancelable flag becomes true. The other methods
 * each build one dialog type, adjust its window in one case, and show it at once. No dialog is
 * returned, so callers react only through the listeners they pass in.
 */
package cn.lordavex.spurious.support.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.WindowManager;

import cn.lordavex.spurious.support.utils.DensityUtil;
import cn.lordavex.spurious.support.widget.dialog.BatchZanDialog;
import cn.lordavex.spurious.support.widget.dialog.CertainDialog;
import cn.lordavex.spurious.support.widget.dialog.DateSelectDialog;
import cn.lordavex.spurious.support.widget.dialog.PromptDialog;
import cn.lordavex.spurious.support.widget.dialog.TimeDialog;

public class DialogHelper {

    /**
     * Defaults isCancelable to true, so the user can also dismiss the dialog without pressing
     * either button.
     */
    public static void showCertainDialog(Activity ctx,
                                         String msg,
                                         String okTxt,
                                         DialogInterface.OnClickListener okClickLis,
                                         String cancelTxt,
                                         DialogInterface.OnClickListener cancelClickLis) {
        showCertainDialog(ctx, msg, okTxt, okClickLis, cancelTxt, cancelClickLis, true);
    }

    public static void showCertainDialog(Activity ctx,
                                         String msg,
                                         String okTxt,
                                         DialogInterface.OnClickListener okClickLis,
                                         String cancelTxt) {
        // The default cancel action only dismisses the dialog. Because it goes through the
        // six-argument overload, the dialog is also cancelable.
        showCertainDialog(ctx, msg, okTxt, okClickLis, cancelTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void showCertainDialog(Activity ctx,
                                         String msg,
                                         String okTxt,
                                         DialogInterface.OnClickListener okClickLis,
                                         String cancelTxt,
                                         DialogInterface.OnClickListener cancelClickLis,
                                         boolean isCancelable) {
        CertainDialog dialog = new CertainDialog(ctx, msg, okTxt, okClickLis, cancelTxt, cancelClickLis);
        // Controls whether the dialog can be dismissed without a button, for example with the back
        // key. It is applied before show.
        dialog.setCancelable(isCancelable);
        dialog.show();
    }

    public static void showTimeDialog(Activity context, String hour,
                                      String minute, final TimeDialog.OnTimeSelectedListener onTimeSelectedListener) {
        // The hour and minute strings go to TimeDialog as given, with no parsing or range check
        // here.
        TimeDialog dialog = new TimeDialog(context, hour, minute, onTimeSelectedListener);
        dialog.show();
    }

    public static void showDateSelectDialog(Activity context,
                                            DateSelectDialog.OnTimeSelectedListener onTimeSelectedListener) {
        DateSelectDialog dialog = new DateSelectDialog(context, onTimeSelectedListener);
        dialog.show();
    }

    public static void showBatchZanDialog(Activity context, BatchZanDialog.OnOkClickListener
            onOkClickListener) {
        BatchZanDialog dialog = new BatchZanDialog(context, onOkClickListener);
        // Changes the window attributes after construction and before show, setting a y offset of
        // minus 45dp converted to pixels by DensityUtil.dp2px.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.y = -DensityUtil.dp2px(context, 45);
        dialog.show();
    }

    public static void showQQPromptDialog(Activity ctx,
                                          String msgTitle,
                                          String msgContent,
                                          String okTxt,
                                          DialogInterface.OnClickListener okClickLis) {
        // A single-button prompt: title, content and one confirm text with its listener, and no
        // cancel button.
        PromptDialog dialog = new PromptDialog(ctx, msgTitle, msgContent, okTxt, okClickLis);
        dialog.show();
    }
}

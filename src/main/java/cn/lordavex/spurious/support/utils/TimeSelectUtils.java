/*
 * Opens the hour and minute picker through DialogHelper and passes the choice back. formatTime
 * pads the chosen values to two digits for display.
 */
package cn.lordavex.spurious.support.utils;

import android.app.Activity;

import java.util.Calendar;

import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.widget.dialog.TimeDialog;

public class TimeSelectUtils {

    /**
     * Receives the choice as {0, 0, hour, minute}.
     */
    public interface OnDialogDismiss {
        void onDialogDismiss(int[] result);
    }

    /**
     * Asks for a send time (hour and minute), starting one hour before now as the chat messages
     * do. The callers only pass type 1.
     */
    public static void showTimeDialog(int type, Activity activity, final OnDialogDismiss onDialogDismiss) {
        Calendar calendar = Calendar.getInstance();
        // Rolling HOUR_OF_DAY back also moves the date, so at 00:30 the dialog starts at 23:30.
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        // Hour and minute go in as unpadded strings, e.g. "9" and "5".
        DialogHelper.showTimeDialog(activity, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
                String.valueOf(calendar.get(Calendar.MINUTE)), new TimeDialog.OnTimeSelectedListener() {
                    @Override
                    public void selectedTime(int[] time) {
                        // Passes the picked array straight on, in the layout OnDialogDismiss
                        // describes.
                        onDialogDismiss.onDialogDismiss(time);
                    }
                });
    }

    /**
     * Zero-pads to two digits: 7 gives "07", 12 gives "12".
     */
    public static String formatTime(int value) {
        // Values of 10 and up are returned unchanged.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}

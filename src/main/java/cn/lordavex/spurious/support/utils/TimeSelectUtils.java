package cn.lordavex.spurious.support.utils;

import android.app.Activity;

import java.util.Calendar;

import cn.lordavex.spurious.support.helper.DialogHelper;
import cn.lordavex.spurious.support.widget.dialog.DateSelectDialog;
import cn.lordavex.spurious.support.widget.dialog.TimeDialog;

public class TimeSelectUtils {

    /** Type of showTimeDialog: hour and minute only. */
    public static final int TYPE_TIME = 1;

    /**
     * Receives the choice as {day, day of week, hour, minute}; the time dialog leaves the first
     * two at 0.
     */
    public interface OnDialogDismiss {
        void onDialogDismiss(int[] result);
    }

    /**
     * Asks for a send time: TYPE_TIME asks for hour and minute, starting one hour before now as
     * the chat messages do; any other type asks for a day of the past week as well.
     */
    public static void showTimeDialog(int type, Activity activity, final OnDialogDismiss onDialogDismiss) {
        if (type == TYPE_TIME) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR_OF_DAY, -1);
            DialogHelper.showTimeDialog(activity, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
                    String.valueOf(calendar.get(Calendar.MINUTE)), new TimeDialog.OnTimeSelectedListener() {
                        @Override
                        public void selectedTime(int[] time) {
                            onDialogDismiss.onDialogDismiss(time);
                        }
                    });
        } else {
            DialogHelper.showDateSelectDialog(activity, new DateSelectDialog.OnTimeSelectedListener() {
                @Override
                public void selectedTime(int[] time) {
                    onDialogDismiss.onDialogDismiss(time);
                }
            });
        }
    }

    /**
     * Zero-pads to two digits: 7 gives "07", 12 gives "12".
     */
    public static String formatTime(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}

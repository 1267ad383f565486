/*
 * Shows a day picker and a 24-hour time picker, both set from one Calendar snapshot taken when the
 * dialog is built. On confirm, the chosen day offset is turned back into a day of the week, and
 * the four numbers go to the listener. Because the labels and the result come from the same
 * snapshot, the reported weekday always matches the label that was picked. Either button dismisses
 * the dialog; touching outside it does not.
 */
package cn.lordavex.spurious.support.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.util.Calendar;

import cn.lordavex.spurious.R;

/**
 * 日期时间对话框: a day of the past week (今天, 昨天, 前天, then weekdays) and a 24-hour time.
 */
public class DateSelectDialog extends Dialog {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * time holds {days before today (0 = today), day of week of that day (Calendar.SUNDAY = 1 ...),
     * hour 0-23, minute}.
     */
    public interface OnTimeSelectedListener {
        void selectedTime(int[] time);
    }

    public DateSelectDialog(Activity context, final OnTimeSelectedListener onTimeSelectedListener) {
        super(context, R.style.timeDialog);
        View view = View.inflate(context, R.layout.dialog_date_select_layout, null);
        final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.day_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        setContentView(view);

        final Calendar now = Calendar.getInstance();
        String[] days = new String[7];
        for (int i = 0; i < days.length; i++) {
            // Each label works on a clone, so subtracting days leaves now untouched for the next
            // label and for the confirm handler.
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, -i);
            // From i = 3 on, the label is the weekday name. If today is a Wednesday, i = 3 is a
            // Sunday, DAY_OF_WEEK 1, which gives WEEK_DAYS[0].
            days[i] = i == 0 ? "今天" : i == 1 ? "昨天" : i == 2 ? "前天" : WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
        }
        // The picker value equals the day offset: 0 is today and 6 is six days ago.
        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(days.length - 1);
        dayPicker.setDisplayedValues(days);
        timePicker.setIs24HourView(true);
        // Both pickers start at the hour and minute of the same snapshot.
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, confirm only closes the dialog.
                if (onTimeSelectedListener != null) {
                    Calendar day = (Calendar) now.clone();
                    // Uses the same clone-and-subtract step as the labels. Value 4 picked on a
                    // Wednesday gives a Saturday, DAY_OF_WEEK 7.
                    day.add(Calendar.DAY_OF_MONTH, -dayPicker.getValue());
                    onTimeSelectedListener.selectedTime(new int[]{dayPicker.getValue(), day.get(Calendar.DAY_OF_WEEK),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute()});
                }
                dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The width comes from the dialog_width dimension and the height wraps the content.
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(false);
    }
}

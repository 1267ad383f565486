/*
 * A fixed-size dialog with a 24-hour TimePicker, set from hour and minute strings. Confirm reports
 * the chosen time through OnTimeSelectedListener and then dismisses. Cancel dismisses without any
 * callback. Size comes from DensityUtil.dp2px with 280 for width and 300 for height.
 */
package cn.lordavex.spurious.support.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.utils.DensityUtil;

/**
 * 时间对话框
 * 
 
 */
public class TimeDialog extends Dialog {

    public TimePicker timePicker;
    public TextView cancelText;
    public TextView confirmText;
    public String message;
    public String confirm;
    public String cancel;


    /**
     * Receives a four-element array; see the confirm handler for its layout.
     */
    public interface OnTimeSelectedListener{
        /**
         * 时间选中
         *
         */
        void selectedTime(int[] time);
    }

    /**
     * Hour and minute must be decimal integer strings. Integer.parseInt accepts "08" as 8 but
     * throws NumberFormatException for empty or non-numeric text.
     */
    public TimeDialog(Activity context,String hour, String minute, final OnTimeSelectedListener onTimeSelectedListener) {
        super(context, R.style.timeDialog);
        View view = View.inflate(context, R.layout.dialog_date_time_layout, null);
        timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        cancelText = (TextView) view.findViewById(R.id.tv_cancel);
        confirmText = (TextView) view.findViewById(R.id.tv_confirm);
        this.setContentView(view);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(Integer.parseInt(hour));
        timePicker.setCurrentMinute(Integer.parseInt(minute));
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTimeSelectedListener !=null){
                    // Slots 0 and 1 are always 0, and slots 2 and 3 hold the hour and minute. For
                    // example, 14:05 gives {0, 0, 14, 5}.
                    int[] time = {0,0,timePicker.getCurrentHour(),timePicker.getCurrentMinute()};
                    onTimeSelectedListener.selectedTime(time);
                }
                // Dismissal happens whether or not a listener is set.
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window dialogWindow = this.getWindow();
        context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = DensityUtil.dp2px(context, 300);
        layoutParams.width = DensityUtil.dp2px(context, 280);
        dialogWindow.setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(false);
    }
}

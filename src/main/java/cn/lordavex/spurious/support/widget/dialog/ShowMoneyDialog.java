/*
 * A dialog that reads a custom reward amount from an EditText and passes it as a double to
 * OnOkClickListener. The constructor configures the window before inflating dialog_custom_sum and
 * wiring the buttons. The keyboard opens with the dialog and is hidden on button presses or any
 * touch on the window. Confirm does not dismiss; the listener decides.
 */
package cn.lordavex.spurious.support.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.lordavex.spurious.R;

/**
 * 显示金钱对话框
 * 
 
 */
public class ShowMoneyDialog extends Dialog {
    public interface OnOkClickListener {
        /**
         * 点击确定
         * 
         * @param money   自定义打赏金额
         */
        void onClick(DialogInterface dialog, double money);
    }
    public TextView cancelText;
    public TextView confirmText;
    /**
     * Uses the zan_person_num_edit_text id as found in the dialog_custom_sum layout.
     */
    public EditText moneyEditText;
    Activity activity;
    OnOkClickListener okClickLis;
    private InputMethodManager imm;

    public ShowMoneyDialog(Activity context, final OnOkClickListener okClickLis) {
        super(context, R.style.batchZanDialog);
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = context;
        this.okClickLis = okClickLis;
        initWnd();
        initView();

    }

    private void initView() {
        View view = View.inflate(activity, R.layout.dialog_custom_sum, null);
        this.setContentView(view);
        moneyEditText = (EditText) view.findViewById(R.id.zan_person_num_edit_text);
        cancelText = (TextView) view.findViewById(R.id.cancel);
        confirmText = (TextView) view.findViewById(R.id.confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String input = moneyEditText.getText().toString();
                // Empty input does nothing. Otherwise the text is parsed with Double.valueOf, so
                // "12.5" reaches the listener as 12.5. There is no range check, so 0 or very large
                // values pass through.
                if (okClickLis != null && !TextUtils.isEmpty(input)) {
                    okClickLis.onClick(ShowMoneyDialog.this, Double.valueOf(input));
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                dismiss();
            }
        });
    }

    /**
     * Same window setup as the other input dialogs: keyboard shown and window resized,
     * dialog_width wide, content height, no cancel on outside touch.
     */
    private void initWnd() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        dialogWindow.setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(false);
        View touchView = dialogWindow.getDecorView();
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS still hides a keyboard that the window opened, because it was
                // opened through the window's visible soft-input state.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
    }

}

/*
 * A modal dialog that asks for a batch count in an EditText and hands the value to
 * OnOkClickListener. The constructor sizes and configures the window first, then inflates the
 * content and wires the buttons. The input is checked by InputCheckHelper and then capped at
 * MAX_PERSON_NUM. The keyboard is hidden on every button press and on any touch on the window.
 * Confirm does not dismiss the dialog; the listener decides that.
 */
package cn.lordavex.spurious.support.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.lordavex.spurious.R;
import cn.lordavex.spurious.support.helper.InputCheckHelper;

/**
 * 批量赞对话框
 * 
 *
 */
public class BatchZanDialog extends Dialog {
    public TextView cancelText;
    public TextView confirmText;
    public EditText zanPersonNumEditText;
    public interface OnOkClickListener {
        /**
         * 点击确定
         * 
         * @param number   批量赞数量
         */
        void onClick(DialogInterface dialog, int number);
    }
    Activity activity;
    OnOkClickListener okClickLis;
    private InputMethodManager imm;
    /**
     * Upper bound applied to the entered number after validation.
     */
    private static final int MAX_PERSON_NUM = 100;

    /**
     * The Activity is needed for resources, the layout inflater and the input method service.
     */
    public BatchZanDialog(Activity context, final OnOkClickListener okClickLis) {
        super(context, R.style.batchZanDialog);
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = context;
        this.okClickLis = okClickLis;
        initWnd();
        initView();
    }

    private void initView() {
        View view = View.inflate(activity, R.layout.dialog_batch_zan, null);
        this.setContentView(view);
        zanPersonNumEditText = (EditText) view.findViewById(R.id.zan_person_num_edit_text);
        cancelText = (TextView) view.findViewById(R.id.cancel);
        confirmText = (TextView) view.findViewById(R.id.confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String input = zanPersonNumEditText.getText().toString();
                // If the check fails or no listener is set, nothing happens and the dialog stays
                // open.
                if(InputCheckHelper.checkInputZanPersonNumber(activity,input) && okClickLis != null){
                    int personNum = Integer.valueOf(input);
                    // Values above the cap are clamped, not rejected: an input of 250 reaches the
                    // listener as 100.
                    if(personNum > MAX_PERSON_NUM){
                        personNum = MAX_PERSON_NUM;
                    }
                    okClickLis.onClick(BatchZanDialog.this, personNum);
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
     * Width comes from the dialog_width dimension and height wraps the content.
     */
    private void initWnd() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        dialogWindow.setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(false);
        // Asks for the keyboard to show when the dialog opens, and for the window to resize so the
        // field stays above it.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View touchView = dialogWindow.getDecorView();
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning false lets the touch continue to the window's normal handling.
                return false;
            }
        });
    }

}

/*
 * A dialog for editing a piece of text. It opens with the given content filled in, the cursor at
 * the end and the keyboard shown. Confirm passes the edited text to OnOkClickListener. The
 * constructor stores messageContent before calling initView, because initView reads it to prefill
 * the field. Like the other input dialogs, it hides the keyboard on button presses and on touches
 * anywhere on the window. Confirm leaves dismissal to the listener.
 */
package cn.lordavex.spurious.support.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Selection;
import android.text.Spannable;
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
 * 修改留言对话框
 *
 */
public class ModifyContentDialog extends Dialog {
    public interface OnOkClickListener {
        /**
         * 点击确定
         * 
         * @param content  留言内容
         */
        void onClick(DialogInterface dialog, String content);
    }

    public TextView cancelText;
    public TextView confirmText;
    public EditText contentEditText;
    Activity activity;
    OnOkClickListener okClickLis;
    private InputMethodManager imm;

    /**
     * Only read once, while initView fills the field; later edits live in the EditText.
     */
    private String messageContent;

    public ModifyContentDialog(Activity context, final OnOkClickListener okClickLis, String messageContent) {
        super(context, R.style.batchZanDialog);
        this.messageContent = messageContent;
        this.activity = context;
        this.okClickLis = okClickLis;
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initWnd();
        initView();

    }

    private void initView() {
        View view = View.inflate(activity, R.layout.dialog_custom_modify_text, null);
        this.setContentView(view);
        contentEditText = (EditText) view.findViewById(R.id.et_message_content);
        // Null or empty content leaves the field blank, and the cursor keeps its default position.
        if (!TextUtils.isEmpty(messageContent)){
            contentEditText.setText(messageContent);
            setEditTextCursorLocation(contentEditText);
        }

        cancelText = (TextView) view.findViewById(R.id.cancel);
        confirmText = (TextView) view.findViewById(R.id.confirm);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String input = contentEditText.getText().toString();
                // Empty text is ignored and the dialog stays open. Whitespace-only text still
                // passes, because TextUtils.isEmpty checks only null and length.
                if (!TextUtils.isEmpty(input) && okClickLis != null) {
                    okClickLis.onClick(ModifyContentDialog.this, input);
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
     * Configures the keyboard mode, size and touch behavior before the content view is set.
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
        // Touching anywhere in the dialog hides the keyboard. Returning false lets the touch still
        // reach the normal handling.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
    }

    /*
     * 设置光标的位置
     */
    private void setEditTextCursorLocation(EditText editText) {
        CharSequence text = editText.getText();
        // An EditText's text is an Editable, which is Spannable, so this branch normally runs.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

}

/*
 * A two-button confirmation dialog built in its constructor from a message, the button labels and
 * two optional DialogInterface listeners. Neither button dismisses the dialog by itself; each only
 * calls its listener, so callers close it there. The window width comes from the dialog_width
 * dimension, and outside touches do not cancel it.
 */
package cn.lordavex.spurious.support.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lordavex.spurious.R;

/**
 * 一般对话框对话框
 * 
 *
 */
public class CertainDialog extends Dialog {

    public TextView messageText;
    public TextView cancelText;
    public TextView confirmText;
    /**
     * The message, confirm and cancel strings are only stored and returned by their accessors; the
     * shown texts come from the constructor arguments.
     */
    public String message;
    public String confirm;
    public String cancel;

    public CertainDialog(Activity context, String msg, String okTxt,
                         final DialogInterface.OnClickListener okClickLis, String cancelTxt, final DialogInterface.OnClickListener cancelClickLis) {
        super(context, R.style.timeDialog);
        View view = View.inflate(context, R.layout.dialog_layout, null);
        messageText = (TextView) view.findViewById(R.id.message);
        cancelText = (TextView) view.findViewById(R.id.cancel);
        confirmText = (TextView) view.findViewById(R.id.confirm);
        this.setContentView(view);
        messageText.setText(msg);
        cancelText.setText(cancelTxt);
        confirmText.setText(okTxt);
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClickLis != null) {
                    // The which argument is 0 for confirm and 1 for cancel, letting one listener
                    // tell the buttons apart.
                    okClickLis.onClick(CertainDialog.this, 0);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the button do nothing, leaving the dialog open.
                if (cancelClickLis != null) {
                    cancelClickLis.onClick(CertainDialog.this, 1);
                }
            }
        });

        Window dialogWindow = this.getWindow();
        context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        dialogWindow.setAttributes(layoutParams);
        // The back key still cancels the dialog, since cancelable is left at its default.
        this.setCanceledOnTouchOutside(false);
    }

    public void setMsg(String message) {
        this.message = message;
    }

    public String getMsg() {
        return message;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getCancel() {
        return cancel;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getConfirm() {
        return confirm;
    }

}

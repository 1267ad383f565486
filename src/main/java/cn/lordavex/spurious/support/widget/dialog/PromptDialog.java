/*
 * A single-button notice dialog showing a title and a body, built entirely in its constructor. The
 * confirm button only calls the optional DialogInterface listener with which 0 and does not
 * dismiss the dialog itself. The window uses the dialog_width dimension and wraps its height.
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
 * 提示对话框
 * 
 
 */
public class PromptDialog extends Dialog {

    public TextView messageTitle;
    public TextView messageContent;
    public TextView confirmText;
    public String message;
    public String confirm;
    public String cancel;

    public PromptDialog(Activity context,String msgtitle, String msgcontent, String okTxt, final DialogInterface.OnClickListener okClickLis) {
        super(context, R.style.timeDialog);
        View view = View.inflate(context, R.layout.dialog_prompt_layout, null);
        messageTitle = (TextView) view.findViewById(R.id.message_title);
        messageContent = (TextView) view.findViewById(R.id.message_content);
        confirmText = (TextView) view.findViewById(R.id.confirm);
        this.setContentView(view);
        messageTitle.setText(msgtitle);
        messageContent.setText(msgcontent);
        confirmText.setText(okTxt);
        // With a null listener the button does nothing, so the dialog can then only be closed with
        // the back key.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClickLis != null) {
                    okClickLis.onClick(PromptDialog.this, 0);
                }
            }
        });

        Window dialogWindow = this.getWindow();
        context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
        dialogWindow.setAttributes(layoutParams);
        // Tapping outside does nothing, so the confirm listener or the back key must close the
        // dialog.
        this.setCanceledOnTouchOutside(false);
    }

}

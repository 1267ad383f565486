/*
 * A content-sized, non-interactive dialog that inflates dialog_progress into a window styled by
 * ProgressDialog. The constructor sets the window size before setting the content.
 */
package cn.lordavex.spurious.support.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.lordavex.spurious.R;

/**
 * 进度条对话框
 * 
 *
 */
public class ProgressDialog extends Dialog {

    Activity activity;

    public ProgressDialog(Activity context) {
        super(context, R.style.ProgressDialog);
        this.activity = context;
        initWnd();
        initView();
    }

    private void initView() {
        View view = View.inflate(activity, R.layout.dialog_progress, null);
        this.setContentView(view);
    }

    private void initWnd() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        // Outside touches do not close it, but the back key still cancels it, since cancelable
        // keeps its default value.
        this.setCanceledOnTouchOutside(false);
    }

}

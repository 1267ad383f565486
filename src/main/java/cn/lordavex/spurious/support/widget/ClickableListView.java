/*
 * A ListView that, on every touch event it handles, hides the soft keyboard for its window and
 * hides one optional attached view before normal list touch handling runs. The attached view is
 * set through setView and kept until it is replaced.
 */
package cn.lordavex.spurious.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

/**
 * 可被点击的ListView
 * 
 *
 */
public class ClickableListView extends ListView {

    private View view;

    private InputMethodManager imm;

    public ClickableListView(Context context) {
        this(context, null);
    }

    public ClickableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Flag 0 asks the input method to hide in every case, not only when it was shown
        // implicitly.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // Returning the superclass result keeps scrolling and item clicks working.
        return super.onTouchEvent(ev);
    }
    public void setView(View view){
    	this.view=view;
    }

}

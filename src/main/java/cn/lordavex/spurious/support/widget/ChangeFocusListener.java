/*
 * Callbacks that SegmentControl fires when a child gains or loses the selection.
 */
package cn.lordavex.spurious.support.widget;

import android.view.View;

/**
 * 用于selector的监听器
 * 
 *
 */
public interface ChangeFocusListener {

    void onFocus(View view, int position);

    void onBlur(View view, int position);

}

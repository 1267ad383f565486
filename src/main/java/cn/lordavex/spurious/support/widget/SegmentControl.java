/*
 * A horizontal or vertical row of child views where exactly one child counts as selected, tracked
 * in focused. Touches are intercepted so children never see them. The touched child becomes
 * selected through changeFocus(View, View), which notifies a ChangeFocusListener. The selected
 * child is made non-clickable and the previous one clickable again. Callers can also move the
 * selection by index or set it silently with setDefaultFocus.
 */
package cn.lordavex.spurious.support.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentControl extends LinearLayout {

    /**
     * Mirrors setEnabled. When false, touches are still swallowed but the selection no longer
     * moves.
     */
    private boolean enable = true;

    private View focused;

    private ChangeFocusListener listener;

    public SegmentControl(Context context) {
        super(context);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        enable = enabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the first child is selected here without
        // notifying any listener.
        setDefaultFocus(0);
    }

    /**
     * Sets the selection without calling the listener. An index with no child leaves focused null.
     */
    public void setDefaultFocus(int focusIndex) {
        focused = getChildAt(focusIndex);
        if (focused != null) {
            focused.setClickable(false);
        }
    }

    /**
     * 设置监听
     * 
     * @param listener 监听器
     */
    public void setChangeFocusListener(ChangeFocusListener listener) {
        this.listener = listener;
    }

    /**
     * 数据改变
     */
    public void notifyDataChanged() {
        setChangeFocusListener(listener);
    }

    /**
     * 修改焦点
     * 
     * @param focus 获得焦点的view
     * @param lastFocused 失去焦点的view
     */
    protected void changeFocus(View focus, View lastFocused) {
        // With no listener set, nothing changes at all, including focused.
        if (listener != null) {
            // A null lastFocused skips the same-child check, so an already selected child still
            // gets onFocus.
            if (lastFocused != null) {
                if (focus == focused) {
                    return;
                }
                lastFocused.setClickable(true);
                // getFocusIndex still reports the old child here. For example, moving from child 0
                // to child 2 calls onBlur(child0, 0) and then onFocus(child2, 2).
                listener.onBlur(lastFocused, getFocusIndex());
            }
            focused = focus;
            focused.setClickable(false);
            listener.onFocus(focused, getFocusIndex());
        }
    }

    /**
     * 获得焦点的index
     * 
     * @return 获取焦点的index
     */
    public int getFocusIndex() {
        // Returns 0 when nothing is selected or the selected view is no longer a child, so 0 is
        // ambiguous.
        int cnt = getChildCount();
        for (int i = 0; i < cnt; i++) {
            if (focused != null) {
                if (focused == getChildAt(i)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 外部改变焦点
     *  @param focusIndex 标记
     *
     */
    public void changeFocus(int focusIndex) {
        View focus = getChildAt(focusIndex);
        // The focused child is focused again (onFocus only), so the listener can show new data.
        changeFocus(focus, focus == focused ? null : focused);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enable) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View v = getChildAt(i);
                Rect r = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                // Child bounds are in this layout's coordinates, the same space as the event's x
                // and y. Every event in a gesture lands here, but repeats on the selected child
                // return early.
                if (r.contains(x, y)) {
                    changeFocus(v, focused);
                    return true;
                } else {
                    continue;
                }
            }
            // A touch between children is consumed without changing the selection.
            return true;
        } else {
            return true;
        }
    }
}

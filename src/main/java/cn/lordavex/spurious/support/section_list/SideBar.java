/*
 * Draws the index letters spread evenly over the view's height and turns touches into letters.
 * onTouchEvent maps the finger's y to an index, stores it in touchedIndex and calls invalidate;
 * onDraw then reads touchedIndex to highlight that letter. setTextView and
 * setOnTouchingLetterChangedListener must both be called before the bar is touched, as
 * onTouchEvent uses both.
 */
package cn.lordavex.spurious.support.section_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lordavex.spurious.R;

/**
 * 通讯录右侧的字母索引条：A-Z 和 #。手指按住或滑过一个字母时通知监听器，并在 setTextView
 * 给出的 TextView 中显示该字母，松开后隐藏。
 */
public class SideBar extends View {
    /**
     * The bar's order from top to bottom. PinyinComparator puts "#" last to match.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the letter under the finger, -1 when the bar is not touched.
     */
    private int touchedIndex = -1;
    private final Paint paint = new Paint();
    private TextView textView;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal slot, e.g. a 540 px high bar gives 540 / 27 = 20 px a letter.
        float singleHeight = (float) getHeight() / LETTERS.length;
        // Text is at most 80% of the slot and never above 12 sp, so a tall bar doesn't show huge
        // letters. A 20 px slot gives 16 px unless 12 sp is smaller.
        float textSize = Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextSize(textSize);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == touchedIndex ? R.color.green : R.color.text_black));
            paint.setFakeBoldText(i == touchedIndex);
            // Centres each letter horizontally by its own measured width.
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // Baseline of letter i is the slot top plus half of (slot + text size), which puts the
            // text near the slot's middle. With 20 px slots and 16 px text, letter 0 sits at y =
            // 18.
            float y = singleHeight * i + (singleHeight + textSize) / 2;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Lifting or cancelling the touch clears the highlight and the background and hides the
        // letter popup.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            setBackgroundColor(getResources().getColor(R.color.transparent));
            textView.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        setBackgroundColor(getResources().getColor(R.color.contact_side_bar_pressed));
        // Maps y to a slot: on a 540 px bar, y = 100 gives 100 / 540 * 27 = 5, which is "F". A
        // finger dragged below the bar gives 27 or more, which the range check ignores.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Only a change of letter notifies the listener, so sliding within one slot calls it once.
        if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
            touchedIndex = index;
            onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            textView.setText(LETTERS[index]);
            textView.setVisibility(View.VISIBLE);
            invalidate();
        }
        // Returns true for every action, so the bar keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}

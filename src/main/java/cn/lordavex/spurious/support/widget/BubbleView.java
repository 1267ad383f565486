/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view. The corner
 * radius is fixed in dp and turned into pixels once, in the constructor.
 */
package cn.lordavex.spurious.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天图片: a picture message drawn inside a bubble, i.e. cut to a rectangle with round corners.
 */
public class BubbleView extends ImageView {

    private static final float CORNER_DP = 6f;

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float corner;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dp value is scaled by the screen density, so at density 2.0 the 6 dp corner becomes
        // 12 px.
        corner = CORNER_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so the clip follows the view's current size after any
        // layout change.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, corner, corner, Path.Direction.CW);
        // save and restore limit the clip to the image's own drawing, so drawing done after this
        // method is not clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}

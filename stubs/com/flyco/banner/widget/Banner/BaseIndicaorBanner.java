/*
 * Stand-in for FlycoBanner's BaseIndicaorBanner (com.flyco.banner.widget.Banner): the banner of
 * BaseBanner with a row of dots at the bottom, one per page, the page shown in white.
 */
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.flyco.banner.widget.Banner.base.BaseBanner;

public abstract class BaseIndicaorBanner<E, T extends BaseIndicaorBanner<E, T>> extends BaseBanner<E, T> {
    private final LinearLayout indicator;
    private final int dotSize;

    public BaseIndicaorBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Dot size and colours are fixed here, whereas FlycoBanner's indicator banner takes them
        // from its layout attributes and setters.
        dotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        indicator.setPadding(0, dotSize, 0, dotSize);
        addView(indicator, lp);
    }

    @Override
    protected void onPageShown(int position) {
        if (indicator.getChildCount() != list.size()) {
            indicator.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
                indicator.addView(new View(context), lp);
            }
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x88000000);
            indicator.getChildAt(i).setBackground(dot);
        }
        indicator.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
    }
}

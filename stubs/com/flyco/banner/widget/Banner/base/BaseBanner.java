/*
 * Stand-in for FlycoBanner's BaseBanner (com.flyco.banner.widget.Banner.base): a small working
 * banner. A RelativeLayout holding a ViewPager whose pages the subclass makes with
 * onCreateItemView(position) over the list given to setSource; a tap on a page goes to the
 * OnItemClickL set with setOnItemClickL; startScroll() turns the pages every few seconds.
 */
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {
    /** Time each page stays before the next one comes. */
    protected static final long SCROLL_PERIOD_MS = 3000;

    protected Context context;
    protected List<E> list = new ArrayList<E>();
    protected ViewPager viewPager;

    private OnItemClickL onItemClickL;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean scrolling;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (list.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % list.size(), true);
                handler.postDelayed(this, SCROLL_PERIOD_MS);
            }
        }
    };

    public BaseBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        viewPager = new ViewPager(context);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the page of list item {@code position}. */
    public abstract View onCreateItemView(int position);

    /** Called when the page shown changes, and after setSource with page 0. */
    protected void onPageShown(int position) {
    }

    @SuppressWarnings("unchecked")
    public T setSource(List<E> source) {
        // Here the pager gets its pages at once. In FlycoBanner, setSource only stores the list,
        // and startScroll() builds the pager, throwing if no source was set.
        list = source == null ? new ArrayList<E>() : new ArrayList<E>(source);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View page = onCreateItemView(position);
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickL != null) {
                            onItemClickL.onItemClick(position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        onPageShown(0);
        return (T) this;
    }

    /** Turns the pages every SCROLL_PERIOD_MS while the banner is on screen; one page does not turn. */
    public void startScroll() {
        scrolling = true;
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, SCROLL_PERIOD_MS);
    }

    @SuppressWarnings("unchecked")
    public T setOnItemClickL(OnItemClickL onItemClickL) {
        this.onItemClickL = onItemClickL;
        return (T) this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            startScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    public interface OnItemClickL {
        void onItemClick(int position);
    }
}

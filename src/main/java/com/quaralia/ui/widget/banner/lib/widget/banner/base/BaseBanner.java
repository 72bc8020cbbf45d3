package com.quaralia.ui.widget.banner.lib.widget.banner.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: its pages sit in a ViewPager and, once started with auto-play on, turn every
 * playDuration ms (the last page turns back to the first); the incoming page fades in over
 * scrollDuration ms. A row of dots at the bottom marks the current page. Subclasses make the page
 * views.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends FrameLayout {

    protected final ViewPager viewPager;
    protected final LinearLayout indicatorLayout;
    protected final List<E> dataList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turnPage = this::turnPage;
    private boolean autoPlay = true;
    private boolean started;
    private long playDuration = 5000;
    private long scrollDuration = 450;
    private int indicatorColor = Color.LTGRAY;
    private int indicatorHeight;

    public BaseBanner(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (6 * density);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int pad = (int) (8 * density);
        indicatorLayout.setPadding(pad, pad, pad, pad);
        addView(indicatorLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }
        });
    }

    /** The view of page position (dataList.get(position)). */
    public abstract View onCreateItemView(int position);

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setData(List<E> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = onCreateItemView(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildIndicators();
        schedule();
        return self();
    }

    public T setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        schedule();
        return self();
    }

    /** Time in ms that a page stays before the next one comes. */
    public T setPlayDuration(long playDuration) {
        this.playDuration = playDuration;
        schedule();
        return self();
    }

    /** Time in ms that the incoming page takes to show. */
    public T setScrollDuration(long scrollDuration) {
        this.scrollDuration = scrollDuration;
        return self();
    }

    /** Colour resource of the dots of the pages not shown; the current page's dot is white. */
    public T setIndicatorColor(int colorRes) {
        indicatorColor = getResources().getColor(colorRes, null);
        updateIndicators(viewPager.getCurrentItem());
        return self();
    }

    /** Horizontal place of the dots along the bottom edge; a negative value centres them. */
    public T setBannerIndicatorGravity(int gravity) {
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM | (gravity < 0 ? Gravity.CENTER_HORIZONTAL : gravity);
        indicatorLayout.setLayoutParams(params);
        return self();
    }

    public T setIndicatorShow(boolean show) {
        indicatorLayout.setVisibility(show ? VISIBLE : GONE);
        return self();
    }

    /** Height in px of the dots; they are twice as wide as high. */
    public T setIndicatorHeight(int height) {
        indicatorHeight = height;
        buildIndicators();
        return self();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Starts turning the pages (when auto-play is on and there is more than one). */
    public void start() {
        started = true;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(turnPage);
        if (started && autoPlay && dataList.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(turnPage, playDuration);
        }
    }

    private void turnPage() {
        int count = dataList.size();
        if (count > 1) {
            viewPager.setAlpha(0f);
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
            viewPager.animate().alpha(1f).setDuration(scrollDuration).start();
        }
        schedule();
    }

    private void buildIndicators() {
        indicatorLayout.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorHeight * 2, indicatorHeight);
            params.setMarginStart(i == 0 ? 0 : indicatorHeight);
            indicatorLayout.addView(dot, params);
        }
        updateIndicators(viewPager.getCurrentItem());
    }

    private void updateIndicators(int current) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(indicatorHeight / 2f);
            shape.setColor(i == current ? Color.WHITE : indicatorColor);
            indicatorLayout.getChildAt(i).setBackground(shape);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}

package com.quaralia.ui.widget.banner.lib.widget.banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one page a data item in a {@link ViewPager}, turned to the next page every period
 * (seconds) once scrolling starts, first after the delay (seconds), from the last page back to the
 * first when it loops.
 * Subclasses build each page in {@link #createPageView(int)}.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends LinearLayout {
    protected final Context context;
    protected final boolean isLoopEnable;
    protected List<E> dataList = new ArrayList<>();
    protected final ViewPager viewPager;
    protected long delay = 5;
    protected long period = 5;
    protected boolean autoPlay = true;
    private boolean scrolling;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = dataList.size();
            if (!scrolling || count < 2) return;
            int next = viewPager.getCurrentItem() + 1;
            if (next < count || isLoopEnable) {
                viewPager.setCurrentItem(next % count, true);
                handler.postDelayed(this, period * 1000);
            } else {
                scrolling = false;
            }
        }
    };

    public BaseBanner(Context context, boolean isLoopEnable) {
        super(context);
        this.context = context;
        this.isLoopEnable = isLoopEnable;
        setOrientation(VERTICAL);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
    }

    /** The page of data item [position] and how it fills the pager. */
    public abstract Pair<View, ViewGroup.LayoutParams> createPageView(int position);

    /** Called when page [position] shows; the indicator banner marks its dot. */
    protected void onPageChanged(int position) {
    }

    @SuppressWarnings("unchecked")
    public T setPageData(List<E> list) {
        dataList = list == null ? new ArrayList<>() : new ArrayList<>(list);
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
                Pair<View, ViewGroup.LayoutParams> page = createPageView(position);
                container.addView(page.first, page.second);
                return page.first;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        onPageChanged(0);
        return (T) this;
    }

    /** Seconds before the first turn. */
    @SuppressWarnings("unchecked")
    public T setDelay(long delay) {
        this.delay = delay;
        return (T) this;
    }

    /** Seconds between turns. */
    @SuppressWarnings("unchecked")
    public T setPeriod(long period) {
        this.period = period;
        return (T) this;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Whether startScroll turns the pages; off stops them. */
    @SuppressWarnings("unchecked")
    public T setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) {
            pauseScroll();
        }
        return (T) this;
    }

    /** Starts turning the pages when auto-play is on; a banner of fewer than two pages stays put. */
    public void startScroll() {
        pauseScroll();
        if (!autoPlay) return;
        scrolling = true;
        handler.postDelayed(turnPage, delay * 1000);
    }

    public void pauseScroll() {
        scrolling = false;
        handler.removeCallbacks(turnPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pauseScroll();
    }
}

// Stand-in for AndroidX viewpager: shows one page of its adapter at a time, keeping the pages
// within offscreenPageLimit of the current one made; a horizontal swipe moves to the next page.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1;

    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private final TreeMap<Integer, Object> items = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private float downX;
    private boolean dragging;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (java.util.Map.Entry<Integer, Object> e : items.entrySet()) this.adapter.destroyItem(this, e.getKey(), e.getValue());
            this.adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        this.adapter = adapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored and the page jumps at once, while the library animates the change.
     * This stub never calls onPageScrolled or onPageScrollStateChanged, which the library calls as
     * pages move.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) return;
        item = Math.max(0, Math.min(adapter.getCount() - 1, item));
        boolean changed = item != current;
        current = item;
        populate();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) l.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return current;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public int getOffscreenPageLimit() {
        return offscreenLimit;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    private void dataSetChanged() {
        if (adapter == null) return;
        adapter.startUpdate(this);
        TreeMap<Integer, Object> kept = new TreeMap<>();
        for (java.util.Map.Entry<Integer, Object> e : items.entrySet()) {
            int p = adapter.getItemPosition(e.getValue());
            if (p == PagerAdapter.POSITION_NONE || p >= adapter.getCount()) {
                adapter.destroyItem(this, e.getKey(), e.getValue());
            } else {
                kept.put(p == PagerAdapter.POSITION_UNCHANGED ? e.getKey() : p, e.getValue());
            }
        }
        adapter.finishUpdate(this);
        items.clear();
        items.putAll(kept);
        current = Math.max(0, Math.min(current, adapter.getCount() - 1));
        populate();
    }

    private void populate() {
        if (adapter == null) return;
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (Integer p : new ArrayList<>(items.keySet())) {
            if (p < current - offscreenLimit || p > current + offscreenLimit || p >= count) {
                adapter.destroyItem(this, p, items.remove(p));
            }
        }
        for (int p = Math.max(0, current - offscreenLimit); p <= Math.min(count - 1, current + offscreenLimit); p++) {
            if (!items.containsKey(p)) items.put(p, adapter.instantiateItem(this, p));
        }
        if (items.containsKey(current)) adapter.setPrimaryItem(this, current, items.get(current));
        adapter.finishUpdate(this);
        requestLayout();
    }

    /** The page position whose item the child view is, or -1. */
    private int positionOf(View child) {
        for (java.util.Map.Entry<Integer, Object> e : items.entrySet()) {
            if (adapter.isViewFromObject(child, e.getValue())) return e.getKey();
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = getDefaultSize(0, widthSpec), h = getDefaultSize(0, heightSpec);
        setMeasuredDimension(w, h);
        int cw = MeasureSpec.makeMeasureSpec(Math.max(0, w - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        int ch = MeasureSpec.makeMeasureSpec(Math.max(0, h - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(cw, ch);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int p = adapter == null ? -1 : positionOf(c);
            int left = getPaddingLeft() + (p < 0 ? 0 : p * w);
            c.layout(left, getPaddingTop(), left + c.getMeasuredWidth(), getPaddingTop() + c.getMeasuredHeight());
            // Hides every page but the current one, which the library does not do; there,
            // neighbouring pages stay visible so they show while dragging.
            c.setVisibility(p == current ? VISIBLE : INVISIBLE);
        }
        scrollTo(current * w, 0);
    }

    /**
     * Intercepts on horizontal movement past touch slop alone. The library also requires the move
     * to be mainly horizontal, and leaves the gesture to a child that can scroll sideways.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    /**
     * Pages do not follow the finger here; the page changes on release only when the finger moved
     * more than a third of the width. For example, on a 1080 px pager a 400 px leftward move
     * exceeds 360 px and goes to the next page. The library drags pages live and also settles them
     * by fling speed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) downX = ev.getX();
        if (action == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > getWidth() / 3f) setCurrentItem(current + (dx < 0 ? 1 : -1));
            dragging = false;
        }
        return true;
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a container whose content can be pulled down to refresh (and up at its end to load more).
// The pull moves the content; past the header height it starts a refresh, which finishRefresh ends.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private RefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private float offset;
    private final int headerHeight;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The height is fixed at 100dp and the attrs are not read for it, unlike the library,
        // which reads it from a layout attribute.
        headerHeight = (int) (context.getResources().getDisplayMetrics().density * 100);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader == null || child != refreshHeader.getView()) return child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loading) {
            View content = content();
            float dy = ev.getY() - downY;
            if (dy > 0 && enableRefresh && (content == null || !content.canScrollVertically(-1))) return true;
            if (dy < 0 && enableLoadMore && !noMoreData && content != null && !content.canScrollVertically(1)) return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A pull up keeps its negative offset but is drawn clamped to zero. The content
                // therefore stays put, unlike the library, which moves it up over a footer.
                moveTo((ev.getY() - downY) / 2, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= headerHeight && enableRefresh && !refreshing) {
                    refreshing = true;
                    moveTo(headerHeight, false);
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (offset <= -headerHeight / 2f && enableLoadMore && !noMoreData && !loading) {
                    loading = true;
                    moveTo(0, false);
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                } else if (!refreshing) {
                    moveTo(0, false);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveTo(float value, boolean dragging) {
        offset = value;
        View content = content();
        if (content != null) content.setTranslationY(Math.max(0, value));
        View header = refreshHeader == null ? null : refreshHeader.getView();
        if (header != null) header.setTranslationY(Math.max(0, value));
        if (refreshHeader != null && value >= 0) {
            refreshHeader.onMoving(dragging, value / headerHeight, (int) value, headerHeight, headerHeight * 2);
        }
    }

    /** The header lies above the top edge, out of sight, until a pull moves it in. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View header = refreshHeader == null ? null : refreshHeader.getView();
        if (header != null && header.getParent() == this) header.layout(0, -headerHeight, right - left, 0);
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        // The content snaps back at once with no animation, unlike the library, which animates the
        // rebound.
        moveTo(0, false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (listener != null) enableLoadMore = true;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        if (listener != null) enableLoadMore = true;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) removeView(refreshHeader.getView());
        refreshHeader = header;
        if (header != null && header.getView() != null) {
            addView(header.getView(), 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        }
        return this;
    }
}

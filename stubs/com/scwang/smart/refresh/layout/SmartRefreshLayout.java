// Stand-in for SmartRefreshLayout 2.x (com.scwang.smart.refresh; Central serves only its android.support build, which the AndroidX stand-ins cannot host): a container whose content can be pulled down to refresh (and up at its end to load more);
// the header follows the pull and the states, and finishRefresh ends a refresh.
package com.scwang.smart.refresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * This stub moves the header and content in place at once with no animation and no delay, unlike
 * the library, which animates them.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;

    private RefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private RefreshState state = RefreshState.None;
    private float downY;
    private float offset;
    private final int headerHeight;
    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel setState(RefreshState newState) {
            changeState(newState);
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The header height is fixed at 100dp and the attrs are not read for it, unlike the
        // library, which takes the height from its layout attributes and uses 100dp only as the
        // default.
        headerHeight = (int) (context.getResources().getDisplayMetrics().density * 100);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshHeader == null && sHeaderCreator != null) {
            setRefreshHeader(sHeaderCreator.createRefreshHeader(getContext(), this));
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader == null || child != refreshHeader.getView()) return child;
        }
        return null;
    }

    private void changeState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) return;
        state = newState;
        if (refreshHeader != null) refreshHeader.onStateChanged(this, old, newState);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && state == RefreshState.None) {
            View content = content();
            float dy = ev.getY() - downY;
            if (dy > 0 && enableRefresh && (content == null || !content.canScrollVertically(-1))) return true;
            if (dy < 0 && enableLoadMore && content != null && !content.canScrollVertically(1)) return true;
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
                float dy = (ev.getY() - downY) / 2;
                if (dy > 0 && enableRefresh) {
                    changeState(dy >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    moveTo(dy, true);
                } else if (dy < 0 && enableLoadMore) {
                    changeState(-dy >= headerHeight / 2f ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    // A pull up only records the offset. There is no footer and the content does
                    // not move, unlike the library, which slides the content up to show its
                    // footer.
                    offset = dy;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RefreshState.ReleaseToRefresh) {
                    changeState(RefreshState.Refreshing);
                    moveTo(headerHeight, false);
                    if (refreshHeader != null) refreshHeader.onReleased(this, headerHeight, headerHeight * 2);
                    if (refreshListener != null) refreshListener.onRefresh(this);
                } else if (state == RefreshState.ReleaseToLoad) {
                    changeState(RefreshState.Loading);
                    moveTo(0, false);
                    if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
                } else if (state != RefreshState.Refreshing && state != RefreshState.Loading) {
                    moveTo(0, false);
                    changeState(RefreshState.None);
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
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            changeState(RefreshState.RefreshFinish);
            if (refreshHeader != null) refreshHeader.onFinish(this, success);
        }
        // The header and content jump back to rest at once, with no delay and no rebound
        // animation, unlike the library, which animates them back.
        moveTo(0, false);
        changeState(RefreshState.None);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) changeState(RefreshState.LoadFinish);
        changeState(RefreshState.None);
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
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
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
            header.onInitialized(kernel, headerHeight, headerHeight * 2);
        }
        return this;
    }
}

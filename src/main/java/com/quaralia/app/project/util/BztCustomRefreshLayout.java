/*
 * Extends the pull-to-refresh layout so any header set on it is replaced by a CustomRefreshHeader.
 * That header also passes each drag-progress update to one optional MoveListener.
 */
package com.quaralia.app.project.util;

import android.content.Context;
import android.util.AttributeSet;

import com.quaralia.ui.widget.refresh.CustomRefreshHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class BztCustomRefreshLayout extends SmartRefreshLayout {
    public BztCustomRefreshLayout(Context context) {
        super(context);
    }

    public BztCustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        // The header argument is not used; each call installs a new CustomRefreshHeader built with
        // a null attribute set.
        return super.setRefreshHeader(new CustomRefreshHeader(getContext(), null) {
            @Override
            public void onMoving(boolean isDragging, float percent, int offset, int headHeight, int extendHeight) {
                super.onMoving(isDragging, percent, offset, headHeight, extendHeight);
                // The field is read on every move, so a listener set after the header was
                // installed still gets events, and null stops them.
                if (moveListener != null) {
                    moveListener.onMove(isDragging, percent, offset, headHeight, extendHeight);
                }
            }
        });
    }

    /**
     * Holds at most one listener; each setOnMoveListener call replaces the previous one.
     */
    public MoveListener moveListener;

    public void setOnMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public interface MoveListener {
        void onMove(boolean isDragging, float percent, int offset, int headHeight, int extendHeight);
    }

}

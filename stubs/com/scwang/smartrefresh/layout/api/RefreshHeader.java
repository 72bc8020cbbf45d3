// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the header view shown above the content while pulling.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);
}

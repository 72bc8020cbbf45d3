// Stand-in for SmartRefreshLayout 2.x (com.scwang.smart.refresh; Central serves only its android.support build, which the AndroidX stand-ins cannot host): what a header may ask of its layout.
package com.scwang.smart.refresh.layout.api;

import com.scwang.smart.refresh.layout.constant.RefreshState;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    RefreshKernel setState(RefreshState state);
}

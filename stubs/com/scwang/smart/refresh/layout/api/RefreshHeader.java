// Stand-in for SmartRefreshLayout 2.x (com.scwang.smart.refresh; Central serves only its android.support build, which the AndroidX stand-ins cannot host): the header component.
package com.scwang.smart.refresh.layout.api;

public interface RefreshHeader extends RefreshComponent {
}

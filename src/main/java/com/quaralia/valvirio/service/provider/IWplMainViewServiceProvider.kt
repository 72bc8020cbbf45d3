package com.quaralia.valvirio.service.provider

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.portal.card.PortalChildView
import app.portal.card.PortalDetailView
import app.portal.card.QuickEntryView
import app.portal.card.WplTabBarView
import service.api.Service2
import l.core.ui.binding.ItemBinding

/**
 * 工作台主页组件
 */
interface IWplMainViewServiceProvider : Service2 {
    /**
     * 创建悬浮主页标头
     */
    fun createHeaderView(parent: ViewGroup, activity: LifecycleOwner): PortalChildView

    /**
     * 创建底部快捷样式列表视图
     */
    fun createItemView(binding: ItemBinding, activity: LifecycleOwner): WplTabBarView

    /**
     * 创建底部快捷导航
     */
    fun createBottomView(parent: ViewGroup, activity: LifecycleOwner): QuickEntryView

    /**
     * 创建悬浮小组视图
     */
    fun createOverlayView(parent: ViewGroup, activity: LifecycleOwner): PortalDetailView

}

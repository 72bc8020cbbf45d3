/*
 * Supplies the concrete views for the main screen: each factory method builds a new instance from
 * the binding or parent ViewGroup and the LifecycleOwner it receives, and returns it as a narrower
 * interface type, so callers only see WplTabBarView, QuickEntryView, PortalDetailView or
 * PortalChildView. The methods share no state and can be called in any order.
 */
package com.quaralia.valvirio.service.impl

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.quaralia.valvirio.service.provider.IWplMainViewServiceProvider
import app.ui.binding.WplTabBarBinding
import app.portal.card.PortalCardPresenter
import app.portal.card.PortalChildView
import app.portal.card.PortalDetailView
import app.portal.card.PortalHeaderView
import app.portal.card.QuickEntryView
import app.portal.card.QuickEntryView2
import app.portal.card.WplTabBar
import app.portal.card.WplTabBarView

/**
 * Declared open, so a subclass can override a single factory method and keep the others.
 */
open class WplMainViewServiceImpl : IWplMainViewServiceProvider {

    override fun createItemView(
        tabBarBinding: WplTabBarBinding,
        lifecycleOwner: LifecycleOwner
    ): WplTabBarView {
        return WplTabBar(tabBarBinding, lifecycleOwner)
    }

    override fun createBottomView(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): QuickEntryView {
        return QuickEntryView2(parent, lifecycleOwner)
    }

    override fun createOverlayView(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): PortalDetailView {
        return PortalCardPresenter(parent, lifecycleOwner)
    }

    override fun createHeaderView(
        parent: ViewGroup,
        lifecycleOwner: LifecycleOwner
    ): PortalChildView {
        return PortalHeaderView(parent, lifecycleOwner)
    }
}

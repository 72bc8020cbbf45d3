/*
 * Handles taps on WplMainActivity's tab bar. Every tap first posts a MessageEvent of type 36867
 * with the tab's android and minih5 values, then opens a routed page, defers the tab until login,
 * or switches the ViewPager.
 */
package com.quaralia.valvirio.features.main

import app.event.MessageEvent
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.pagerouter.core.Warehouse
import app.portal.card.WplTabBar
import org.greenrobot.eventbus.EventBus

internal class TabClickListener(
    private val tabList: List<WplTabBean>,
    private val activity: WplMainActivity
) : WplTabBar.OnTabClickListener {
    override fun onTabClick(index: Int) {
        val tabBean = tabList[index]
        val messageEvent = MessageEvent(36867).apply {
            data = HashMap<String, Any?>().apply {
                put("android", tabBean.android)
                put("minih5", tabBean.minih5)
            }
        }
        EventBus.getDefault().post(messageEvent)
        try {
            // Only type "0" tabs whose android path is in Warehouse.FUNCS are routed; any
            // exception here is printed and falls through to the pager logic below.
            if (tabBean.type == "0" && Warehouse.FUNCS[tabBean.android] != null) {
                PageRouter.getsInstance()
                    .build(tabBean.android)
                    .withTarget(activity)
                    .navigation()
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The activity applies pendingTabIndex on event 36866, and onResume clears both values if
        // the user is still not logged in.
        if (tabBean.isclickneedlogin == 1 && activity.pageJumpService.canJumpToPage(activity)) {
            activity.pendingTabIndex = index
            activity.selectedTabGuid = tabBean.tabguid
        } else {
            activity.mainBinding.viewPager.setCurrentItem(index, false)
        }
    }
}

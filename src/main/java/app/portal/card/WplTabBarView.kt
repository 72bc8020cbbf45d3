package app.portal.card

import com.quaralia.valvirio.features.main.WplTabBean

/**
 * Tab bar contract: builds the tabs, shows a count badge per position and marks one tab selected.
 */
interface WplTabBarView {
    fun setTabs(mainTabList: MutableList<WplTabBean>, clickListener: WplTabBar.OnTabClickListener)
    fun updateBadge(position: Int, count: Int)

    fun selectTab(position: Int)
}

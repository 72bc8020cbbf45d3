/*
 * Builds and updates a row of tab items from a list of tab beans inside a bound tab bar layout.
 * setTabs must run first: it picks an optional center tab, clears earlier state and calls
 * createTabView for each tab, which fills bindingList in tab order. selectTab and updateBadge then
 * use the same position to index into bindingList and tabList. selectTab swaps icon visibility,
 * text color and icon size between the previous and the new tab, and tracks the current one in
 * selectIndex. A center tab keeps its own fixed icon size in both states.
 */
package app.portal.card

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.common.ServiceLocator
import app.ui.binding.WplTabBarBinding
import app.ui.binding.WplTabItemBinding
import app.util2.AppConfigReader
import com.quaralia.app.R
import com.quaralia.valvirio.features.main.WplTabBean

open class WplTabBar(
    private val tabBarBinding: WplTabBarBinding,
    private val lifecycleOwner: LifecycleOwner
) : WplTabBarView {
    /**
     * Tab list from the last setTabs call; null before then, in which case selectTab treats every
     * tab name as shown.
     */
    private var tabList: MutableList<WplTabBean>? = null
    private val context: Context = tabBarBinding.root.context
    /**
     * Item bindings in creation order, so index i matches tabList[i] and the click tag of that
     * item.
     */
    private val bindingList = ArrayList<WplTabItemBinding>()
    /**
     * Currently selected tab; -1 means none, and setTabs resets it to -1.
     */
    private var selectIndex: Int = -1
    /**
     * Tab given the larger center icon; -1 when no center tab is used.
     */
    private var centerIndex: Int = -1
    /**
     * Read once; a non-numeric value falls back to mode 0. Modes 1 and 2 enable a center tab, and
     * mode 2 also hides its name.
     */
    private val tabMode = AppConfigReader
        .getTabBarMode("wpl_tabbar_mode").toIntOrNull() ?: 0

    val tabBinding: WplTabBarBinding
        get() = tabBarBinding

    /**
     * Out-of-range positions are ignored. A count below 1 hides the badge, with INVISIBLE keeping
     * its space. A count above 99 shows "99+", so 150 shows 99+ and 7 shows 7.
     */
    override fun updateBadge(position: Int, count: Int) {
        if (position < bindingList.size && position > -1) {
            val tips = bindingList[position].tvTips
            if (count < 1) {
                tips.visibility = View.INVISIBLE
            } else {
                tips.visibility = View.VISIBLE
                tips.text = if (count > 99) "99+" else count.toString()
            }
        }
    }

    override fun selectTab(position: Int) {
        // Returns without changes when the tab is already selected or the position is outside the
        // built tabs.
        if (selectIndex != position && position in bindingList.indices) {
            // Restyles the previous tab only if one was selected; after setTabs the value is -1,
            // so this step is skipped.
            if (selectIndex >= 0 && selectIndex < bindingList.size) {
                val lastItem = bindingList[selectIndex]
                lastItem.ivSelected.visibility = View.GONE
                lastItem.ivUnselected.visibility = View.VISIBLE
                lastItem.tvName.setTextColor(
                    Color.parseColor(tabList?.get(selectIndex)?.unselecttextcolor)
                )

                // The center tab is not resized, so it keeps the size set by applyCenterStyle.
                if (centerIndex != selectIndex) {
                    val showName = if (tabList != null) {
                        tabList?.get(selectIndex)?.showUnSelectName ?: true
                    } else {
                        true
                    }
                    applyUnselectedStyle(lastItem, showName)
                }
            }
            val curItem = bindingList[position]
            curItem.ivSelected.visibility = View.VISIBLE
            curItem.ivUnselected.visibility = View.GONE
            curItem.tvName.setTextColor(
                Color.parseColor(tabList?.get(position)?.selecttextcolor)
            )
            if (centerIndex != position) {
                val showName = if (tabList != null) {
                    tabList?.get(position)?.showSelectName ?: true
                } else {
                    true
                }
                applySelectedStyle(curItem, showName)
            }
            selectIndex = position
        }
    }

    /**
     * A list with exactly one tab is ignored, and any tabs built earlier stay in place.
     */
    override fun setTabs(mainTabList: MutableList<WplTabBean>, clickListener: WplTabBar.OnTabClickListener) {
        if (mainTabList.size == 1) {
            return
        }

        // Example: mode 1 with 5 tabs gives centerIndex (5-1)/2 = 2. With 4 tabs the count is
        // even, so no center tab is used.
        if ((tabMode == 1 || tabMode == 2) && mainTabList.size % 2 == 1) {
            centerIndex = (mainTabList.size - 1) / 2
            tabBinding.topLine.visibility = View.VISIBLE
            tabBinding.barContainer.setBackgroundColor(Color.WHITE)
        } else {
            centerIndex = -1
            tabBinding.topLine.visibility = View.GONE
            tabBinding.barContainer.background = ContextCompat.getDrawable(context, R.drawable.wpl_tabbar_bg)
        }

        // State is reset before rebuilding so bindingList restarts at index 0 and a later
        // selectTab(0) is not skipped as already selected.
        bindingList.clear()
        selectIndex = -1
        tabBinding.tabContainer.removeAllViews()

        // Assigned before the views are created because createTabView reads the size of tabList to
        // size the badge text.
        tabList = mainTabList
        for ((index, tab) in mainTabList.withIndex()) {
            tabBinding.tabContainer.addView(createTabView(index, tab, clickListener))
        }
    }
    /**
     * 创建tab视图
     */
    open fun createTabView(index: Int, tabsBean: WplTabBean, clickListener: OnTabClickListener): View {
        val tabItemBinding = WplTabItemBinding.inflate(LayoutInflater.from(context))
        val itemBinding = tabItemBinding
        bindingList.add(itemBinding)

        // With more than four tabs the badge text is shrunk to 10sp.
        if ((tabList?.size ?: 0) > 4) {
            itemBinding.tvTips.textSize = 10f
        }

        itemBinding.tvTips.visibility = View.INVISIBLE
        itemBinding.ivRedDot.visibility = View.INVISIBLE
        itemBinding.tvName.text = tabsBean.name

        itemBinding.tvName.setTextColor(Color.parseColor(tabsBean.unselecttextcolor))

        if (centerIndex == index) {
            applyCenterStyle(itemBinding)
        } else {
            applyUnselectedStyle(itemBinding, tabsBean.showUnSelectName)
        }

        ServiceLocator.delegateService.loadPreview(context, itemBinding.ivSelected, tabsBean.selecticonimgurl)
        // The selected icon starts hidden; selectTab swaps it with the unselected icon.
        itemBinding.ivSelected.visibility = View.GONE

        ServiceLocator.delegateService.loadPreview(context, itemBinding.ivUnselected, tabsBean.unselecticonimgurl)

        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
        // When a center tab exists, every other tab is wrapped in a LinearLayout at the standard
        // bar height with bottom gravity, while the center tab's root fills the full height.
        val parentView: ViewGroup = if (centerIndex != -1 && centerIndex != index) {
            LinearLayout(context).apply {
                addView(
                    itemBinding.root,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.wpl_tabbar_height)
                    ).apply {
                        gravity = Gravity.BOTTOM
                    }
                )
            }
        } else {
            itemBinding.root
        }
        // Width 0 with weight 1 gives each tab an equal share of the row.
        parentView.layoutParams = layoutParams

        // The index is stored as a tag on the item root, not on the wrapper, and the click
        // listener reads it back.
        itemBinding.root.tag = index
        itemBinding.root.setOnClickListener { v ->
            clickListener.onTabClick(v.tag as Int)
        }

        return parentView
    }

    /**
     * Uses the normal icon height when the name is shown and the no-name icon height when the name
     * is hidden.
     */
    fun applySelectedStyle(itemBinding: WplTabItemBinding, showName: Boolean) {
        if (showName) {
            setSelectedIconSize(itemBinding, context.resources.getDimensionPixelSize(R.dimen.wpl_tabbar_icon_height))
            itemBinding.tvName.visibility = View.VISIBLE
        } else {
            setSelectedIconSize(itemBinding, context.resources.getDimensionPixelSize(R.dimen.wpl_tabbar_noname_icon_height))
            itemBinding.tvName.visibility = View.GONE
        }
    }

    fun applyUnselectedStyle(itemBinding: WplTabItemBinding, showName: Boolean) {
        if (showName) {
            setUnselectedIconSize(itemBinding, context.resources.getDimensionPixelSize(R.dimen.wpl_tabbar_icon_height))
            itemBinding.tvName.visibility = View.VISIBLE
        } else {
            setUnselectedIconSize(itemBinding, context.resources.getDimensionPixelSize(R.dimen.wpl_tabbar_noname_icon_height))
            itemBinding.tvName.visibility = View.GONE
        }
    }

    /**
     * Both icon states get the same center size. The name is hidden only in mode 2.
     */
    fun applyCenterStyle(itemBinding: WplTabItemBinding) {
        setUnselectedIconSize(itemBinding, context.resources.getDimensionPixelSize(R.dimen.wpl_tabbar_center_icon_height))
        setSelectedIconSize(itemBinding, context.resources.getDimensionPixelSize(R.dimen.wpl_tabbar_center_icon_height))
        itemBinding.tvName.visibility = if (tabMode == 2) View.GONE else View.VISIBLE
    }

    /**
     * Sets width and height to the same value, which makes the icon square.
     */
    fun setSelectedIconSize(itemBinding: WplTabItemBinding, size: Int) {
        itemBinding.ivSelected.apply {
            layoutParams.height = size
            layoutParams.width = size
        }
    }

    fun setUnselectedIconSize(itemBinding: WplTabItemBinding, size: Int) {
        itemBinding.ivUnselected.apply {
            layoutParams.height = size
            layoutParams.width = size
        }
    }

    fun interface OnTabClickListener {
        fun onTabClick(position: Int)
    }
}

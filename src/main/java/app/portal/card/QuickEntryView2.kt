/*
 * Shows at most three quick-entry icons in the parent and moves the rest behind a "more" icon that
 * opens a vertical popup list. updateQuickEntries filters the data, inserts the more entry, builds
 * icons through createEntryView and wires each click with bindItemClick. A click goes through
 * onQuickEntryClick either to showHiddenPopup or to openQuickEntry. Popup rows store their bean in
 * the view tag, so onPopupItemClick can open that entry and then dismiss the popup.
 */
package app.portal.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.common.AppContext
import app.util2.LifecycleContexts
import app.util2.PageJumper
import com.quaralia.app.R
import com.quaralia.valvirio.features.main.portal.bean.WplQuickBean
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import service.locator.ServiceLocator

open class QuickEntryView2(val parent: ViewGroup, private val lifecycleOwner: androidx.lifecycle.LifecycleOwner) : QuickEntryView {

    private val context: Context = parent.context
    /**
     * Null when no activity can be found for the lifecycle owner; createHiddenPopup then returns
     * null and the more icon shows nothing.
     */
    private val activity: FragmentActivity? = LifecycleContexts.findActivity(lifecycleOwner)
    private val pageJumpProvider = ServiceLocator.getService(IWplPageJumpServiceProvider::class.java)

    override fun updateQuickEntries(data: List<WplQuickBean>) {
        // The caller's list is cast and changed in place, so the filtering and the inserted more
        // entry are visible to whoever passed it.
        val list = data as MutableList<WplQuickBean>
        // Matching beans are gathered first and removed in one step afterwards, because removing
        // from the list while iterating over it would throw ConcurrentModificationException.
        val removeList = ArrayList<WplQuickBean>()
        for (bean in list) {
            if (bean.isCreateGroup()) {
                removeList.add(bean)
            }
        }
        list.removeAll(removeList)

        val hiddenBeans = ArrayList<WplQuickBean>()
        // The rowguid "show_more" is the marker that onQuickEntryClick tests to open the popup.
        val moreBean = WplQuickBean(
            iconRes = R.mipmap.img_more_add,
            name = context.getString(R.string.wpl_portal_quick_more),
            rowguid = "show_more"
        )

        // Example: [A,B,C,D,E] becomes [A,B,more,C,D,E], so A, B and more are shown and C, D, E go
        // into the popup; with exactly three entries no more icon is added and all three show.
        if (list.size > 3) {
            list.add(2, moreBean)
        }

        // Cleared first so repeated updates replace the icons instead of adding to them.
        parent.removeAllViews()
        for ((index, quickBean) in list.withIndex()) {
            if (index < 3) {
                val itemView = createEntryView(index, quickBean)
                // hiddenBeans is still empty at this point, but the listener keeps a reference to
                // the list, and later loop passes fill it before any click can happen.
                bindItemClick(itemView, quickBean, hiddenBeans)
                parent.addView(itemView)
            } else {
                hiddenBeans.add(list[index])
            }
        }
    }

    open fun createEntryView(position: Int, quickBean: WplQuickBean): View {
        val entryView = ImageView(context)
        app.common.ServiceLocator.delegateService.loadUrl(context, entryView, quickBean.imgurl, null, quickBean.iconRes)
        entryView.id = quickBean.hashCode()
        val entryViewParam = LinearLayout.LayoutParams(
            context.resources.getDimensionPixelSize(R.dimen.wpl_quick_icon_size),
            context.resources.getDimensionPixelSize(R.dimen.wpl_quick_icon_size)
        )
        entryViewParam.rightMargin = context.resources.getDimensionPixelSize(R.dimen.wpl_portal_icon_margin)
        entryView.layoutParams = entryViewParam
        return entryView
    }

    open fun createHiddenPopup(hideBeans: List<WplQuickBean>): QMUIPopup? {
        val activity = this.activity
        if (activity != null) {
            val popupHeaderWindow = QMUIPopup(context, 1)
            val ll = LinearLayout(context)
            ll.orientation = LinearLayout.VERTICAL
            for (bean in hideBeans) {
                val moduleLayout = LayoutInflater.from(activity).inflate(R.layout.wpl_quick_enter_item, null)
                val ivIcon = moduleLayout.findViewById<ImageView>(R.id.iv_icon)
                val tvText = moduleLayout.findViewById<TextView>(R.id.tv_text)
                app.common.ServiceLocator.delegateService.loadUrl(activity, ivIcon, bean.imgurl, null, bean.iconRes)
                tvText.text = bean.name
                // The tag lets the shared row click handler recover which bean was tapped.
                moduleLayout.tag = bean
                moduleLayout.setOnClickListener { v -> onPopupItemClick(popupHeaderWindow, v) }
                ll.addView(moduleLayout)
            }
            popupHeaderWindow.setPositionOffsetYWhenBottom(QMUIDisplayHelper.dp2px(AppContext.application, -10))
            popupHeaderWindow.setContentView(ll)
            return popupHeaderWindow
        } else {
            return null
        }
    }

    open fun showHiddenPopup(itemView: View, hideBeans: List<WplQuickBean>) {
        // An empty hidden list opens no popup at all.
        if (hideBeans.isNotEmpty()) {
            val popupHeaderWindow = createHiddenPopup(hideBeans)
            if (popupHeaderWindow != null) {
                popupHeaderWindow.setAnimStyle(3)
                popupHeaderWindow.setPreferredDirection(1)
                popupHeaderWindow.show(itemView)
                // Dims the content behind the popup to a factor of 0.3 once it is showing.
                popupHeaderWindow.dimBehind(0.3f)
            }
        }
    }

    open fun bindItemClick(itemView: View, quickBean: WplQuickBean, hideBeans: List<WplQuickBean>) {
        itemView.setOnClickListener { v -> onQuickEntryClick(quickBean, itemView, hideBeans, v) }
    }

    private fun onPopupItemClick(popupHeaderWindow: QMUIPopup, moduleLayout: View) {
        val tag = moduleLayout.tag
        // Rows without a bean tag are ignored, and the popup is dismissed only after the entry has
        // been opened.
        if (tag is WplQuickBean) {
            openQuickEntry(tag)
            popupHeaderWindow.dismiss()
        }
    }

    private fun onQuickEntryClick(quickBean: WplQuickBean, itemView: View, hideBeans: List<WplQuickBean>, v: View) {
        if (quickBean.rowguid == "show_more") {
            showHiddenPopup(itemView, hideBeans)
        } else {
            openQuickEntry(quickBean)
        }
    }

    open fun openQuickEntry(quickBean: WplQuickBean) {
        if (quickBean.isclickneedlogin == 1) {
            if (!pageJumpProvider.canJumpToPage(lifecycleOwner)) {
                PageJumper.openEntrance(lifecycleOwner, quickBean)
            }
        } else {
            // Entries that don't need login open straight away.
            PageJumper.openEntrance(lifecycleOwner, quickBean)
        }
    }

}

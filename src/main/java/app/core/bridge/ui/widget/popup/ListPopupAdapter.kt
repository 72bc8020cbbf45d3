/*
 * Binds each ListPopupItem to a row of ec_item_list_popup. The title goes into tv_name, and the
 * icon goes into iv_icon only when the item has a non-empty icon address.
 */
package app.core.bridge.ui.widget.popup

import android.widget.ImageView
import app.delegate.DelegatorHub
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R

/**
 * The rows of a [ListPopup]: the title, and the icon only when the item has one.
 */
class ListPopupAdapter(items: MutableList<ListPopupItem>) :
    BaseQuickAdapter<ListPopupItem, BaseViewHolder>(R.layout.ec_item_list_popup, items) {

    override fun convert(holder: BaseViewHolder, item: ListPopupItem) {
        holder.setText(R.id.tv_name, item.title)
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        // Visibility is set on every bind, both to hidden and to shown, so a recycled row never
        // keeps an earlier item's icon.
        holder.setGone(R.id.iv_icon, item.icon.isNullOrEmpty())
        if (!item.icon.isNullOrEmpty()) {
            // With no image engine delegator set, the icon view stays visible but nothing is
            // loaded into it.
            DelegatorHub.imageEngineDelegator?.displayImage(icon.context, item.icon, icon, null, null)
        }
    }
}

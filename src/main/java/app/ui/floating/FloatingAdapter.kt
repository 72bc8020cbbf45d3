/*
 * Binds each AppletItem into an ec_item_floating grid cell: an optional bitmap preview, a caption
 * and an icon, all drawn through DelegatorHub.imageEngineDelegator. When that delegator is null,
 * no images are drawn, but the caption is still set.
 */
package app.ui.floating

import app.common.AppContext
import app.delegate.DelegatorHub
import app.floating.AppletItem
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R
import com.chad.library.adapter.base.BaseQuickAdapter

class FloatingAdapter : BaseQuickAdapter<AppletItem, BaseViewHolder>(R.layout.ec_item_floating) {
    override fun convert(holder: BaseViewHolder, item: AppletItem) {
        // The preview is drawn only when the item has a thumbnail.
        item.thumbnail?.also {
            DelegatorHub.imageEngineDelegator?.displayBitmap(
                AppContext.application,
                it,
                holder.getView(R.id.iv_floating_preview),
                null,
                null
            )
        }

        // The caption is read from the "name" key of the item's extras.
        holder.setText(R.id.tv_floating_desc, item.extras?.getString("name"))

        // The icon source is the string under "icon" in extras, passed on even when extras or the
        // key is missing.
        DelegatorHub.imageEngineDelegator?.displayImage(
            context,
            item.extras?.getString("icon"),
            holder.getView(R.id.tv_icon),
            null,
            null
        )
    }
}

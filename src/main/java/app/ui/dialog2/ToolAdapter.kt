/*
 * Binds ToolItem entries into icon-and-label cells, where the icon field picks one of three cases.
 * A positive value is a drawable resource, zero restores the drawable the ImageView held when it
 * was first bound, and a negative value hides the icon. The iv_point dot follows showPoint.
 */
package app.ui.dialog2

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.web.chrome2.model.ToolItem
import com.quaralia.ec.R
import java.util.WeakHashMap

class ToolAdapter : BaseQuickAdapter<ToolItem, BaseViewHolder>(R.layout.ec_item_dialog_tool) {

    /**
     * Weak keys let views that are gone drop out without cleanup. Each value is the layout's own
     * icon, captured once per view before any resource replaces it.
     */
    private val defaultIcons = WeakHashMap<ImageView, Drawable?>()

    override fun convert(helper: BaseViewHolder, item: ToolItem) {
        val iconView = helper.getView<ImageView>(R.id.iv_icon)
        if (!defaultIcons.containsKey(iconView)) defaultIcons[iconView] = iconView.drawable
        if (item.icon > 0) {
            helper.setImageResource(R.id.iv_icon, item.icon)
        } else if (item.icon == 0) {
            iconView.setImageDrawable(defaultIcons[iconView])
        }
        helper.setGone(R.id.iv_icon, item.icon < 0)
        helper.setText(R.id.tv_name, item.name)
        helper.setVisible(R.id.iv_point, item.showPoint)
    }
}

package app.ui.dialog2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.web.chrome2.model.ToolItem
import com.quaralia.ec.R

class ToolAdapter : BaseQuickAdapter<ToolItem, BaseViewHolder>(R.layout.ec_item_dialog_tool) {

    override fun convert(helper: BaseViewHolder, item: ToolItem) {
        // Only a positive icon id is set. A negative id hides the icon, and zero leaves it visible
        // with the layout's own image.
        if (item.icon > 0) {
            helper.setImageResource(R.id.iv_icon, item.icon)
        }
        helper.setGone(R.id.iv_icon, item.icon < 0)
        helper.setText(R.id.tv_name, item.name)
        helper.setVisible(R.id.iv_point, item.showPoint)
    }
}

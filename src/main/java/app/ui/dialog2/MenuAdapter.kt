package app.ui.dialog2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R

class MenuAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.ec_menu_item) {

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_menu_text, item)
        // Only the row at position 0 hides its v_menu_line divider; every other row shows it.
        helper.setGone(R.id.v_menu_line, helper.adapterPosition == 0)
    }
}

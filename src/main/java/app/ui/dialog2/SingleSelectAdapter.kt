/*
 * Binds plain strings into single-choice rows and shows the iv_selected mark only on the row whose
 * position equals selectedPosition.
 */
package app.ui.dialog2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R

class SingleSelectAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.ec_item_select_single) {

    /**
     * -1 matches no row, so nothing is marked. Assigning this field does not refresh any rows by
     * itself.
     */
    var selectedPosition: Int = -1

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_select_item, item)
        if (helper.adapterPosition == selectedPosition) {
            helper.setVisible(R.id.iv_selected, true)
        } else {
            helper.setVisible(R.id.iv_selected, false)
        }
    }

}

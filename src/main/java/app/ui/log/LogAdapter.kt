/*
 * Shows each CharSequence in its list as the text of tv_log in an ec_item_log row, so styled spans
 * are kept.
 */
package app.ui.log

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R
import com.chad.library.adapter.base.BaseQuickAdapter

class LogAdapter : BaseQuickAdapter<CharSequence, BaseViewHolder>(R.layout.ec_item_log) {

    override fun convert(holder: BaseViewHolder, item: CharSequence) {
        holder.setText(R.id.tv_log, item)
    }
}

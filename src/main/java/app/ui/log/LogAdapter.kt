package app.ui.log

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaralia.ec.R
import l.g.a.a.a.a

class LogAdapter : a<CharSequence, BaseViewHolder>(R.layout.ec_item_log) {

    /**
     * Item is a CharSequence, so any spans it carries reach tv_log.
     */
    override fun l(holder: BaseViewHolder, item: CharSequence) {
        holder.setText(R.id.tv_log, item)
    }
}

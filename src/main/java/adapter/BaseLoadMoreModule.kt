/*
 * Declares an open load-more module whose two methods, taking a RecyclerView and a BaseViewHolder,
 * each throw NullPointerException whenever called.
 */
package adapter

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class BaseLoadMoreModule {

    fun attachRecyclerView(recyclerView: RecyclerView) {
        throw NullPointerException()
    }

    fun bindViewHolder(holder: BaseViewHolder) {
        throw NullPointerException()
    }
}

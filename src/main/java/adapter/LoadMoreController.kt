/*
 * Declares an open load-more controller whose methods cover preload count, triggering a load,
 * status and view lookup, enablement, reset and binding a holder. Every method here throws
 * NullPointerException, so none of them returns a value.
 */
package adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import loadmore.LoadMoreStatus
import loadmore.LoadMoreView

open class LoadMoreController {

    fun setPreloadNumber(preloadNumber: Int) {
        throw NullPointerException()
    }

    fun loadMore() {
        throw NullPointerException()
    }

    fun getLoadMoreStatus(): LoadMoreStatus {
        throw NullPointerException()
    }

    fun getLoadMoreView(): LoadMoreView {
        throw NullPointerException()
    }

    fun isLoadMoreEnabled(): Boolean {
        throw NullPointerException()
    }

    fun resetLoadMore() {
        throw NullPointerException()
    }

    fun convertLoadMore(holder: BaseViewHolder) {
        throw NullPointerException()
    }
}

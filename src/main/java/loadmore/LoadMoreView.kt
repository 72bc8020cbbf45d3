/*
 * Abstract load-more footer: subclasses create its view and bind it per status.
 */
package loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class LoadMoreView {

    abstract fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus)

    abstract fun onCreateView(parent: ViewGroup): View
}

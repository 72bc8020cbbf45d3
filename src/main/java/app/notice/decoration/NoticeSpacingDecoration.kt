/*
 * Adds `spacing` before every item of a linear RecyclerView list: above it when the list is
 * vertical, left of it when horizontal. The last adapter item also gets `spacing` on its trailing
 * edge, so the gaps before, between and after items are equal.
 */
package app.notice.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NoticeSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager as LinearLayoutManager
        if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
            // Example: with 5 items, position 4 gets spacing on both edges and positions 0 to 3
            // get it only on the leading edge.
            if (parent.getChildAdapterPosition(view) == layoutManager.itemCount - 1) {
                outRect.bottom = spacing
            }
            outRect.top = spacing
        } else {
            if (parent.getChildAdapterPosition(view) == layoutManager.itemCount - 1) {
                outRect.right = spacing
            }
            outRect.left = spacing
        }
    }
}

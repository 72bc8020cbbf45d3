package com.quaralia.app.v820.main.message_refactor.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows slide left to show a menu. Each row's own view sits in a swipe layout as wide
 * as the screen; the menu views that createMenuViews gives follow it. A tap on a menu view reports
 * (view, position, the view's Int tag) to the swipe listener and slides the row back.
 */
abstract class AbstractSwipeAdapter<VH : AbstractSwipeAdapter.ViewHolder>(protected val mContext: Context) :
    RecyclerView.Adapter<VH>() {

    /** Holds [content] inside the row's swipe layout. */
    open class ViewHolder(content: View) : RecyclerView.ViewHolder(HorizontalScrollView(content.context)) {
        val swipeLayout = LinearLayout(content.context)
        val menuLayout = LinearLayout(content.context)

        init {
            val scroll = itemView as HorizontalScrollView
            scroll.isHorizontalScrollBarEnabled = false
            scroll.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val row = LinearLayout(content.context)
            scroll.addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            val width = content.resources.displayMetrics.widthPixels
            row.addView(swipeLayout, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
            row.addView(menuLayout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            swipeLayout.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private var swipeListener: ((View, Int, Int) -> Unit)? = null
    private var swipeEnabled = true

    fun setOnSwipeListener(listener: ((View, Int, Int) -> Unit)?) {
        swipeListener = listener
    }

    /** Without swipe the rows show no menu. */
    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
        notifyDataSetChanged()
    }

    abstract fun createMenuViews(position: Int): List<View>

    abstract fun bindItem(viewHolder: VH?, pos: Int, swipeLayout: LinearLayout?)

    override fun onBindViewHolder(holder: VH, position: Int) {
        (holder.itemView as HorizontalScrollView).scrollTo(0, 0)
        holder.menuLayout.removeAllViews()
        if (swipeEnabled) {
            createMenuViews(position).forEachIndexed { index, menu ->
                menu.setOnClickListener { view ->
                    holder.itemView.smoothScrollTo(0, 0)
                    swipeListener?.invoke(view, holder.adapterPosition, view.tag as? Int ?: index)
                }
                holder.menuLayout.addView(menu, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        bindItem(holder, position, holder.swipeLayout)
    }
}

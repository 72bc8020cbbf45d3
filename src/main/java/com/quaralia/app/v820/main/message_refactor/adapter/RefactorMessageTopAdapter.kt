package com.quaralia.app.v820.main.message_refactor.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ServiceLocator
import com.quaralia.app.v820.basemessage.bean.BaseMessageBean

/**
 * The conversations put on top, laid out spanCount to a row: the icon over the title, and the
 * unread count, which hides while the cell is held for dragging.
 */
class RefactorMessageTopAdapter(
    private val context: Context,
    private val list: MutableList<BaseMessageBean>,
    val spanCount: Int = 4,
) : RecyclerView.Adapter<RefactorMessageTopAdapter.ViewHolder>() {

    /** The cell's views. */
    class Binding(val root: LinearLayout, val icon: ImageView, val title: TextView, val dragHiddenView: TextView)

    class ViewHolder(val binding: Binding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val density = context.resources.displayMetrics.density
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val pad = (8 * density).toInt()
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val size = (40 * density).toInt()
        val icon = ImageView(context)
        cell.addView(icon, LinearLayout.LayoutParams(size, size))
        val title = TextView(context).apply { maxLines = 1 }
        cell.addView(title)
        val tips = TextView(context)
        cell.addView(tips)
        return ViewHolder(Binding(cell, icon, title, tips))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.title.text = item.msgTitle
        if (item.iconUrl.isNotEmpty()) {
            ServiceLocator.delegateService.loadUrl(context, holder.binding.icon, item.iconUrl, null, null)
        }
        // Empty, "0" or unreadable counts hide the badge.
        val tips = item.tips.toIntOrNull() ?: 0
        holder.binding.dragHiddenView.text = if (tips > 99) "99+" else tips.toString()
        holder.binding.dragHiddenView.visibility = if (tips > 0) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = list.size
}

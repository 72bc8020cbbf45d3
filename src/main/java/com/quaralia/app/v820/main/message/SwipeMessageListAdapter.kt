package com.quaralia.app.v820.main.message

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.app.R
import com.quaralia.app.adapter.BaseMainMessageAdapter
import platform.mobile.app.ui.main.message.listener.OnItemMenuClickListener

/**
 * Message rows that slide left to uncover their menu: mark read (tag 0), put on top (tag 1),
 * delete (tag 2). A menu tap reaches the menu listener with the button, whose tag names the
 * action.
 */
open class SwipeMessageListAdapter(list: MutableList<MutableMap<String, Any>>?) :
    BaseMainMessageAdapter<SwipeMessageListAdapter.RowHolder>(list) {

    class RowHolder(val row: HorizontalScrollView, val title: TextView, val content: TextView, val time: TextView,
                    val menu: LinearLayout) : RecyclerView.ViewHolder(row)

    private var swipeEnabled = false
    private var menuClickListener: OnItemMenuClickListener? = null

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
        notifyDataSetChanged()
    }

    fun setOnItemMenuClickListener(listener: OnItemMenuClickListener?) {
        menuClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val pad = (12 * density).toInt()
        val row = HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            layoutParams = RecyclerView.LayoutParams(-1, -2)
        }
        val line = LinearLayout(context)
        row.addView(line, ViewGroup.LayoutParams(-2, -2))
        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        line.addView(body, LinearLayout.LayoutParams(context.resources.displayMetrics.widthPixels, -2))
        val title = TextView(context).apply { setTypeface(typeface, Typeface.BOLD) }
        val content = TextView(context).apply { maxLines = 1 }
        val time = TextView(context).apply { setTextColor(Color.GRAY) }
        body.addView(title)
        body.addView(content)
        body.addView(time)
        val menu = LinearLayout(context)
        line.addView(menu, LinearLayout.LayoutParams(-2, -1))
        val holder = RowHolder(row, title, content, time, menu)
        body.setOnClickListener {
            itemClickListener?.onItemClick(this, it, holder.adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = dataList[position]
        holder.title.text = (item["title"] ?: item["typename"] ?: "").toString()
        holder.content.text = (item["content"] ?: "").toString()
        holder.time.text = (item["sendtime"] ?: "").toString()
        holder.row.scrollTo(0, 0)
        holder.menu.removeAllViews()
        if (!swipeEnabled) return
        val context = holder.itemView.context
        val names = intArrayOf(R.string.msg_readed, R.string.msg_set_top, R.string.delete)
        for (tag in names.indices) {
            val button = TextView(context).apply {
                text = context.getString(names[tag])
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setBackgroundColor(if (tag == 2) Color.parseColor("#E64340") else Color.parseColor("#8A8F99"))
                val p = (16 * context.resources.displayMetrics.density).toInt()
                setPadding(p, 0, p, 0)
                this.tag = tag
                setOnClickListener { v -> menuClickListener?.onItemMenuClick(v, holder.adapterPosition, tag) }
            }
            holder.menu.addView(button, LinearLayout.LayoutParams(-2, -1))
        }
    }
}

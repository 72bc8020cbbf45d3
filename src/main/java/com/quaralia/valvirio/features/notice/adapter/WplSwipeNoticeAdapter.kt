/*
 * Backs a RecyclerView of notices whose rows, through AbstractSwipeAdapter, reveal three swipe
 * actions. noticeList holds the data, and bindItem fills each row and stores its position in the
 * row's tag. The click listener set in onCreateViewHolder reads that tag to report the position to
 * itemClickListener. removeItem rebinds the rows that follow a removal so their stored positions
 * stay correct.
 */
package com.quaralia.valvirio.features.notice.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.device.DensityUtil
import app.core.ui.databinding.WplSwipeNoticeBinding
import com.quaralia.app.R
import com.quaralia.app.v820.main.message_refactor.adapter.AbstractSwipeAdapter
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean
import java.util.LinkedList
import com.qmuiteam.qmui.util.QMUIDisplayHelper

open class WplSwipeNoticeAdapter(mContext: Context) : AbstractSwipeAdapter<WplSwipeNoticeAdapter.NoticeViewHolder>(
    mContext
) {
    /**
     * Row data in adapter position order; getItemCount, getNotice and bindItem read it directly.
     */
    val noticeList = ArrayList<WplNoticeInfoBean>()
    /**
     * Receives this adapter, the clicked row root and the position taken from its tag; while null,
     * clicks do nothing.
     */
    private var itemClickListener: ((RecyclerView.Adapter<*>, View, Int) -> Unit)? = null
    fun setItemClickListener(itemClickListener: ((RecyclerView.Adapter<*>, View, Int) -> Unit)?) {
        this.itemClickListener = itemClickListener
    }

    class NoticeViewHolder(val binding: WplSwipeNoticeBinding) : ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return noticeList.size
    }

    /**
     * 创建侧滑菜单视图
     * @param position
     * @return
     */
    override fun createMenuViews(position: Int): List<View> {
        // Every row gets the same three menus regardless of position, built in this order.
        val menus = arrayOf(
            mContext.getString(R.string.msg_readed),
            mContext.getString(R.string.msg_onehour_later),
            mContext.getString(R.string.msg_oneday_later)
        )
        val menuViewLits: MutableList<View> = LinkedList()
        for (i in menus.indices) {
            val menuName = menus[i]
            val view = LayoutInflater.from(mContext).inflate(R.layout.wpl_menu_notice, null)
            val funName = view.findViewById<TextView>(R.id.tv_menu_name)
            val line = view.findViewById<View>(R.id.line)
            funName.text = menuName
            funName.setTextColor(Color.parseColor("#8A8F99"))
            // Tags 0, 1 and 2 mark read, one hour later and one day later, matched by their
            // localized text; read is shown in blue and the last entry hides its separator line.
            if (TextUtils.equals(menuName, mContext.getString(R.string.msg_readed))) {
                funName.setTextColor(Color.parseColor("#2E6AE3"))
                view.tag = 0
            } else if (TextUtils.equals(menuName, mContext.getString(R.string.msg_onehour_later))) {
                view.tag = 1
            } else if (TextUtils.equals(menuName, mContext.getString(R.string.msg_oneday_later))) {
                view.tag = 2
                line.visibility = View.GONE
            }
            funName.setPadding(DensityUtil.dp2px(10f), 0, DensityUtil.dp2px(10f), 0)
            menuViewLits.add(view)
        }
        return menuViewLits
    }

    fun addNotices(list: ArrayList<WplNoticeInfoBean>) {
        noticeList.addAll(list)
        // Appends to the existing rows rather than replacing them, then refreshes every row.
        notifyDataSetChanged()
    }

    fun getNotice(position: Int): WplNoticeInfoBean {
        // Throws IndexOutOfBoundsException when position is outside noticeList.
        return noticeList[position]
    }

    override fun bindItem(viewHolder: NoticeViewHolder?, pos: Int, swipeLayout: LinearLayout?) {
        swipeLayout?.setBackgroundResource(R.drawable.wpl_round_white_bg)
        // Each swipe row keeps its existing params but gets an 8 dp left margin.
        val layoutParams = swipeLayout?.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = DensityUtil.dpToPx(8f)
        val item: WplNoticeInfoBean = noticeList[pos]
        // This tag is the position the click listener reports, so it is rewritten on every bind.
        viewHolder?.binding?.root?.tag = pos
        viewHolder?.binding?.tvType?.text = item.typename
        viewHolder?.binding?.tvTitle?.text = item.pushinfo.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        return NoticeViewHolder(
            WplSwipeNoticeBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent, false
            ).apply {
                // The listener is attached once per holder and reads the tag at click time, so it
                // follows whichever row the holder was last bound to.
                root.setOnClickListener {
                    if (itemClickListener != null) {
                        itemClickListener?.invoke(this@WplSwipeNoticeAdapter, it, it.tag as Int)
                    }
                }
            }

        )
    }

    fun removeItem(removeIndex: Int) {
        noticeList.removeAt(removeIndex)
        notifyItemRemoved(removeIndex) //当前条目进行删除
        // Rows after the removed one shift down by one and must rebind to refresh their position
        // tags: with 5 items, removing index 1 leaves 4 and rebinds indices 1 to 3.
        notifyItemRangeChanged(removeIndex, noticeList.size - removeIndex) //后面的条目重置
    }
}

/*
 * Shows a flat list of portal rows, where each entry is a parent header when its first element is
 * non-null and a child page otherwise. Tapping a parent adds or removes its guid in collapsedGuids
 * and rebinds every row. The children of a collapsed parent, and any parent whose third flag is
 * false, are shrunk to zero size instead of being removed, which keeps positions in dataList
 * stable. Child rows mark the one whose guid equals selectGuid and report taps through
 * onItemClickListener with their position.
 */
package com.quaralia.valvirio.features.main.portal.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import base.core.app.databinding.ItemPortalChildBinding
import base.core.app.databinding.ItemPortalParentBinding
import app.common.ServiceLocator
import app.common.device.DensityUtil
import mobile.platform.ui.widget.recycler.OnItemClickListener
import com.quaralia.app.R
import com.quaralia.valvirio.features.main.portal.bean.WplPortalBean
import com.quaralia.valvirio.features.main.portal.bean.WplPortalChildrenBean
import com.liulishuo.okdownload.OkDownloadProvider

class WplPortalListAdapter(
    private val dataList: MutableList<Triple<WplPortalBean?, WplPortalChildrenBean?, Boolean>>,
    var selectGuid: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Guids of collapsed parents. It starts empty, so every parent begins expanded, and it is
     * public, so a caller can preset it before binding.
     */
    val collapsedGuids = mutableListOf<String>()
    var onItemClickListener: OnItemClickListener? = null

    private fun toggleExpanded(v: View) {
        // The position comes from the tag set on the parent row in onBindViewHolder; a child entry
        // (null first) returns without change.
        val position = v.tag as Int

        val parentGuid = dataList[position].first?.portalguid ?: return
        if (!collapsedGuids.contains(parentGuid)) {
            collapsedGuids.add(parentGuid)
        } else {
            collapsedGuids.remove(parentGuid)
        }
        // A full refresh is needed because the affected children sit at other positions and only
        // rebinding resizes them; notifying just this row would leave them as they were.
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        // 0 means parent and 1 means child, the same values onCreateViewHolder checks.
        return if (dataList[position].first != null) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PortalViewHolder) {
            holder.binding.tvName.text = dataList[position].first?.portalname ?: ""
            val expanded = dataList[position].first?.portalguid !in collapsedGuids
            // The arrow sits at 0 degrees when expanded and is turned -90 degrees when collapsed.
            holder.binding.ivArrow.rotation = if (expanded) 0f else -90f
            if (!dataList[position].third) {
                // 满足条件的情况下，这个item变小
                holder.binding.layoutItem.layoutParams =
                    ViewGroup.LayoutParams(0, 0)
            } else holder.binding.layoutItem.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(55f)
                )

            holder.binding.root.tag = position
            holder.binding.root.setOnClickListener { toggleExpanded(it) }
        } else if (holder is ChildViewHolder) {
            val data = dataList[position].second
            data?.parentportalguid?.let {
                if (it !in collapsedGuids) {
                    // A child of an expanded parent gets full width and 55 dp height; a child of a
                    // collapsed parent becomes 0x0.
                    holder.binding.layoutItem.layoutParams =
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(55f)
                        )
                } else {
                    holder.binding.layoutItem.layoutParams =
                        ViewGroup.LayoutParams(
                            0, 0
                        )
                }
            }
            // Only the left padding changes: 22 dp when the third flag is false and 60 dp when it
            // is true, while the other sides keep their current values.
            holder.binding.root.setPadding(
                DensityUtil.dp2px(if (!dataList[position].third) 22f else 60f),
                holder.binding.root.paddingTop,
                holder.binding.root.paddingRight,
                holder.binding.root.paddingBottom
            )
            val imgUrl = data?.iconimgurl
            // TextUtils.isEmpty is also true for null, so imgUrl is non-null inside this branch;
            // otherwise the default tag icon is shown.
            if (!TextUtils.isEmpty(imgUrl)) {
                ServiceLocator.delegateService.loadUrl(
                    OkDownloadProvider.context,
                    holder.binding.ivIcon,
                    imgUrl!!,
                    null,
                    R.mipmap.apply_common_tag
                )
            } else {
                holder.binding.ivIcon.setImageResource(R.mipmap.apply_common_tag)
            }
            holder.binding.tvName.text = data?.portalname
            holder.binding.ivIcon.visibility = View.VISIBLE
            holder.binding.ivSelected.setImageResource(R.mipmap.img_btn_selected)
            // Highlighting is decided at bind time, so after changing selectGuid the caller has to
            // notify the adapter before rows update.
            if (data?.portalguid == selectGuid) {
                holder.binding.ivSelected.visibility = View.VISIBLE
                holder.binding.tvName.setTextColor(
                    ContextCompat.getColor(
                        OkDownloadProvider.context,
                        R.color.text_blue
                    )
                )
            } else {
                // INVISIBLE rather than GONE keeps the check mark's space reserved.
                holder.binding.ivSelected.visibility = View.INVISIBLE
                holder.binding.tvName.setTextColor(Color.BLACK)
            }
            holder.binding.root.tag = position
            holder.binding.root.setOnClickListener {
                dispatchItemClick(position, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val binding = ItemPortalParentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            PortalViewHolder(binding)
        } else {
            val binding = ItemPortalChildBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ChildViewHolder(binding)
        }
    }

    class PortalViewHolder(val binding: ItemPortalParentBinding) : RecyclerView.ViewHolder(binding.root)
    class ChildViewHolder(val binding: ItemPortalChildBinding) : RecyclerView.ViewHolder(binding.root)


    /**
     * Does nothing when no listener is set.
     */
    private fun dispatchItemClick(position: Int, v: View) {
        onItemClickListener?.onItemClick(this, v, position)
    }

}

/*
 * Binds a fixed array of maintenance notices into RecyclerView rows, one row per array element.
 * Each row shows the nowlev label only when it is non-null, puts that label and two spaces before
 * the content, and shows the start date.
 */
package com.quaralia.valvirio.features.helpercenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quaralia.app.databinding.WplItemMaintenanceNoticeBinding
import com.quaralia.valvirio.data.restapi.domain.WplMaintenanceBean

open class WplMaintenanceNoticeAdapter(open val dataList: Array<WplMaintenanceBean>) : RecyclerView.Adapter<WplMaintenanceNoticeAdapter.NoticeViewHolder>() {
    class NoticeViewHolder(val binding: WplItemMaintenanceNoticeBinding) : RecyclerView.ViewHolder(binding.root)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
        val binding = WplItemMaintenanceNoticeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NoticeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
        val maintenanceBean = dataList[position]
        holder.binding
        // Both branches set visibility, so a recycled holder that was hidden for a null row shows
        // its label again for a non-null one.
        if (maintenanceBean.nowlev == null) {
            holder.binding.tvNowLev.visibility = View.GONE
        } else {
            holder.binding.tvNowLev.text = maintenanceBean.nowlev
            holder.binding.tvNowLev.visibility = View.VISIBLE
        }

        // For nowlev "A" and content "B" this gives "A  B"; if both are null the text is empty.
        holder.binding.tvContent.text = "${maintenanceBean.nowlev?.plus("  ") ?: ""}${maintenanceBean.content ?: ""}"
        holder.binding.tvStartDate.text = maintenanceBean.startdate

    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}

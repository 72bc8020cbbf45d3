package com.quaralia.app.adapter;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobile.platform.ui.widget.recycler.OnItemClickListener;

/**
 * The rows of the message tab: one map per message (title, content, sendtime, ... as the message
 * service gives them), found again by "messageguid". A tap on a row reaches the item listener
 * with this adapter and the row's position.
 */
public abstract class BaseMainMessageAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final String KEY_ID = "messageguid";

    protected final List<Map<String, Object>> dataList;
    protected OnItemClickListener itemClickListener;

    public BaseMainMessageAdapter(List<Map<String, Object>> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
    }

    public List<Map<String, Object>> getDataList() {
        return dataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<Map<String, Object>> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    /** A new message goes first in the list. */
    public void addItem(Map<String, Object> item) {
        dataList.add(0, item);
        notifyItemInserted(0);
    }

    /** Replaces the row with the same "messageguid"; an unknown one is added. */
    public void updateItem(Map<String, Object> item) {
        Object id = item.get(KEY_ID);
        for (int i = 0; i < dataList.size(); i++) {
            if (id != null && TextUtils.equals(String.valueOf(id), String.valueOf(dataList.get(i).get(KEY_ID)))) {
                dataList.set(i, item);
                notifyItemChanged(i);
                return;
            }
        }
        addItem(item);
    }

    public Map<String, Object> getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public Map<String, Object> getItemData(int position) {
        return getItem(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}

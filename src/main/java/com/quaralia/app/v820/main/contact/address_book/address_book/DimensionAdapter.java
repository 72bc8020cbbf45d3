/*
 * Lists one dimension's departments as text rows. onCreateViewHolder builds each row in code and
 * wires its click, onBindViewHolder puts the department's ouname into the row, and the count comes
 * straight from the list handed to the constructor.
 */
package com.quaralia.app.v820.main.contact.address_book.address_book;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.v820.main.contact.bean.DimensionBean;

import java.util.List;

import mobile.platform.ui.widget.recycler.OnItemClickListener;

/**
 * The top departments of one address-book dimension, one row per department name; a tap reaches
 * the click listener with this adapter and the row's position.
 */
public class DimensionAdapter extends RecyclerView.Adapter<DimensionAdapter.Holder> {
    private final Context context;
    /**
     * The list is kept, not copied, so changes to it show only once the caller notifies the
     * adapter.
     */
    private final List<DimensionBean.ouList> ouList;
    /**
     * Read when a row is tapped, not when the row is made, so a listener set after the rows exist
     * still receives the taps.
     */
    private OnItemClickListener onItemClickListener;

    public DimensionAdapter(Context context, List<DimensionBean.ouList> ouList) {
        this.context = context;
        this.ouList = ouList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // The padding is 12 dp on every side except the left, which gets double; at density 2 that
        // is 24 px, and 48 px on the left.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad * 2, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(row);
        // The handler is set once per holder and reads the position at tap time, so recycled rows
        // report their current row.
        row.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(ouList.get(position).getOuname());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called on null.
        return ouList == null ? 0 : ouList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Only a TextView is accepted, which makes the cast in onBindViewHolder hold.
         */
        Holder(TextView itemView) {
            super(itemView);
        }
    }
}

package com.quaralia.app.v820.main.contact.address_book.address_book;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.v820.main.contact.bean.DimensionBean;

import java.util.List;

import mobile.platform.ui.widget.recycler.OnItemClickListener;

/**
 * The organisations of one address-book dimension, one row each by name; a tap reaches the
 * listener with the row's position.
 */
public class DimensionAdapter extends RecyclerView.Adapter<DimensionAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    private final Context context;
    private final List<DimensionBean.ouList> list;
    private OnItemClickListener clickListener;

    public DimensionAdapter(Context context, List<DimensionBean.ouList> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView name = new TextView(context);
        name.setPadding(pad * 2, pad, pad, pad);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(name);
        name.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (clickListener != null && position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DimensionBean.ouList ou = list.get(position);
        holder.name.setText(ou == null ? "" : ou.getOuname());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}

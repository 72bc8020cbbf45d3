package com.quaralia.app.project.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.ItemClickListener;
import app.util.ItemLongClickListener;

/**
 * The login page's list of stored accounts: a tap picks one, a long press removes it.
 */
public class BztLoginAccountAdapter extends RecyclerView.Adapter<BztLoginAccountAdapter.ViewHolder> {

    private final Context context;
    private final List<String> accounts;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemDeleteListener;

    public BztLoginAccountAdapter(Context context, List<String> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemDeleteListener(ItemLongClickListener listener) {
        this.itemDeleteListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvAccount.setText(accounts.get(position));
        holder.tvAccount.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        holder.tvAccount.setOnLongClickListener(v -> {
            if (itemDeleteListener != null) {
                itemDeleteListener.onItemLongClick(this, v, holder.getAdapterPosition());
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvAccount;

        public ViewHolder(TextView itemView) {
            super(itemView);
            this.tvAccount = itemView;
        }
    }
}

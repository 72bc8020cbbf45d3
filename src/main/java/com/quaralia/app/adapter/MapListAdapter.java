package com.quaralia.app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import mobile.platform.ui.widget.recycler.OnItemClickListener;
import mobile.platform.ui.widget.recycler.OnItemLongClickListener;

/**
 * Rows of a list of maps (people, organisations, groups), each row a main line over a second
 * line as the subclass picks them. The list stays the caller's; taps and long taps reach their
 * listeners with this adapter and the row's position.
 */
public abstract class MapListAdapter extends RecyclerView.Adapter<MapListAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView line1;
        public final TextView line2;

        Holder(LinearLayout row, TextView line1, TextView line2) {
            super(row);
            this.line1 = line1;
            this.line2 = line2;
        }
    }

    protected final Context context;
    protected final List<Map<String, String>> list;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    protected MapListAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    /** The main line of [item]. */
    protected abstract String line1(Map<String, String> item);

    /** The second line of [item]; null or empty hides it. */
    protected abstract String line2(Map<String, String> item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public Map<String, String> getItem(int position) {
        return list != null && position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView line1 = new TextView(context);
        TextView line2 = new TextView(context);
        row.addView(line1);
        row.addView(line2);
        Holder holder = new Holder(row, line1, line2);
        row.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(this, v, holder.getAdapterPosition());
            }
        });
        row.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(this, v, holder.getAdapterPosition());
                return true;
            }
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Map<String, String> item = list.get(position);
        holder.line1.setText(line1(item));
        String second = line2(item);
        holder.line2.setText(second);
        holder.line2.setVisibility(second == null || second.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}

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
 * The recent contacts: one row per person, the name ("displayname") over the organisation
 * ("ouname"). Taps and long taps reach their listeners with the row's position.
 */
public class ContactRecentUserAdapter extends RecyclerView.Adapter<ContactRecentUserAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView ou;

        Holder(LinearLayout row, TextView name, TextView ou) {
            super(row);
            this.name = name;
            this.ou = ou;
        }
    }

    private final Context context;
    private final List<Map<String, String>> list;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public ContactRecentUserAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(context);
        TextView ou = new TextView(context);
        row.addView(name);
        row.addView(ou);
        Holder holder = new Holder(row, name, ou);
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
        holder.name.setText(item.get("displayname"));
        holder.ou.setText(item.get("ouname"));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}

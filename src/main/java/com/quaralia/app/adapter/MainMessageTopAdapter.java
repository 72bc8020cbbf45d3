package com.quaralia.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * The messages put on top, one row each: the title ("title", else "typename") and the unread
 * count ("tips"), which hides while the row is held for dragging.
 */
public class MainMessageTopAdapter extends RecyclerView.Adapter<MainMessageTopAdapter.ViewHolder> {

    /** The row's views. */
    public static class Binding {
        public final LinearLayout root;
        public final TextView title;
        public final TextView dragHiddenView;

        Binding(LinearLayout root, TextView title, TextView dragHiddenView) {
            this.root = root;
            this.title = title;
            this.dragHiddenView = dragHiddenView;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final Binding binding;

        ViewHolder(Binding binding) {
            super(binding.root);
            this.binding = binding;
        }
    }

    private final Context context;
    private final List<Map<String, Object>> list;

    public MainMessageTopAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView tips = new TextView(context);
        row.addView(tips);
        return new ViewHolder(new Binding(row, title, tips));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map<String, Object> item = list.get(position);
        Object title = item.get("title") != null ? item.get("title") : item.get("typename");
        holder.binding.title.setText(title == null ? "" : title.toString());
        Object tips = item.get("tips");
        String count = tips == null ? "" : tips.toString();
        holder.binding.dragHiddenView.setText(count);
        holder.binding.dragHiddenView.setVisibility(count.isEmpty() || "0".equals(count) ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}

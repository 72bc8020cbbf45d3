package com.quaralia.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import mobile.platform.ui.widget.recycler.OnItemClickListener;
import mobile.platform.ui.widget.recycler.OnItemLongClickListener;

/**
 * The history of messages: title, content and send time of each. The list stays the caller's, who
 * changes it and notifies. startPosition 1 is the unread-only view, where every title is bold.
 */
public class MessageHistoryAdapter extends RecyclerView.Adapter<MessageHistoryAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView content;
        public final TextView time;

        Holder(LinearLayout row, TextView title, TextView content, TextView time) {
            super(row);
            this.title = title;
            this.content = content;
            this.time = time;
        }
    }

    private final Context context;
    private final List<Map<String, Object>> dataList;
    private final int startPosition;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public MessageHistoryAdapter(Context context, List<Map<String, Object>> dataList, int startPosition) {
        this.context = context;
        this.dataList = dataList;
        this.startPosition = startPosition;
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
        TextView title = new TextView(context);
        TextView content = new TextView(context);
        TextView time = new TextView(context);
        row.addView(title);
        row.addView(content);
        row.addView(time);
        Holder holder = new Holder(row, title, content, time);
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
        Map<String, Object> item = dataList.get(position);
        holder.title.setText(text(item, "title"));
        boolean unread = startPosition == 1 || "0".equals(text(item, "isread"));
        holder.title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        holder.content.setText(text(item, "content"));
        holder.time.setText(text(item, "sendtime"));
    }

    private static String text(Map<String, Object> item, String key) {
        Object value = item.get(key);
        return value == null ? "" : value.toString();
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}

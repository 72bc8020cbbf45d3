/*
 * Shows each monitor from the list as one padded TextView row, black when enabled and gray
 * otherwise. Clicks are reported by adapter position to the listener set through
 * setOnItemClickListener. The list is held by reference, not copied, so changes to it appear once
 * the adapter is notified.
 */
package app.camera.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.project.bjm.bean.BjmMonitorBean;

import java.util.List;

/**
 * 监控画面列表：每项显示监控名称，不可用的显示为灰色；点击项的位置交给监听者
 */
public class CameraChooseAdapter extends RecyclerView.Adapter<CameraChooseAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<BjmMonitorBean> monitors;
    private OnItemClickListener onItemClickListener;

    public CameraChooseAdapter(List<BjmMonitorBean> monitors) {
        this.monitors = monitors;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts 12dp to pixels: at density 2.0 the padding is 24 px on each side.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BjmMonitorBean monitor = monitors.get(position);
        holder.name.setText(monitor.getMonitorName());
        holder.name.setTextColor(monitor.isEnabled() ? Color.BLACK : Color.GRAY);
        // The listener is read at click time, so a listener set after binding still receives
        // clicks. The position reported is the one captured when the row was bound.
        holder.name.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return monitors == null ? 0 : monitors.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}

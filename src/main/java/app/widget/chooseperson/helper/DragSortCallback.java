/*
 * ItemTouchHelper callback that reorders a list or grid by long-press drag. While the row is
 * dragged, onMove moves entries inside items and tells the adapter. The adapter may show more rows
 * than items holds. Rows past its end cannot be dragged, and a drop onto them lands on the last
 * item. Swiping is turned off. A row gets one background while dragged and another once the drag
 * ends.
 */
package app.widget.chooseperson.helper;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * 列表长按拖拽排序
 **/
public class DragSortCallback<T> extends ItemTouchHelper.Callback {
    /**
     * Reordered in place by onMove. Adapter positions at or beyond its size are rows outside this
     * list.
     */
    public final List<T> items;
    public final RecyclerView.Adapter adapter;

    public DragSortCallback(List<T> items, RecyclerView.Adapter adapter) {
        this.items = items;
        this.adapter = adapter;
    }

    public boolean canDrag(@NonNull RecyclerView.ViewHolder viewHolder) {
        //实际列表多于一项，且当前位置未超过实际列表最大位置
        return items.size() > 1 && viewHolder.getAdapterPosition() < items.size();
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        //网格布局可上下左右拖动，列表只能上下拖动
        int dragFlags = 0;
        if (canDrag(viewHolder)) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // These are ItemTouchHelper's direction bits: 15 is UP|DOWN|LEFT|RIGHT (1+2+4+8)
                // and 3 is UP|DOWN.
                dragFlags = 15; // 上、下、左、右
            } else {
                dragFlags = 3; // 上、下
            }
        }
        // Swipe flags are 0, so the helper never starts a swipe.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        //拖动时动态调整列表中的数据
        int fromAdapterPosition = viewHolder.getAdapterPosition();
        int toAdapterPosition = target.getAdapterPosition();

        // 目标位置超出实际列表时前移一位，拖动的已是最后一项则不移动
        if (toAdapterPosition >= items.size()) {
            if (fromAdapterPosition == items.size() - 1) {
                return false;
            }
            toAdapterPosition--;
        }

        // Adjacent swaps shift the run. Moving 0 to 2 in [A,B,C] gives [B,A,C] and then [B,C,A].
        // With 3 items, a drop at position 3 first becomes 2.
        if (fromAdapterPosition < toAdapterPosition) {
            for (int i = fromAdapterPosition; i < toAdapterPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromAdapterPosition; i > toAdapterPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        // Reports the adjusted target, matching the change just made to the list.
        adapter.notifyItemMoved(fromAdapterPosition, toAdapterPosition);
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //是否可以长按拖动
        return super.isLongPressDragEnabled();
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        //不处理侧滑删除
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //结束拖动后的回调
        super.clearView(recyclerView, viewHolder);
        // Any background the row layout set is replaced when the drag ends.
        viewHolder.itemView.setBackgroundColor(Color.parseColor("#FAFAFA"));
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        //开始拖动时高亮当前项
        super.onSelectedChanged(viewHolder, actionState);
        // 0 is ItemTouchHelper.ACTION_STATE_IDLE. Only a non-idle state on a draggable row is
        // highlighted.
        if (actionState != 0) {
            if (canDrag(viewHolder)) {
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"));
            }
        }
    }

}

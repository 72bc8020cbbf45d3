/*
 * Callback for long presses on a RecyclerView item, given the adapter, the view and its position.
 */
package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemLongClickListener {
    /**
     * 长按事件
     */
    void onItemLongClick(RecyclerView.Adapter holder, View view, int position);
}

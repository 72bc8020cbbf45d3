package mobile.platform.ui.widget.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A long press on a list row: the list's adapter, the row's view and its position.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.Adapter adapter, View view, int position);
}

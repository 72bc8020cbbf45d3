package mobile.platform.ui.widget.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A tap on a list row: the list's adapter, the row's view and its position.
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, View view, int position);
}

package app.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView的item 点击事件
 */

public interface ItemClickListener {
    /**
     * 点击事件
     */
    void onItemClick(RecyclerView.Adapter holder, View view, int position);
}

/*
 * Shows a swipeable banner whose pages are each a grid of application tiles, built from one list
 * of items per page. For each page, createPageView builds a RecyclerView with a GridLayoutManager
 * of spanCount columns, and bindItem fills every tile with its name, icon, a hot/new mark and a
 * badge count. Tile height is the page container's height divided by lineCount, which is computed
 * once from the first grid that measures it and then shared by all pages. Clicks go to the single
 * itemClickListener, which is read at click time.
 */
package com.quaralia.app.project.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.bean.ApplicationBean;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.ui.widget.BadgeView;
import com.quaralia.ui.widget.banner.lib.widget.banner.BaseIndicatorBanner;

import java.util.List;

import app.common.AppContext;
import app.common.ServiceLocator;
import app.common.util.MessageTipUtil;

public class BztGridBanner<T extends ApplicationBean> extends BaseIndicatorBanner<List<T>, BztGridBanner<T>> {
    /**
     * Number of columns; it must be set before the grids are created, because it is read only when
     * each page is built.
     */
    public int spanCount = 4;
    /**
     * Holds only the most recently created grid, since createGrid replaces it for every page.
     */
    public RecyclerView recyclerView;
    public boolean fixedSize = true;
    public OnItemClickListener<T> itemClickListener;
    /**
     * Negative means "not yet computed"; once onCreateViewHolder fills it in, the same value is
     * reused for every later page unless setLineCount changes it.
     */
    public int lineCount = -1;

    public BztGridBanner(Context context) {
        this(context, false);
    }

    public BztGridBanner(Context context, boolean isLoopEnable) {
        super(context, isLoopEnable);
    }


    public void setFixedSize(boolean fixedSize) {
        this.fixedSize = fixedSize;
    }

    @Override
    public void onIndicatorSelected(TextView textView, int position) {

    }

    @Override
    public Pair<View, ViewGroup.LayoutParams> createPageView(int position) {
        // 每一页均对应一个item数据列表.
        List<T> items = dataList.get(position);
        // 设置页面铺满父布局.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -1);
        // Each page's view is a freshly built grid, with no reuse between pages.
        return new Pair<>(createGrid(position, items), params);
    }

    /**
     * 创建grid
     */
    public View createGrid(final int position, final List<T> items) {
        recyclerView = new RecyclerView(context);
        final int itemCount = items.size();
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return itemCount;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (holder instanceof GridViewHolder) {
                    GridViewHolder viewHolder = (GridViewHolder) holder;
                    bindItem(viewHolder, items.get(position));
                    viewHolder.itemView.setOnClickListener(v -> {
                        // The field is read when the tile is clicked rather than when it is bound,
                        // so a listener set after the banner is built still receives clicks.
                        OnItemClickListener<T> listener = itemClickListener;
                        if (listener != null) {
                            listener.onItemClick(items.get(position));
                        }
                    });
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflating with a null root leaves the item without layout params, which is why a
                // default is created below.
                View itemView = View.inflate(context, R.layout.frm_card_grid_item, null);
                ViewParent viewParent = parent.getParent();
                if (viewParent instanceof View) {
                    // The height comes from the grid's parent, i.e. the page container; if it has
                    // not been laid out yet (height 0), the tile keeps its inflated size.
                    int parentHeight = ((View) viewParent).getHeight();
                    if (parentHeight > 0) {
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new ViewGroup.LayoutParams(-1, -2);
                        }
                        if (lineCount < 0) {
                            // Rounds the row count up, e.g. 10 items in 4 columns gives 2 full
                            // rows plus a remainder of 2, so 3 lines.
                            lineCount = itemCount / spanCount;
                            lineCount = itemCount % spanCount > 0 ? lineCount + 1 : lineCount;
                        }
                        // With a 300 px container and 3 lines, each tile is 100 px tall, so the
                        // rows fill the page exactly.
                        layoutParams.height = parentHeight / lineCount;
                        itemView.setLayoutParams(layoutParams);
                    }
                }
                return new GridViewHolder(itemView);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // A fixed-size grid with nested scrolling off lets the banner's own swipe handle movement
        // instead of the grid.
        if (fixedSize) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
        }
        return recyclerView;
    }

    public void bindItem(GridViewHolder holder, T t) {
        String title = t.getApplicationname();
        if (title == null) {
            title = "";
        }
        // Names longer than five characters are split after the fifth character, e.g. "ABCDEFG"
        // becomes "ABCDE\nFG", giving at most a two-line label.
        if (title.length() > 5) {
            StringBuilder sb = new StringBuilder(title);
            sb.insert(5,"\n");
            title = sb.toString();
        }
        holder.name.setText(title);
        ServiceLocator.INSTANCE.getDelegateService().loadUrl(getContext(), holder.icon, t.getImgurl(), null, null);
        if (holder.mark != null) {
            // The hot flag is checked first, so an item marked both hot and new shows only the hot
            // label.
            if (!TextUtils.isEmpty(t.getHotvalue()) && TextUtils.equals(t.getHotvalue(), "1")) {
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setText(AppContext.getApplication().getString(R.string.wpl_hot));
            } else if (!TextUtils.isEmpty(t.getNewvalue()) && TextUtils.equals(t.getNewvalue(), "1")) {
                holder.mark.setVisibility(View.VISIBLE);
                holder.mark.setText(AppContext.getApplication().getString(R.string.wpl_new));
            } else {
                holder.mark.setVisibility(View.GONE);
            }
        }
        if (holder.tips != null) {
            // A missing or unparsable count is treated as 0.
            int tip = MessageTipUtil.parseInt(t.getTips(), 0);
            if (tip == 0) {
                // INVISIBLE rather than GONE keeps the badge's space, so tiles stay aligned
                // whether or not they show a count.
                holder.tips.setVisibility(View.INVISIBLE);
            } else {
                holder.tips.setVisibility(View.VISIBLE);
                // Counts above 99 are capped, e.g. 150 displays as "99+".
                holder.tips.setText(tip > 99 ? "99+" : tip + "");
            }
        }
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView mark;
        public BadgeView tips;

        public GridViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            mark = itemView.findViewById(R.id.tv_mark);
            tips = itemView.findViewById(R.id.tv_tips);
        }
    }

    public LinearLayout getIndicators() {
        return indicatorLayout;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T t);
    }

    public void setOnClickGridItem(OnItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }
}

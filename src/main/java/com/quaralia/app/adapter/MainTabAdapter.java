package com.quaralia.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.bean.TabsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar of the main screen: one tab per TabsBean, the selected one highlighted, each
 * with a badge for its unread count.
 */
public class MainTabAdapter {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final Context context;
    private List<TabsBean> data = new ArrayList<>();
    private final List<TextView> names = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();

    public MainTabAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TabsBean> data) {
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void initTabs(ViewGroup container, List<TabsBean> tabs, OnTabClickListener listener) {
        setData(tabs);
        container.removeAllViews();
        names.clear();
        badges.clear();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setId(R.id.ll_tab);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(context);
            TextView name = new TextView(context);
            name.setText(data.get(i).name);
            name.setGravity(Gravity.CENTER);
            int pad = (int) (12 * density);
            name.setPadding(0, pad, 0, pad);
            tab.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(10);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.RED);
            bg.setCornerRadius(8 * density);
            badge.setBackground(bg);
            badge.setVisibility(View.GONE);
            tab.addView(badge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            tab.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onTabClick(position);
                }
            });
            row.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            names.add(name);
            badges.add(badge);
        }
        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setSelectedTab(int position) {
        for (int i = 0; i < names.size(); i++) {
            names.get(i).setTextColor(i == position ? context.getResources().getColor(R.color.blue_2e6be5) : context.getResources().getColor(R.color.gray_848A94));
        }
    }

    /** the unread count of tab index; 0 hides the badge, above 99 shows "99+" */
    public void setTipCount(int index, int count) {
        if (index < 0 || index >= badges.size()) {
            return;
        }
        TextView badge = badges.get(index);
        if (count <= 0) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Adds an expand/collapse toggle to the web card. After either load method attaches the page, a
 * centred text view is appended to the card. Each tap switches the page container that WebCardView
 * owns between the default and the maximum height. The toggle is added once, and only when the
 * maximum is larger than the default.
 */
package com.quaralia.ejs.view.cardview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.quaralia.ejs.bean.EJSBean;

/**
 * 可展开的网页卡片：底部“展开/收起”在默认高度与最大高度间切换页面高度
 */
public class ExpandableWebCardView extends WebCardView {
    private final int defaultHeight;
    private final int maxHeight;
    private boolean expanded = false;
    private TextView toggle;

    public ExpandableWebCardView(Context context, int defaultHeight, int maxHeight) {
        super(context);
        this.defaultHeight = defaultHeight;
        // The maximum is clamped so it can never be below the default. For example, default 300
        // and max 200 give 300, and addToggle then adds no toggle.
        this.maxHeight = Math.max(maxHeight, defaultHeight);
    }

    @Override
    public void loadPage(FragmentManager fragmentManager, EJSBean ejsBean, int height) {
        super.loadPage(fragmentManager, ejsBean, height);
        addToggle();
    }

    @Override
    public void loadMiniH5Page(FragmentManager fragmentManager, EJSBean ejsBean, int height) {
        super.loadMiniH5Page(fragmentManager, ejsBean, height);
        addToggle();
    }

    private void addToggle() {
        // Runs after every load, so the null check stops repeated loads from adding a second
        // toggle. No toggle is added when there is no taller height to expand to.
        if (toggle != null || maxHeight <= defaultHeight) {
            return;
        }
        toggle = new TextView(getContext());
        toggle.setGravity(Gravity.CENTER);
        toggle.setText("展开");
        toggle.setOnClickListener(v -> {
            expanded = !expanded;
            // Writes into the container's existing layout params, which attach created.
            // requestLayout then makes the new height take effect.
            pageContainer.getLayoutParams().height = expanded ? maxHeight : defaultHeight;
            pageContainer.requestLayout();
            toggle.setText(expanded ? "收起" : "展开");
        });
        addView(toggle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}

/*
 * Adds an indicator row below the pager that BaseBanner builds. setPageData creates one bullet
 * TextView per data item before handing the list on. onPageChanged, fired when the pager selects a
 * page and once by setPageData for page 0, marks only the matching bullet selected and passes it
 * to the subclass.
 */
package com.quaralia.ui.widget.banner.lib.widget.banner;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.widget.banner.lib.widget.banner.base.BaseBanner;

import java.util.List;

/**
 * A banner with a row of indicators under the pages, one a page; the shown page's indicator is
 * selected and handed to {@link #onIndicatorSelected(TextView, int)}.
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {
    protected final LinearLayout indicatorLayout;

    public BaseIndicatorBanner(Context context, boolean isLoopEnable) {
        super(context, isLoopEnable);
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER);
        // Added after the pager, so the row sits under the pages at its own height while the pager
        // takes the rest by weight.
        addView(indicatorLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The indicator of the page that now shows. */
    public abstract void onIndicatorSelected(TextView textView, int position);

    @Override
    public T setPageData(List<E> list) {
        // Old bullets go first so the count matches the new list; a null list leaves no bullets.
        indicatorLayout.removeAllViews();
        int count = list == null ? 0 : list.size();
        for (int i = 0; i < count; i++) {
            TextView dot = new TextView(context);
            dot.setText("\u2022");
            indicatorLayout.addView(dot);
        }
        // The bullets must exist before this call, because it fires onPageChanged(0).
        return super.setPageData(list);
    }

    @Override
    protected void onPageChanged(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            indicatorLayout.getChildAt(i).setSelected(i == position);
        }
        // With an empty list there is no child 0, so the subclass is not called.
        if (position < indicatorLayout.getChildCount()) {
            onIndicatorSelected((TextView) indicatorLayout.getChildAt(position), position);
        }
    }
}

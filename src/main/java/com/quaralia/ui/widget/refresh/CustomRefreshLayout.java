/*
 * A pull-to-refresh container that installs a CustomRefreshHeader in its constructor, so instances
 * made in code or inflated from layouts get that header; the one-argument constructor delegates to
 * the two-argument one.
 */
package com.quaralia.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The app's pull-to-refresh layout, with its own {@link CustomRefreshHeader}.
 */
public class CustomRefreshLayout extends SmartRefreshLayout {

    public CustomRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new CustomRefreshHeader(context, null));
    }
}

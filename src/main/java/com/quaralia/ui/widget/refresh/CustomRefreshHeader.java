package com.quaralia.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.header.ClassicsHeader;

/**
 * The app's pull-to-refresh header: the classic arrow, text and last-update time.
 */
public class CustomRefreshHeader extends ClassicsHeader implements com.scwang.smartrefresh.layout.api.RefreshHeader {

    public CustomRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * Binds the single-notice layout, including the nested notice layout as its own binding object.
 * inflate builds the tree and optionally attaches it. bind casts the root to LinearLayout and
 * resolves the three buttons, the content area and the nested binding once.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;
import app.core.ui.databinding.WplSwipeNoticeBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_activity_notice_single.xml: one field for each view with an id.
 */
public final class WplActivityNoticeSingleBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final WplSwipeNoticeBinding layoutNotice;
    public final Button btnRead;
    public final Button btnRemindHour;
    public final Button btnRemindDay;
    public final LinearLayout layoutContent;

    private WplActivityNoticeSingleBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // The included view is handed to WplSwipeNoticeBinding.bind, so layoutNotice exposes the
        // inner layout's views through that binding rather than as a single View.
        this.layoutNotice = WplSwipeNoticeBinding.bind(rootView.findViewById(R.id.layout_notice));
        this.btnRead = rootView.findViewById(R.id.btn_read);
        this.btnRemindHour = rootView.findViewById(R.id.btn_remind_hour);
        this.btnRemindDay = rootView.findViewById(R.id.btn_remind_day);
        this.layoutContent = rootView.findViewById(R.id.layout_content);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WplActivityNoticeSingleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplActivityNoticeSingleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached so that the optional parent only provides layout params; the next line
        // does the attaching when asked.
        View root = inflater.inflate(R.layout.wpl_activity_notice_single, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Returned whether or not the view was attached, so callers always get the binding.
        return bind(root);
    }

    public static WplActivityNoticeSingleBinding bind(View view) {
        return new WplActivityNoticeSingleBinding((LinearLayout) view);
    }
}

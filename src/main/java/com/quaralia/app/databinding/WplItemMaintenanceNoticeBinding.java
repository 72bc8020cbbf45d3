/*
 * Backs the maintenance notice row layout: inflate builds the view tree, then bind casts the root
 * to a LinearLayout and looks up the three text views by id once. Callers then set the level,
 * content and start date through the fields.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_item_maintenance_notice.xml: one field for each view with an id.
 */
public final class WplItemMaintenanceNoticeBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvNowLev;
    public final TextView tvContent;
    public final TextView tvStartDate;

    private WplItemMaintenanceNoticeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tvNowLev = rootView.findViewById(R.id.tv_now_lev);
        this.tvContent = rootView.findViewById(R.id.tv_content);
        this.tvStartDate = rootView.findViewById(R.id.tv_start_date);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WplItemMaintenanceNoticeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplItemMaintenanceNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With parent given but attachToParent false, parent only supplies layout params; when
        // true, parent must be non-null for the addView below.
        View root = inflater.inflate(R.layout.wpl_item_maintenance_notice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplItemMaintenanceNoticeBinding bind(View view) {
        // Any view passed here must be the LinearLayout root of this layout, or the cast fails.
        return new WplItemMaintenanceNoticeBinding((LinearLayout) view);
    }
}

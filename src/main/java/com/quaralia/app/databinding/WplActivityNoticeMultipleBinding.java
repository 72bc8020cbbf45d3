/*
 * Binds the multiple-notice layout. inflate builds the tree and optionally adds it to a parent;
 * bind casts the root to RelativeLayout and finds the refresh layout, close button, notice list
 * and empty view once. layoutEmpty is typed as a plain View, so without a cast only View methods
 * can be called on it.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_activity_notice_multiple.xml: one field for each view with an id.
 */
public final class WplActivityNoticeMultipleBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final SmartRefreshLayout refreshLayout;
    public final Button btnClose;
    public final RecyclerView rvNotice;
    public final View layoutEmpty;

    private WplActivityNoticeMultipleBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.refreshLayout = rootView.findViewById(R.id.refresh_layout);
        this.btnClose = rootView.findViewById(R.id.btn_close);
        this.rvNotice = rootView.findViewById(R.id.rv_notice);
        // Like the other lookups, this yields null if the layout has no view with this id.
        this.layoutEmpty = rootView.findViewById(R.id.layout_empty);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static WplActivityNoticeMultipleBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplActivityNoticeMultipleBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached so that the inflater returns the layout root; the optional parent only
        // provides layout params.
        View root = inflater.inflate(R.layout.wpl_activity_notice_multiple, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplActivityNoticeMultipleBinding bind(View view) {
        // Throws ClassCastException when the given view is not a RelativeLayout.
        return new WplActivityNoticeMultipleBinding((RelativeLayout) view);
    }
}

/*
 * Binds the authorization layout. Either inflate overload builds the tree, and bind casts its root
 * to RelativeLayout and finds the two buttons, the icon and the title once. Callers then reach the
 * views through the public final fields.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_activity_auth.xml: one field for each view with an id.
 */
public final class WplActivityAuthBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final Button btnAuthorize;
    public final Button btnCancel;
    public final ImageView ivAuthIcon;
    public final TextView tvAuthTitle;

    private WplActivityAuthBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        this.btnAuthorize = rootView.findViewById(R.id.btn_authorize);
        this.btnCancel = rootView.findViewById(R.id.btn_cancel);
        this.ivAuthIcon = rootView.findViewById(R.id.iv_auth_icon);
        this.tvAuthTitle = rootView.findViewById(R.id.tv_auth_title);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static WplActivityAuthBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplActivityAuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false even when a parent is given, so the inflater returns
        // the layout's own root and the parent only supplies layout params.
        View root = inflater.inflate(R.layout.wpl_activity_auth, parent, false);
        if (attachToParent) {
            // parent must not be null whenever attachToParent is true, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplActivityAuthBinding bind(View view) {
        return new WplActivityAuthBinding((RelativeLayout) view);
    }
}

/*
 * Binds the init layout. inflate builds the tree and optionally attaches it to a parent. bind
 * casts the root to RelativeLayout and finds the jump button, the full background image and the
 * status container once, and the fields then give direct access to them.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Button;
import android.widget.ImageView;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_init_activity.xml: one field for each view with an id.
 */
public final class WplInitActivityBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final Button btJump;
    public final ImageView ivInitFullBg;
    public final LinearLayout statusContainer;

    private WplInitActivityBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        // findViewById yields null when the layout has no view with this id, so these fields can
        // be null without any error here.
        this.btJump = rootView.findViewById(R.id.bt_jump);
        this.ivInitFullBg = rootView.findViewById(R.id.iv_init_full_bg);
        this.statusContainer = rootView.findViewById(R.id.status_container);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static WplInitActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplInitActivityBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached so that the inflater returns the layout root; the optional parent only
        // supplies layout params.
        View root = inflater.inflate(R.layout.wpl_init_activity, parent, false);
        if (attachToParent) {
            // parent must not be null when attachToParent is true, or addView throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplInitActivityBinding bind(View view) {
        return new WplInitActivityBinding((RelativeLayout) view);
    }
}

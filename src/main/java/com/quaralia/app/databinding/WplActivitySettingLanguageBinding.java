/*
 * Binds the language setting layout, which has a single view with an id. inflate builds the tree
 * and optionally attaches it; bind casts the root to LinearLayout and finds the RecyclerView once.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_activity_setting_language.xml: one field for each view with an id.
 */
public final class WplActivitySettingLanguageBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final RecyclerView rvLanguage;

    private WplActivitySettingLanguageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Null when the layout has no view with this id; the list's adapter and layout manager are
        // not set here.
        this.rvLanguage = rootView.findViewById(R.id.rv_language);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WplActivitySettingLanguageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplActivitySettingLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_activity_setting_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Returned whether or not the view was attached, so callers always get the binding.
        return bind(root);
    }

    public static WplActivitySettingLanguageBinding bind(View view) {
        return new WplActivitySettingLanguageBinding((LinearLayout) view);
    }
}

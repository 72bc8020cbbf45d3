/*
 * Backs the language row layout: inflate builds the view tree and bind casts its root to a
 * LinearLayout and looks up the checkbox and name text by id once, so callers read them as fields.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_item_language.xml: one field for each view with an id.
 */
public final class WplItemLanguageBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final CheckBox cbLanguage;
    public final TextView tvLanguageName;

    private WplItemLanguageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.cbLanguage = rootView.findViewById(R.id.cb_language);
        this.tvLanguageName = rootView.findViewById(R.id.tv_language_name);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static WplItemLanguageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplItemLanguageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached and added to parent only when asked, so parent
        // must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.wpl_item_language, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplItemLanguageBinding bind(View view) {
        // Throws ClassCastException if the root view is not a LinearLayout.
        return new WplItemLanguageBinding((LinearLayout) view);
    }
}

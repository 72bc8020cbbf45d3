/*
 * Binds activity_about. inflate builds the view tree with no parent, then bind casts its root to
 * LinearLayout and looks up the version text, the update and latest sections and the update button
 * once, keeping each as a field.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * View binding of layout/activity_about.xml.
 */
public final class ActivityAboutBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvVersion;
    public final LinearLayout updateLayout;
    public final Button updateButton;
    public final LinearLayout latestLayout;

    private ActivityAboutBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout has no view with this id, so the field is then
        // null instead of failing here.
        this.tvVersion = rootView.findViewById(R.id.tv_version);
        this.updateLayout = rootView.findViewById(R.id.update_layout);
        this.updateButton = rootView.findViewById(R.id.update_button);
        this.latestLayout = rootView.findViewById(R.id.latest_layout);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_about, null, false));
    }

    public static ActivityAboutBinding bind(View view) {
        return new ActivityAboutBinding((LinearLayout) view);
    }
}

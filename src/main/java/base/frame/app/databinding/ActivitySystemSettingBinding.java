/*
 * View binding for the system setting screen: inflate or bind wraps a LinearLayout root, and the
 * constructor looks up the version text, logout button and list by id.
 */
package base.frame.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;

/**
 * View binding of layout/activity_system_setting.xml: one field for each view with an id.
 */
public final class ActivitySystemSettingBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView versionText;
    public final Button logoutButton;
    public final RecyclerView recyclerView;

    /**
     * These lookups are not null-checked, so a field stays null when the layout lacks its id, and
     * the failure only shows when a caller uses that field.
     */
    private ActivitySystemSettingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.versionText = rootView.findViewById(R.id.version_text);
        this.logoutButton = rootView.findViewById(R.id.btn_logout);
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivitySystemSettingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySystemSettingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_system_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySystemSettingBinding bind(View view) {
        // The cast throws ClassCastException when the given view is not a LinearLayout.
        return new ActivitySystemSettingBinding((LinearLayout) view);
    }
}

/*
 * Wraps an inflated frm_permission_holder layout: its root FrameLayout and the description
 * TextView inside it. inflate builds the view tree and hands it to bind, which casts the root. The
 * constructor then looks up the child at once, so a wrong layout fails here rather than on first
 * use.
 */
package app.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout frm_permission_holder that the code uses.
 */
public final class PermissionDescriptionBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final TextView descriptionText;

    private PermissionDescriptionBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.descriptionText = find(rootView, R.id.tv_permission_description);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PermissionDescriptionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PermissionDescriptionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent still supplies layout params, but passing false makes inflate return the
        // layout root itself, which bind needs. Attaching is then done by hand.
        View root = inflater.inflate(R.layout.frm_permission_holder, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PermissionDescriptionBinding bind(View rootView) {
        return new PermissionDescriptionBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

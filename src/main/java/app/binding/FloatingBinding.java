/*
 * Binds the floating dialog's layout: its root LinearLayout, a RecyclerView and three close or
 * cancel controls are found once, when the binding is made. inflate creates the layout and hands
 * the root to bind. A required view that is absent makes construction throw with the missing ID's
 * resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout ec_floating_dialog that the code uses.
 */
public final class FloatingBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final ImageView closeButton;
    public final TextView closeText;
    public final TextView cancelButton;

    private FloatingBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.recyclerView = find(rootView, R.id.rv_floating);
        this.closeButton = find(rootView, R.id.iv_floating_close);
        this.closeText = find(rootView, R.id.tv_floating_close);
        this.cancelButton = find(rootView, R.id.tv_floating_cancel);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FloatingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FloatingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used here only to derive the root's layout params and is not attached;
        // addView attaches the root when asked.
        View root = inflater.inflate(R.layout.ec_floating_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FloatingBinding bind(View rootView) {
        // A root that is not a LinearLayout fails this cast with ClassCastException.
        return new FloatingBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        // Null means the ID is not in this tree; every field is required, so the binding is never
        // half-built.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

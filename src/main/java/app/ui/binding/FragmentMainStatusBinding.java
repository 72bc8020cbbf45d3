/*
 * Binds a status screen laid out in a ConstraintLayout: a status image, a status text and a
 * button. A binding is made once per inflated tree, and its fields never change after the
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_fragment_main_status that the code uses.
 */
public final class FragmentMainStatusBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final ImageView ivStatus;
    public final TextView tvStatus;
    /**
     * Typed as Button, so a view with this id of a different class fails with a ClassCastException
     * during construction.
     */
    public final Button btnGroup;

    private FragmentMainStatusBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.ivStatus = find(rootView, R.id.iv_status);
        this.tvStatus = find(rootView, R.id.tv_status);
        this.btnGroup = find(rootView, R.id.btn_status_group);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Uses no parent and no attachment, so the caller must add getRoot to a container, or set it
     * as content, for it to be shown.
     */
    public static FragmentMainStatusBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentMainStatusBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_fragment_main_status, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentMainStatusBinding bind(View rootView) {
        return new FragmentMainStatusBinding((ConstraintLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        // The message uses getResourceName, so it reports the symbolic name rather than the raw
        // integer id.
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

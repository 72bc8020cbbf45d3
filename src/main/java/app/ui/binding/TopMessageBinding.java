/*
 * Wraps wpl_top_message: a boundary view and a MaxHeightRecyclerView list under a LinearLayout
 * root. Both inflate and bind lead to the private constructor, which looks up the two views once
 * so callers can keep them as fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.quaralia.app.v820.widget.contact.MaxHeightRecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_top_message that the code uses.
 */
public final class TopMessageBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final View boundaryView;
    public final MaxHeightRecyclerView recyclerView;

    private TopMessageBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.boundaryView = find(rootView, R.id.v_top_boundary);
        // The field has the MaxHeightRecyclerView type, so if this id named a plain RecyclerView,
        // the assignment would throw ClassCastException.
        this.recyclerView = find(rootView, R.id.rv_top_message);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TopMessageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TopMessageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_top_message, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TopMessageBinding bind(View rootView) {
        return new TopMessageBinding((LinearLayout) rootView);
    }

    /**
     * Walks the subtree with findViewById and either returns a view or throws; it never returns
     * null.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

/*
 * Wraps the wpl_portal_switch tree: a FrameLayout mask and a RecyclerView list under a FrameLayout
 * root. The constructor looks up both once. inflate builds the tree without attaching, attaches it
 * only on request, then hands the root to bind for the cast and lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_portal_switch that the code uses.
 */
public final class WplPortalBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final FrameLayout mask;
    public final RecyclerView recyclerView;

    private WplPortalBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.mask = find(rootView, R.id.fl_portal_mask);
        this.recyclerView = find(rootView, R.id.rv_portal_list);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static WplPortalBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Calling the inflater with attach true would return parent instead of the root; attaching
     * manually keeps bind's argument the layout's own root.
     */
    public static WplPortalBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_portal_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplPortalBinding bind(View rootView) {
        return new WplPortalBinding((FrameLayout) rootView);
    }

    /**
     * Throws instead of returning null, so a layout edit that drops either id fails when the
     * binding is built.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

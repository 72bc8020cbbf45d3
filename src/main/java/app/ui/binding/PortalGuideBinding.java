/*
 * Wraps wpl_portal_guide: a FrameLayout root holding a mask view and a ConstraintLayout section.
 * Both are found once in the constructor through find, which throws if either id is absent, so the
 * public fields are never null after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_portal_guide that the code uses.
 */
public final class PortalGuideBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final View mask;
    public final ConstraintLayout sectionLayout;

    private PortalGuideBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.mask = find(rootView, R.id.v_guide_mask);
        this.sectionLayout = find(rootView, R.id.cl_guide_section);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static PortalGuideBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is called with attach false, and attaching is done below. As a result, the root
     * passed to bind is this layout's own root, not parent, so bind's cast can succeed.
     */
    public static PortalGuideBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_portal_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PortalGuideBinding bind(View rootView) {
        return new PortalGuideBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

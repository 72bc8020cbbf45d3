/*
 * Wraps frm_toolbar: a status bar view, a ConstraintLayout toolbar with left, center and right
 * containers, a title and subtitle, a nav layout and a divider. The constructor resolves all nine
 * views. The getters below return the same title, toolbar and right-container instances under
 * extra names, so a change made through any alias shows through every other.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout frm_toolbar that the code uses.
 */
public final class ToolbarBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final View statusBarView;
    public final ConstraintLayout toolbarLayout;
    public final LinearLayout leftContainer;
    public final LinearLayout centerLayout;
    public final TextView toolbarTitle;
    public final TextView toolbarSubTitle;
    public final LinearLayout rightContainer;
    public final FrameLayout navLayout;
    public final View dividerView;

    /**
     * The first missing id aborts the remaining lookups, so the exception names only one missing
     * view at a time, the earliest in this order.
     */
    private ToolbarBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.statusBarView = find(rootView, R.id.status_bar_view);
        this.toolbarLayout = find(rootView, R.id.toolbar_layout);
        this.leftContainer = find(rootView, R.id.toolbar_left_container);
        this.centerLayout = find(rootView, R.id.toolbar_center_layout);
        this.toolbarTitle = find(rootView, R.id.toolbar_title);
        this.toolbarSubTitle = find(rootView, R.id.toolbar_sub_title);
        this.rightContainer = find(rootView, R.id.toolbar_right_container);
        this.navLayout = find(rootView, R.id.toolbar_nav_layout);
        this.dividerView = find(rootView, R.id.toolbar_divider);
    }

    // The pages also read these views under the following names.
    public TextView getTvTitle() {
        // The same TextView as the toolbarTitle field and getTitleView; no new lookup is made.
        return toolbarTitle;
    }

    /**
     * Another alias for toolbarTitle; setting text here changes what getTvTitle returns.
     */
    public TextView getTitleView() {
        return toolbarTitle;
    }

    /**
     * Returns toolbarLayout, the same instance as getContainer.
     */
    public ConstraintLayout getClToolbar() {
        return toolbarLayout;
    }

    public ConstraintLayout getContainer() {
        return toolbarLayout;
    }

    /**
     * Returns rightContainer, whose type is LinearLayout.
     */
    public LinearLayout getFlRightContainer() {
        return rightContainer;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null, and the root is added as parent's last
     * child before binding.
     */
    public static ToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.frm_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToolbarBinding bind(View rootView) {
        return new ToolbarBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

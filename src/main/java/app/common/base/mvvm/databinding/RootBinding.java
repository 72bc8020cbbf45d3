/*
 * Binds the root and four child views of frm_base_control. inflate() builds the layout and bind()
 * wraps an existing root. Both resolve all four IDs at once, so a missing view fails at
 * construction rather than at first use.
 */
package app.common.base.mvvm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.base.mvvm.widget.MultiStateView;
import com.quaralia.ui.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The views of layout frm_base_control that the code uses.
 */
public final class RootBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final FrameLayout toolbarContainer;
    public final SmartRefreshLayout refreshLayout;
    public final MultiStateView multiStateView;
    public final ConstraintLayout contentContainer;

    private RootBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.toolbarContainer = find(rootView, R.id.fl_toolbar);
        this.refreshLayout = find(rootView, R.id.srl_refresh);
        this.multiStateView = find(rootView, R.id.multi_state_view);
        this.contentContainer = find(rootView, R.id.cl_content);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static RootBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RootBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false so the parent still supplies layout parameters, then
        // adds the view itself. An attachToParent of true needs a non-null parent.
        View root = inflater.inflate(R.layout.frm_base_control, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RootBinding bind(View rootView) {
        // The root must be a ConstraintLayout, or the cast throws ClassCastException.
        return new RootBinding((ConstraintLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            // The message names the missing view by its resource name.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

/*
 * Wraps wpl_tab_bar: a top line view and a FrameLayout bar container holding a LinearLayout tab
 * container, all under a FrameLayout root. The constructor resolves the three views once. Callers
 * inflate a new tree or bind an existing one, and bind's cast needs the root to be a FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_tab_bar that the code uses.
 */
public final class WplTabBarBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final View topLine;
    public final FrameLayout barContainer;
    public final LinearLayout tabContainer;

    private WplTabBarBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.topLine = find(rootView, R.id.v_tab_top_line);
        this.barContainer = find(rootView, R.id.fl_tab_bar);
        this.tabContainer = find(rootView, R.id.ll_tab_container);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static WplTabBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout params come from parent even when the tree is not attached. When attachToParent
     * is true, parent must be non-null.
     */
    public static WplTabBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_tab_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplTabBarBinding bind(View rootView) {
        return new WplTabBarBinding((FrameLayout) rootView);
    }

    /**
     * findViewById searches every level under the root, so tabContainer is found even if it is
     * nested inside barContainer.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

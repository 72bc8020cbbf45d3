/*
 * Wraps one wpl_tab_item: selected and unselected icons, a name, a tips text and a red-dot icon
 * under a FrameLayout root. Each inflate call builds a new tree, so every tab gets its own binding
 * and views, while bind wraps a tree that already exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_tab_item that the code uses.
 */
public final class WplTabItemBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final ImageView ivSelected;
    public final ImageView ivUnselected;
    public final TextView tvName;
    public final TextView tvTips;
    public final ImageView ivRedDot;

    private WplTabItemBinding(FrameLayout rootView) {
        this.rootView = rootView;
        // The two icon states are separate views found here. Nothing in this binding switches
        // between them, so the caller decides which one shows.
        this.ivSelected = find(rootView, R.id.iv_tab_selected);
        this.ivUnselected = find(rootView, R.id.iv_tab_unselected);
        this.tvName = find(rootView, R.id.tv_tab_name);
        this.tvTips = find(rootView, R.id.tv_tab_tips);
        this.ivRedDot = find(rootView, R.id.iv_tab_red_dot);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static WplTabItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used for layout params and, when attachToParent is true, for addView, which throws
     * NullPointerException if parent is null.
     */
    public static WplTabItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_tab_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplTabItemBinding bind(View rootView) {
        return new WplTabItemBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

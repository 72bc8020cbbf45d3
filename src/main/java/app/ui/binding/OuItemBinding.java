/*
 * Wraps one wpl_ou_item row: an index icon and two text views for the ou name and title.
 * inflate(inflater) inflates with no parent, so the root gets no parent-derived layout params. The
 * three-argument overload, given a parent, supplies them without attaching unless asked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_ou_item that the code uses.
 */
public final class OuItemBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final ImageView ivIndex;
    public final TextView tvOuName;
    public final TextView tvOuTitle;

    /**
     * Lookups search the whole tree under the root, so these ids may sit at any depth.
     */
    private OuItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ivIndex = find(rootView, R.id.iv_index);
        this.tvOuName = find(rootView, R.id.tv_ou_name);
        this.tvOuTitle = find(rootView, R.id.tv_ou_title);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static OuItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static OuItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_ou_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Does not inflate anything. The given view must already be the LinearLayout root of this
     * layout, or the cast throws ClassCastException.
     */
    public static OuItemBinding bind(View rootView) {
        return new OuItemBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

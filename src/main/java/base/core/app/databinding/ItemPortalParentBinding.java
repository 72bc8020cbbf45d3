/*
 * View binding for the portal parent item layout. inflate builds the view tree from the layout,
 * bind looks up the three child views by id and wraps them with the root, and getRoot hands the
 * root back to the caller that attaches it.
 */
package base.core.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.app.R;

/**
 * Holds the views of wpl_item_portal_parent.
 */
public final class ItemPortalParentBinding implements ViewBinding {
    /**
     * Public, so callers can read the root directly or through getRoot; both give the same
     * FrameLayout.
     */
    public final FrameLayout root;
    public final LinearLayout layoutItem;
    public final TextView tvName;
    public final ImageView ivArrow;

    private ItemPortalParentBinding(FrameLayout root, LinearLayout layoutItem, TextView tvName, ImageView ivArrow) {
        this.root = root;
        this.layoutItem = layoutItem;
        this.tvName = tvName;
        this.ivArrow = ivArrow;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    public static ItemPortalParentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemPortalParentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the parent can still supply layout params; when
        // attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.wpl_item_portal_parent, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks run in the order layout_item, tv_name, iv_arrow, so the exception names the first
     * missing id; a root that is not a FrameLayout fails with ClassCastException at the cast.
     */
    public static ItemPortalParentBinding bind(View rootView) {
        LinearLayout layoutItem = rootView.findViewById(R.id.layout_item);
        if (layoutItem == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.layout_item));
        }
        TextView tvName = rootView.findViewById(R.id.tv_name);
        if (tvName == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_name));
        }
        ImageView ivArrow = rootView.findViewById(R.id.iv_arrow);
        if (ivArrow == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_arrow));
        }
        return new ItemPortalParentBinding((FrameLayout) rootView, layoutItem, tvName, ivArrow);
    }
}

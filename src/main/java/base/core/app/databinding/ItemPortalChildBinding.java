/*
 * Binds the views of the wpl_item_portal_child layout to typed fields, either by inflating the
 * layout or by looking the views up in an existing root. bind finds each required child by id and
 * fails fast with a NullPointerException naming the missing id. The root is cast to FrameLayout.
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
 * Holds the views of wpl_item_portal_child.
 */
public final class ItemPortalChildBinding implements ViewBinding {
    public final FrameLayout root;
    public final LinearLayout layoutItem;
    public final ImageView ivIcon;
    public final TextView tvName;
    public final ImageView ivSelected;

    private ItemPortalChildBinding(FrameLayout root, LinearLayout layoutItem, ImageView ivIcon, TextView tvName, ImageView ivSelected) {
        this.root = root;
        this.layoutItem = layoutItem;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
        this.ivSelected = ivSelected;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    public static ItemPortalChildBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent, so the root's layout params from the layout file are not
        // resolved against any container.
        return inflate(inflater, null, false);
    }

    public static ItemPortalChildBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false and adds the view afterwards, so the returned root is
        // the layout's own root view rather than the parent. Passing attachToParent true with a
        // null parent throws.
        View root = inflater.inflate(R.layout.wpl_item_portal_child, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemPortalChildBinding bind(View rootView) {
        LinearLayout layoutItem = rootView.findViewById(R.id.layout_item);
        if (layoutItem == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.layout_item));
        }
        ImageView ivIcon = rootView.findViewById(R.id.iv_icon);
        if (ivIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_icon));
        }
        TextView tvName = rootView.findViewById(R.id.tv_name);
        if (tvName == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tv_name));
        }
        ImageView ivSelected = rootView.findViewById(R.id.iv_selected);
        if (ivSelected == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.iv_selected));
        }
        // The cast assumes the layout's root is a FrameLayout; binding any other root throws
        // ClassCastException after all four children have been found.
        return new ItemPortalChildBinding((FrameLayout) rootView, layoutItem, ivIcon, tvName, ivSelected);
    }
}

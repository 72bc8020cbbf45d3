/*
 * Inflates or binds the refresh-header layout and keeps its root, image and title views. Both
 * inflate overloads end in bind, which looks up the views and builds the holder.
 */
package l.core.frame.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.app.R;

/**
 * Holds the views of frm_refresh_header.
 */
public final class RefreshHeaderBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView image;
    public final TextView title;

    private RefreshHeaderBinding(LinearLayout root, ImageView image, TextView title) {
        this.root = root;
        this.image = image;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    public static RefreshHeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static RefreshHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching and then added by hand when asked, so the parent's layout
        // params still size the root; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.frm_refresh_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RefreshHeaderBinding bind(View rootView) {
        ImageView image = rootView.findViewById(R.id.image);
        // A missing view fails here with its resource name, rather than later as a null field.
        if (image == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.image));
        }
        TextView title = rootView.findViewById(R.id.title);
        if (title == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.title));
        }
        // The layout's root must be a LinearLayout, or this cast throws ClassCastException.
        return new RefreshHeaderBinding((LinearLayout) rootView, image, title);
    }
}

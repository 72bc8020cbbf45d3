/*
 * Holds the notice type and title text views of a swipe-notice item, looked up once when the
 * binding is built. Both inflate overloads end in bind, which casts the root to LinearLayout and
 * lets the constructor resolve each view through find.
 */
package app.core.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_swipe_notice_item that the code uses.
 */
public final class WplSwipeNoticeBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tvType;
    public final TextView tvTitle;

    private WplSwipeNoticeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tvType = find(rootView, R.id.tv_notice_type);
        this.tvTitle = find(rootView, R.id.tv_notice_title);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static WplSwipeNoticeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static WplSwipeNoticeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the item's own root, not the parent, so bind always
        // gets the layout root. The view is added to the parent afterwards when asked.
        View root = inflater.inflate(R.layout.wpl_swipe_notice_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplSwipeNoticeBinding bind(View rootView) {
        return new WplSwipeNoticeBinding((LinearLayout) rootView);
    }

    /**
     * Throws NullPointerException with the resource name of the ID that is not found under the
     * root.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

/*
 * Inflates the bjm_mq_web_loader layout and binds its restart view, failing at construction if
 * that view is missing; the root must be a FrameLayout.
 */
package lib.frame.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.workarea.R;

/**
 * The views of layout bjm_mq_web_loader that the code uses.
 */
public final class BjmMqWebLoaderBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final TextView restartMqView;

    private BjmMqWebLoaderBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.restartMqView = find(rootView, R.id.restart_mq_view);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static BjmMqWebLoaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BjmMqWebLoaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that root is the layout's own view; it is added to the
        // parent afterwards when asked.
        View root = inflater.inflate(R.layout.bjm_mq_web_loader, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BjmMqWebLoaderBinding((FrameLayout) root);
    }

    /**
     * The view type is inferred from the assignment, so a view of another class fails with
     * ClassCastException there; a missing view throws with the id's resource name.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

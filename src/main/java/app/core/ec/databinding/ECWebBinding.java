package app.core.ec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout ec_web that the code uses.
 */
public final class ECWebBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final FrameLayout webContainer;
    public final FrameLayout contentContainer;
    public final ProgressBar progressBar;
    // The root under the names that the callers use
    public final ConstraintLayout constraintLayout, clMainContainer;

    private ECWebBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.webContainer = find(rootView, R.id.fl_web_container);
        this.contentContainer = find(rootView, R.id.fl_container);
        this.progressBar = find(rootView, R.id.pb_web_progress);
        this.constraintLayout = this.clMainContainer = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ECWebBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ECWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ec_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ECWebBinding bind(View rootView) {
        return new ECWebBinding((ConstraintLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

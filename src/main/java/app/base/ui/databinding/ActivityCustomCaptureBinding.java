/*
 * Binds the scan screen's layout: the root frame and five child views are looked up once, at
 * construction, and kept as fields. inflate builds the layout and passes its root to bind, which
 * wraps it. A missing child view stops construction with an exception naming the absent ID.
 */
package app.base.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout activity_custom_capter that the code uses.
 */
public final class ActivityCustomCaptureBinding implements ViewBinding {

    private final FrameLayout rootView;
    public final FrameLayout scanContainer;
    public final ImageView scanLine;
    public final ImageView backButton;
    public final ImageView lightButton;
    public final ImageView galleryButton;

    private ActivityCustomCaptureBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.scanContainer = find(rootView, R.id.fl_scan_container);
        this.scanLine = find(rootView, R.id.iv_scan_line);
        this.backButton = find(rootView, R.id.iv_scan_back);
        this.lightButton = find(rootView, R.id.iv_scan_light);
        this.galleryButton = find(rootView, R.id.iv_scan_gallery);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityCustomCaptureBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCustomCaptureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated against the parent without attaching, so the root's layout params come from the
        // parent's type; addView attaches it only when asked.
        View root = inflater.inflate(R.layout.activity_custom_capter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCustomCaptureBinding bind(View rootView) {
        // The root must be a FrameLayout; any other view fails here with ClassCastException.
        return new ActivityCustomCaptureBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        // findViewById searches the whole tree under the root and returns its first match.
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

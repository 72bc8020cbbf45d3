/*
 * Binds a dialog layout holding a WebView, a content image and a close image under a FrameLayout
 * root. The binding only finds the views; it does not load content or react to clicks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_important_activity_dialog that the code uses.
 */
public final class ImportantActivityDialogBinding implements ViewBinding {

    private final FrameLayout rootView;
    /**
     * The WebView is resolved like any other child; this binding does not configure or release it.
     */
    public final WebView wvActivitiesContent;
    public final ImageView ivActivitiesContent;
    public final ImageView ivActivitiesClose;

    private ImportantActivityDialogBinding(FrameLayout rootView) {
        this.rootView = rootView;
        this.wvActivitiesContent = find(rootView, R.id.wv_activities_content);
        this.ivActivitiesContent = find(rootView, R.id.iv_activities_content);
        this.ivActivitiesClose = find(rootView, R.id.iv_activities_close);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ImportantActivityDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ImportantActivityDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When given, the parent only affects layout parameters during inflation; the view joins
        // it only through the explicit addView below.
        View root = inflater.inflate(R.layout.wpl_important_activity_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImportantActivityDialogBinding bind(View rootView) {
        return new ImportantActivityDialogBinding((FrameLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

/*
 * Collects the five views of a helper dialog: a close icon, a screenshot image, and yes, no and
 * share buttons, all children of a LinearLayout root. They are resolved once in the constructor
 * and exposed as final fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_helper_dialog that the code uses.
 */
public final class HelperDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final ImageView ivClose;
    public final ImageView ivScreenshot;
    public final Button btnYes;
    public final Button btnNo;
    public final Button btnShare;

    /**
     * Five lookups run in sequence; the first one that fails stops construction, so later fields
     * are never assigned and no partial binding is returned.
     */
    private HelperDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.ivClose = find(rootView, R.id.iv_helper_close);
        this.ivScreenshot = find(rootView, R.id.iv_helper_screenshot);
        this.btnYes = find(rootView, R.id.btn_helper_yes);
        this.btnNo = find(rootView, R.id.btn_helper_no);
        this.btnShare = find(rootView, R.id.btn_helper_share);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static HelperDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HelperDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout resource chosen here decides which ids must exist; inflating a layout missing
        // any of the five makes bind throw.
        View root = inflater.inflate(R.layout.wpl_helper_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HelperDialogBinding bind(View rootView) {
        return new HelperDialogBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

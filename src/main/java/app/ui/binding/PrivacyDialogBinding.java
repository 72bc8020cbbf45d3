/*
 * Wraps wpl_privacy_dialog: a title, a WebView, and refuse and agree buttons under a LinearLayout
 * root. Callers use inflate or bind. The constructor then resolves all four views at once, failing
 * with a NullPointerException that names the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_privacy_dialog that the code uses.
 */
public final class PrivacyDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView title;
    public final WebView webView;
    public final Button refuseButton;
    public final Button agreeButton;

    private PrivacyDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.title = find(rootView, R.id.tv_privacy_title);
        // The WebView is created by inflating the layout; this only keeps a reference to the
        // instance already in the tree.
        this.webView = find(rootView, R.id.wv_privacy);
        this.refuseButton = find(rootView, R.id.btn_privacy_refuse);
        this.agreeButton = find(rootView, R.id.btn_privacy_agree);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static PrivacyDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; otherwise parent.addView below throws
     * NullPointerException.
     */
    public static PrivacyDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_privacy_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PrivacyDialogBinding bind(View rootView) {
        return new PrivacyDialogBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

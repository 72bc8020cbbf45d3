/*
 * Wraps the wpl_checkdev_activity layout so callers reach its hint text, scan text and
 * VerifyCodeView through typed fields. Both inflate overloads inflate the layout and pass it to
 * bind, which finds the three views under the root and builds the binding, or throws if any view
 * is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.quaralia.app.R;
import com.quaralia.app.widget.verifycode.VerifyCodeView;

public final class CheckDevActivityBinding implements ViewBinding {

    public final LinearLayout root;

    public final TextView hintText;

    public final TextView scanText;

    public final VerifyCodeView verifyCodeView;

    public CheckDevActivityBinding(LinearLayout rootView, TextView hintText,
            TextView scanText, VerifyCodeView verifyCodeView) {
        this.root = rootView;
        this.hintText = hintText;
        this.scanText = scanText;
        this.verifyCodeView = verifyCodeView;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Looks up btn_hint, btn_scan and verifycode in that order, and the first null stops the
     * chain. For example, a layout without btn_scan makes the exception carry a resource name of
     * the form package:id/btn_scan. rootView must be a LinearLayout, or the cast throws
     * ClassCastException.
     */
    public static CheckDevActivityBinding bind(View rootView) {
        // id keeps the last looked-up view id so a missing view can be reported by name.
        int id;
        missingId: {
            id = R.id.btn_hint;
            TextView hintText = rootView.findViewById(id);
            if (hintText != null) {
                id = R.id.btn_scan;
                TextView scanText = rootView.findViewById(id);
                if (scanText != null) {
                    id = R.id.verifycode;
                    VerifyCodeView verifyCodeView = rootView.findViewById(id);
                    if (verifyCodeView != null) {
                        return new CheckDevActivityBinding((LinearLayout) rootView, hintText, scanText, verifyCodeView);
                    }
                }
            }
            break missingId;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static CheckDevActivityBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CheckDevActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false, inflate returns the new view itself, which bind needs. parent
        // only supplies layout params, and the attach happens below, so attachToParent true needs
        // a non-null parent.
        View root = inflater.inflate(R.layout.wpl_checkdev_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}

/*
 * Holds the header, message, custom-content container and the negative and positive text views of
 * a dialog layout, resolved once when the binding is built. inflate inflates without attaching and
 * optionally adds the root to the parent. bind then casts the root to LinearLayout, and the
 * constructor looks up each view through find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout ec_dialog that the code uses.
 */
public final class EcDialogBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tvHeader;
    public final TextView tvMessage;
    public final LinearLayout customContainer;
    public final TextView tvNegative;
    public final TextView tvPositive;

    private EcDialogBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // Lookups run in field order. The first missing ID ends construction with find's
        // exception, so no partly filled binding is returned.
        this.tvHeader = find(rootView, R.id.tv_ec_dialog_header);
        this.tvMessage = find(rootView, R.id.tv_ec_dialog_message);
        this.customContainer = find(rootView, R.id.ll_ec_dialog_custom);
        this.tvNegative = find(rootView, R.id.tv_ec_dialog_negative);
        this.tvPositive = find(rootView, R.id.tv_ec_dialog_positive);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static EcDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static EcDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.ec_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EcDialogBinding bind(View rootView) {
        // A root that is not a LinearLayout fails here with ClassCastException, before any lookup.
        return new EcDialogBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

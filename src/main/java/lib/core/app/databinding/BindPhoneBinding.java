/*
 * Wraps an inflated bind_phone layout: inflate builds the tree and passes its root to bind, whose
 * constructor looks up the two inputs and two buttons by id once, so callers reach them through
 * fields.
 */
package lib.core.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.app.R;

/**
 * View binding of layout/bind_phone.xml: one field for each view with an id.
 */
public final class BindPhoneBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final EditText etPhone;
    public final EditText etVerification;
    public final Button btnBind;
    public final Button btnGetVerification;

    private BindPhoneBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.etPhone = rootView.findViewById(R.id.et_phone);
        this.etVerification = rootView.findViewById(R.id.et_verification);
        this.btnBind = rootView.findViewById(R.id.btn_bind);
        this.btnGetVerification = rootView.findViewById(R.id.btn_get_verification);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static BindPhoneBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attachToRoot false returns the layout's own root for bind to cast; parent
     * only lends layout params here, and the root joins it only when attachToParent is true.
     */
    public static BindPhoneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bind_phone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The view must be a LinearLayout root, or the cast throws ClassCastException.
     */
    public static BindPhoneBinding bind(View view) {
        return new BindPhoneBinding((LinearLayout) view);
    }
}

/*
 * Wraps an inflated login_device_code layout: bind casts the root and the constructor looks up the
 * error text, the code entry view and the tip text by id, so the page reads them through fields.
 */
package lib.core.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.quaralia.app.widget.verifycode.VerifyCodeView;

import com.quaralia.app.R;

/**
 * View binding of layout/login_device_code.xml: one field for each view with an id.
 */
public final class LoginDeviceCodeBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView errorText;
    public final VerifyCodeView verifyCodeView;
    public final TextView tipText;

    /**
     * Each lookup runs once here and the fields are final, so they keep these view instances for
     * the binding's life.
     */
    private LoginDeviceCodeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.errorText = rootView.findViewById(R.id.error_text);
        this.verifyCodeView = rootView.findViewById(R.id.verify_code_view);
        this.tipText = rootView.findViewById(R.id.tip_text);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoginDeviceCodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root comes back unattached, then joins parent only when attachToParent is true;
     * inflate(inflater) passes a null parent and false.
     */
    public static LoginDeviceCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.login_device_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginDeviceCodeBinding bind(View view) {
        return new LoginDeviceCodeBinding((LinearLayout) view);
    }
}

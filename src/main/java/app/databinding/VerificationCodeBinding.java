// Generated-form view binding for layout verification_code (Android's build generates this class; written by hand here)
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.app.R;

/**
 * Holds the tip text, code field, and send and next buttons of the verification-code layout, each
 * looked up once in bind and passed to the private constructor.
 */
public final class VerificationCodeBinding implements ViewBinding {
    private final LinearLayout rootView;

    public final TextView tvCodeTip;
    public final EditText etCode;
    public final Button btnSendCode;
    public final Button btnNext;

    private VerificationCodeBinding(LinearLayout rootView, TextView tvCodeTip, EditText etCode, Button btnSendCode, Button btnNext) {
        this.rootView = rootView;
        this.tvCodeTip = tvCodeTip;
        this.etCode = etCode;
        this.btnSendCode = btnSendCode;
        this.btnNext = btnNext;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static VerificationCodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VerificationCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, so the returned view is the layout's own root, which bind
        // casts to LinearLayout. When asked, the parent gets it afterwards.
        View root = inflater.inflate(R.layout.verification_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static VerificationCodeBinding bind(View rootView) {
        int id;
        // Each step stores the ID before its lookup, so a break out of this block leaves id set to
        // the first missing view, and the code after the block reports that ID.
        missingId: {
            id = R.id.tv_code_tip;
            TextView tvCodeTip = rootView.findViewById(id);
            if (tvCodeTip == null) {
                break missingId;
            }
            id = R.id.et_code;
            EditText etCode = rootView.findViewById(id);
            if (etCode == null) {
                break missingId;
            }
            id = R.id.btn_send_code;
            Button btnSendCode = rootView.findViewById(id);
            if (btnSendCode == null) {
                break missingId;
            }
            id = R.id.btn_next;
            Button btnNext = rootView.findViewById(id);
            if (btnNext == null) {
                break missingId;
            }
            // Reached only when all four views were found. A root that is not a LinearLayout
            // throws ClassCastException here.
            return new VerificationCodeBinding((LinearLayout) rootView, tvCodeTip, etCode, btnSendCode, btnNext);
        }
        // The exception names the first view missing in check order. For example, when only
        // btn_send_code and btn_next are absent, it names btn_send_code, since that one is checked
        // first.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}

package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.workarea.R;

/**
 * The views of layout verification_code that the code uses.
 */
public final class VerificationCodeBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final TextView tvCodeTip;
    public final EditText etCode;
    public final TextView btnSendCode;
    public final TextView btnNext;

    private VerificationCodeBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.tvCodeTip = find(rootView, R.id.tv_code_tip);
        this.etCode = find(rootView, R.id.et_code);
        this.btnSendCode = find(rootView, R.id.btn_send_code);
        this.btnNext = find(rootView, R.id.btn_next);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static VerificationCodeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static VerificationCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.verification_code, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new VerificationCodeBinding((LinearLayout) root);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

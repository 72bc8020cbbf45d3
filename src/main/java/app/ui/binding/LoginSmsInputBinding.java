/*
 * Binds the phone-entry step of an SMS login: a phone input, a clear icon and a next button under
 * a LinearLayout root. The factories create or wrap the view tree, and the constructor fills the
 * three fields once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_login_sms_input that the code uses.
 */
public final class LoginSmsInputBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final EditText phoneEdit;
    /**
     * Typed as ImageView, so the id iv_sms_phone_clear must point to an ImageView or a subclass.
     */
    public final ImageView clearButton;
    public final Button nextButton;

    private LoginSmsInputBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.phoneEdit = find(rootView, R.id.et_sms_phone);
        this.clearButton = find(rootView, R.id.iv_sms_phone_clear);
        this.nextButton = find(rootView, R.id.btn_sms_next);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoginSmsInputBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginSmsInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_login_sms_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginSmsInputBinding bind(View rootView) {
        // Wraps an existing root without inflating, so it works on a view built elsewhere, as long
        // as that view is a LinearLayout holding all three ids.
        return new LoginSmsInputBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

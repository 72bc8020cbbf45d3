/*
 * Wraps the forgotten-password input layout. Both inflate overloads go through bind, and the
 * constructor looks up the next button and the login id field on the root.
 */
package lib.base.app.binding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.app.R;

/**
 * View binding of layout/activity_forget_pwd_input.xml: one field for each view with an id.
 */
public final class ActivityForgetPwdInputBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Button nextButton;
    public final EditText loginIdInput;

    private ActivityForgetPwdInputBinding(LinearLayout rootView) {
        this.rootView = rootView;
        // findViewById gives null for an id absent from the layout, and these fields keep whatever
        // it returns.
        this.nextButton = rootView.findViewById(R.id.next_button);
        this.loginIdInput = rootView.findViewById(R.id.login_id_input);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityForgetPwdInputBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityForgetPwdInputBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Not attached during inflation; when attachToParent is true the root is added afterwards,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_forget_pwd_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityForgetPwdInputBinding bind(View view) {
        return new ActivityForgetPwdInputBinding((LinearLayout) view);
    }
}

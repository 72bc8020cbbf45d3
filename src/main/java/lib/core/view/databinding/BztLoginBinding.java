package lib.core.view.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.quaralia.workarea.R;

/**
 * The views of layout bzt_login that the code uses.
 */
public final class BztLoginBinding implements ViewBinding {

    private final ConstraintLayout rootView;
    public final View focusHolder;
    public final TextView loginTipView;
    public final EditText accountInput;
    public final ImageView accountDropdownButton;
    public final ImageView clearAccountButton;
    public final RecyclerView accountList;
    public final LinearLayout passwordModeLayout;
    public final EditText passwordInput;
    public final ImageView togglePasswordButton;
    public final LinearLayout smsModeLayout;
    public final EditText codeInput;
    public final TextView sendCodeButton;
    public final ImageView secretCheckBox;
    public final TextView loginButton;
    public final LinearLayout loginModeSwitch;
    public final ImageView modeIcon;
    public final TextView modeLabel;
    public final TextView helpView;
    public final View bottomAnchor;

    private BztLoginBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.focusHolder = find(rootView, R.id.focus_holder);
        this.loginTipView = find(rootView, R.id.login_tip_view);
        this.accountInput = find(rootView, R.id.account_input);
        this.accountDropdownButton = find(rootView, R.id.account_dropdown_button);
        this.clearAccountButton = find(rootView, R.id.clear_account_button);
        this.accountList = find(rootView, R.id.account_list);
        this.passwordModeLayout = find(rootView, R.id.password_mode_layout);
        this.passwordInput = find(rootView, R.id.password_input);
        this.togglePasswordButton = find(rootView, R.id.toggle_password_button);
        this.smsModeLayout = find(rootView, R.id.sms_mode_layout);
        this.codeInput = find(rootView, R.id.code_input);
        this.sendCodeButton = find(rootView, R.id.send_code_button);
        this.secretCheckBox = find(rootView, R.id.secret_check_box);
        this.loginButton = find(rootView, R.id.login_button);
        this.loginModeSwitch = find(rootView, R.id.login_mode_switch);
        this.modeIcon = find(rootView, R.id.mode_icon);
        this.modeLabel = find(rootView, R.id.mode_label);
        this.helpView = find(rootView, R.id.help_view);
        this.bottomAnchor = find(rootView, R.id.bottom_anchor);
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static BztLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BztLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bzt_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BztLoginBinding((ConstraintLayout) root);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

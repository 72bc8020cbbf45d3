// Generated-form view binding for layout bzt_login (Android's build generates this class; written by hand here)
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
import com.quaralia.app.R;

/**
 * Holds the root and the twenty views of layout bzt_login, each found by id. Instances come only
 * from bind, called directly or through inflate, so a binding exists only when every view was
 * found.
 */
public final class BztLoginBinding implements ViewBinding {
    /**
     * The layout's root, returned by getRoot; bind casts the given view to ConstraintLayout, so a
     * root of another type throws ClassCastException there.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public view field is non-null, because bind throws before construction when any lookup
     * returns null.
     */
    public final View focusHolder;
    public final EditText accountInput;
    public final ImageView clearAccountButton;
    public final ImageView accountDropdownButton;
    public final RecyclerView accountList;
    public final LinearLayout passwordModeLayout;
    public final EditText passwordInput;
    public final ImageView togglePasswordButton;
    public final LinearLayout smsModeLayout;
    public final EditText codeInput;
    public final TextView sendCodeButton;
    public final TextView loginTipView;
    public final TextView loginButton;
    public final LinearLayout loginModeSwitch;
    public final ImageView modeIcon;
    public final TextView modeLabel;
    public final ImageView secretCheckBox;
    public final TextView helpView;
    public final View bottomAnchor;
    public final TextView tvNotice1;

    /**
     * Private; the arguments follow the same order as the fields and as the lookups in bind.
     */
    private BztLoginBinding(ConstraintLayout rootView, View focusHolder, EditText accountInput, ImageView clearAccountButton, ImageView accountDropdownButton, RecyclerView accountList, LinearLayout passwordModeLayout, EditText passwordInput, ImageView togglePasswordButton, LinearLayout smsModeLayout, EditText codeInput, TextView sendCodeButton, TextView loginTipView, TextView loginButton, LinearLayout loginModeSwitch, ImageView modeIcon, TextView modeLabel, ImageView secretCheckBox, TextView helpView, View bottomAnchor, TextView tvNotice1) {
        this.rootView = rootView;
        this.focusHolder = focusHolder;
        this.accountInput = accountInput;
        this.clearAccountButton = clearAccountButton;
        this.accountDropdownButton = accountDropdownButton;
        this.accountList = accountList;
        this.passwordModeLayout = passwordModeLayout;
        this.passwordInput = passwordInput;
        this.togglePasswordButton = togglePasswordButton;
        this.smsModeLayout = smsModeLayout;
        this.codeInput = codeInput;
        this.sendCodeButton = sendCodeButton;
        this.loginTipView = loginTipView;
        this.loginButton = loginButton;
        this.loginModeSwitch = loginModeSwitch;
        this.modeIcon = modeIcon;
        this.modeLabel = modeLabel;
        this.secretCheckBox = secretCheckBox;
        this.helpView = helpView;
        this.bottomAnchor = bottomAnchor;
        this.tvNotice1 = tvNotice1;
    }

    /**
     * Required by ViewBinding; it returns the narrower ConstraintLayout type instead of View.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a parent and is not attached
     * to anything.
     */
    public static BztLoginBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static BztLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always passes false, so the inflater never attaches the root; when attachToParent is
        // set, addView below does it, and bind then works on the same root either way.
        View root = inflater.inflate(R.layout.bzt_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws NullPointerException here if the inflated layout lacks any of the ids.
        return bind(root);
    }

    /**
     * Looks up the ids one by one under rootView, in field order, and stops at the first one that
     * is missing; findViewById searches the whole subtree, rootView included.
     */
    public static BztLoginBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was not
        // found.
        int id;
        // A labeled block: each failed lookup breaks out of it to the throw below, and only a run
        // through all twenty lookups reaches the return.
        missingId: {
            id = R.id.focus_holder;
            View focusHolder = rootView.findViewById(id);
            if (focusHolder == null) {
                break missingId;
            }
            id = R.id.account_input;
            EditText accountInput = rootView.findViewById(id);
            if (accountInput == null) {
                break missingId;
            }
            id = R.id.clear_account_button;
            ImageView clearAccountButton = rootView.findViewById(id);
            if (clearAccountButton == null) {
                break missingId;
            }
            id = R.id.account_dropdown_button;
            ImageView accountDropdownButton = rootView.findViewById(id);
            if (accountDropdownButton == null) {
                break missingId;
            }
            // The found view is cast on assignment, so a view with this id but of another class
            // fails with ClassCastException rather than with the missing-view error.
            id = R.id.account_list;
            RecyclerView accountList = rootView.findViewById(id);
            if (accountList == null) {
                break missingId;
            }
            id = R.id.password_mode_layout;
            LinearLayout passwordModeLayout = rootView.findViewById(id);
            if (passwordModeLayout == null) {
                break missingId;
            }
            id = R.id.password_input;
            EditText passwordInput = rootView.findViewById(id);
            if (passwordInput == null) {
                break missingId;
            }
            id = R.id.toggle_password_button;
            ImageView togglePasswordButton = rootView.findViewById(id);
            if (togglePasswordButton == null) {
                break missingId;
            }
            id = R.id.sms_mode_layout;
            LinearLayout smsModeLayout = rootView.findViewById(id);
            if (smsModeLayout == null) {
                break missingId;
            }
            id = R.id.code_input;
            EditText codeInput = rootView.findViewById(id);
            if (codeInput == null) {
                break missingId;
            }
            id = R.id.send_code_button;
            TextView sendCodeButton = rootView.findViewById(id);
            if (sendCodeButton == null) {
                break missingId;
            }
            id = R.id.login_tip_view;
            TextView loginTipView = rootView.findViewById(id);
            if (loginTipView == null) {
                break missingId;
            }
            id = R.id.login_button;
            TextView loginButton = rootView.findViewById(id);
            if (loginButton == null) {
                break missingId;
            }
            id = R.id.login_mode_switch;
            LinearLayout loginModeSwitch = rootView.findViewById(id);
            if (loginModeSwitch == null) {
                break missingId;
            }
            id = R.id.mode_icon;
            ImageView modeIcon = rootView.findViewById(id);
            if (modeIcon == null) {
                break missingId;
            }
            id = R.id.mode_label;
            TextView modeLabel = rootView.findViewById(id);
            if (modeLabel == null) {
                break missingId;
            }
            id = R.id.secret_check_box;
            ImageView secretCheckBox = rootView.findViewById(id);
            if (secretCheckBox == null) {
                break missingId;
            }
            id = R.id.help_view;
            TextView helpView = rootView.findViewById(id);
            if (helpView == null) {
                break missingId;
            }
            id = R.id.bottom_anchor;
            View bottomAnchor = rootView.findViewById(id);
            if (bottomAnchor == null) {
                break missingId;
            }
            id = R.id.tv_notice1;
            TextView tvNotice1 = rootView.findViewById(id);
            if (tvNotice1 == null) {
                break missingId;
            }
            // Every lookup succeeded; the cast ties the binding to a ConstraintLayout root.
            return new BztLoginBinding((ConstraintLayout) rootView, focusHolder, accountInput, clearAccountButton, accountDropdownButton, accountList, passwordModeLayout, passwordInput, togglePasswordButton, smsModeLayout, codeInput, sendCodeButton, loginTipView, loginButton, loginModeSwitch, modeIcon, modeLabel, secretCheckBox, helpView, bottomAnchor, tvNotice1);
        }
        // Reached only through a break; getResourceName turns the last id tried into its full name
        // of package, type and entry for the message.
        String resourceName = rootView.getResources().getResourceName(id);
        // The message ends with that resource name, so the exception tells which view the layout
        // lacks.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}

/*
 * Wraps an inflated login_password layout: inflate builds the tree, bind casts its root, and the
 * constructor finds the twelve views by id once, among them the password input and its toggle, the
 * login button, the container of other login ways and the avatar, so the page uses fields instead
 * of repeated lookups.
 */
package lib.core.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Button;

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.quaralia.app.v820.widget.view.head.HeadImageView;

import com.quaralia.app.R;

/**
 * View binding of layout/login_password.xml: one field for each view with an id.
 */
public final class LoginPasswordBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView nameText;
    /**
     * Typed as QMUIRoundButton, so R.id.login_button must name that widget in the layout; a
     * different class fails the assignment with ClassCastException.
     */
    public final QMUIRoundButton loginButton;
    public final EditText passwordInput;
    public final ImageView togglePasswordButton;
    public final LinearLayout loginWayContainer;
    public final Button helpButton;
    public final Button backButton;
    public final Button sendSmsButton;
    public final Button faceLoginButton;
    /**
     * Likewise a HeadImageView, not a plain ImageView.
     */
    public final HeadImageView avatarView;
    public final ImageView logoView;
    public final TextView titleView;

    /**
     * Lookups are unchecked: a view id absent from the layout leaves its field null rather than
     * failing here.
     */
    private LoginPasswordBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.nameText = rootView.findViewById(R.id.name_text);
        this.loginButton = rootView.findViewById(R.id.login_button);
        this.passwordInput = rootView.findViewById(R.id.password_input);
        this.togglePasswordButton = rootView.findViewById(R.id.toggle_password_button);
        this.loginWayContainer = rootView.findViewById(R.id.login_way_container);
        this.helpButton = rootView.findViewById(R.id.help_button);
        this.backButton = rootView.findViewById(R.id.back_button);
        this.sendSmsButton = rootView.findViewById(R.id.send_sms_button);
        this.faceLoginButton = rootView.findViewById(R.id.face_login_button);
        this.avatarView = rootView.findViewById(R.id.avatar_view);
        this.logoView = rootView.findViewById(R.id.logo_view);
        this.titleView = rootView.findViewById(R.id.title_view);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoginPasswordBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is false so the return is the layout's root; addView joins it to parent only
     * when attachToParent is true.
     */
    public static LoginPasswordBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.login_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginPasswordBinding bind(View view) {
        return new LoginPasswordBinding((LinearLayout) view);
    }
}

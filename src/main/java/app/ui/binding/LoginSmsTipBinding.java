/*
 * Holds the views of an SMS-login tip: an icon, a title text, a phone text, and resend and
 * login-ways buttons. inflate builds the layout and the constructor resolves all five, fixed as
 * final fields for the life of the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_login_sms_tip that the code uses.
 */
public final class LoginSmsTipBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final ImageView iconView;
    public final TextView titleText;
    /**
     * The binding sets no text here; filling this view is left to the code that holds the binding.
     */
    public final TextView phoneText;
    public final Button resendButton;
    public final Button loginWaysButton;

    private LoginSmsTipBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.iconView = find(rootView, R.id.iv_sms_tip_icon);
        this.titleText = find(rootView, R.id.tv_sms_tip_title);
        this.phoneText = find(rootView, R.id.tv_sms_tip_phone);
        this.resendButton = find(rootView, R.id.btn_sms_tip_resend);
        this.loginWaysButton = find(rootView, R.id.btn_sms_tip_login_ways);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoginSmsTipBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * For example, inflate(inflater, container, true) builds the tree, adds it to container, then
     * binds; with false the same tree comes back unattached.
     */
    public static LoginSmsTipBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.wpl_login_sms_tip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginSmsTipBinding bind(View rootView) {
        return new LoginSmsTipBinding((LinearLayout) rootView);
    }

    /**
     * Lookups search only within rootView, so views with these ids elsewhere in the window are not
     * picked up.
     */
    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

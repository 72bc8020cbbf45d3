/*
 * Holds the views of a set-new-password screen: two password fields, each with a toggle image, and
 * a confirm button. The constructor pairs each field with its own toggle id, and callers reach all
 * five as final fields after inflate or bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.quaralia.ui.R;

/**
 * The views of layout wpl_login_set_new_pwd that the code uses.
 */
public final class LoginSetNewPwdBinding implements ViewBinding {

    private final LinearLayout rootView;
    public final EditText newPwdEdit;
    /**
     * This toggle is a separate view from the confirm field's toggle, so wiring one does not
     * affect the other.
     */
    public final ImageView toggleNewPwdImage;
    public final EditText confirmPwdEdit;
    public final ImageView toggleConfirmPwdImage;
    /**
     * Typed as QMUIRoundButton, so the confirm id must map to that widget class in the layout.
     */
    public final QMUIRoundButton confirmButton;

    private LoginSetNewPwdBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.newPwdEdit = find(rootView, R.id.et_new_pwd);
        this.toggleNewPwdImage = find(rootView, R.id.iv_toggle_new_pwd);
        this.confirmPwdEdit = find(rootView, R.id.et_confirm_pwd);
        this.toggleConfirmPwdImage = find(rootView, R.id.iv_toggle_confirm_pwd);
        this.confirmButton = find(rootView, R.id.btn_set_new_pwd_confirm);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoginSetNewPwdBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LoginSetNewPwdBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Both inflate overloads end here, so this is the only place the layout resource is named.
        View root = inflater.inflate(R.layout.wpl_login_set_new_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LoginSetNewPwdBinding bind(View rootView) {
        return new LoginSetNewPwdBinding((LinearLayout) rootView);
    }

    private static <T extends View> T find(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}

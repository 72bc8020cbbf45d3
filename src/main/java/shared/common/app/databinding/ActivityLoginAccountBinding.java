/*
 * Gives typed access to the views of the login account layout. inflate() builds the view tree from
 * the layout resource, attaches it if asked, and hands the root to bind(). bind() calls the
 * private constructor, which looks up each id once and keeps each view in a final field. Callers
 * then use the fields and getRoot() instead of calling findViewById themselves.
 */
package shared.common.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;

/**
 * View binding of layout/activity_login_account.xml: one field for each view with an id.
 */
public final class ActivityLoginAccountBinding implements ViewBinding {
    /**
     * The inflated tree itself; every other field is a view found inside it, and getRoot() returns
     * it.
     */
    private final ConstraintLayout rootView;
    public final ImageView ivClear;
    public final ImageView ivAccountArrow;
    public final ImageView ivPasswordToggle;
    public final TextView tvForgetPassword;
    public final QMUIRoundButton btnLogin;
    public final TextView tvSmsLogin;
    public final TextView tvChangeEnv;
    public final ImageView ivPrivacyCheck;
    public final ImageView ivLogo;
    public final EditText etAccount;
    public final View layoutThirdAuth;
    public final TextView tvTitle;
    public final EditText etPassword;
    public final View layoutFaceLogin;
    public final View viewDivider;
    public final TextView tvSubtitle;
    public final TextView tvDescription;
    public final TextView tvError;
    public final RecyclerView rvAccountList;
    public final TextView tvVersion;
    public final TextView tvPrivacy;

    /**
     * Each lookup searches the whole tree under rootView. An id missing from the layout leaves its
     * field null rather than failing, and a view whose class does not match the field's type
     * throws a ClassCastException at the assignment.
     */
    private ActivityLoginAccountBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        this.ivClear = rootView.findViewById(R.id.iv_clear);
        this.ivAccountArrow = rootView.findViewById(R.id.iv_account_arrow);
        this.ivPasswordToggle = rootView.findViewById(R.id.iv_password_toggle);
        this.tvForgetPassword = rootView.findViewById(R.id.tv_forget_password);
        this.btnLogin = rootView.findViewById(R.id.btn_login);
        this.tvSmsLogin = rootView.findViewById(R.id.tv_sms_login);
        this.tvChangeEnv = rootView.findViewById(R.id.tv_change_env);
        this.ivPrivacyCheck = rootView.findViewById(R.id.iv_privacy_check);
        this.ivLogo = rootView.findViewById(R.id.iv_logo);
        this.etAccount = rootView.findViewById(R.id.et_account);
        this.layoutThirdAuth = rootView.findViewById(R.id.layout_third_auth);
        this.tvTitle = rootView.findViewById(R.id.tv_title);
        this.etPassword = rootView.findViewById(R.id.et_password);
        this.layoutFaceLogin = rootView.findViewById(R.id.layout_face_login);
        this.viewDivider = rootView.findViewById(R.id.view_divider);
        this.tvSubtitle = rootView.findViewById(R.id.tv_subtitle);
        this.tvDescription = rootView.findViewById(R.id.tv_description);
        this.tvError = rootView.findViewById(R.id.tv_error);
        this.rvAccountList = rootView.findViewById(R.id.rv_account_list);
        this.tvVersion = rootView.findViewById(R.id.tv_version);
        this.tvPrivacy = rootView.findViewById(R.id.tv_privacy);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so nothing is attached and the root's XML layout parameters are
     * not resolved against any container.
     */
    public static ActivityLoginAccountBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityLoginAccountBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false and adding the view afterwards lets parent's layout
        // parameters apply, while still returning the layout's root rather than the parent. When
        // attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.activity_login_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The view passed in must be the root of this layout, a ConstraintLayout; any other view type
     * fails the cast.
     */
    public static ActivityLoginAccountBinding bind(View view) {
        return new ActivityLoginAccountBinding((ConstraintLayout) view);
    }
}

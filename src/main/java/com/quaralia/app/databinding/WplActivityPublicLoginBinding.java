/*
 * Binds the public login layout, whose many views include two tabs with indicators, three text
 * inputs with clear icons and leading icons, two buttons and several text views. inflate builds
 * the tree and optionally attaches it to a parent. bind casts the root to ConstraintLayout, and
 * the constructor runs every lookup exactly once. Callers then use the public final fields.
 */
package com.quaralia.app.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * View binding of layout/wpl_activity_public_login.xml: one field for each view with an id.
 */
public final class WplActivityPublicLoginBinding implements ViewBinding {
    private final ConstraintLayout rootView;
    /**
     * layoutContent is a LinearLayout inside the ConstraintLayout root, not the root itself;
     * getRoot returns the root.
     */
    public final LinearLayout layoutContent;
    public final Button btnLogin;
    public final Button btnSendCode;
    public final TextView tvPersonalTab;
    public final TextView tvEnterpriseTab;
    /**
     * The two indicators and viewEnterpriseAccountLine are typed as plain View, so without a cast
     * only View methods can be called on them.
     */
    public final View viewPersonalIndicator;
    public final View viewEnterpriseIndicator;
    public final TextView tvPrivacyTip;
    public final TextView tvForgetPassword;
    public final TextView tvForgetAccount;
    public final TextView tvRegister;
    public final ImageView ivAgree;
    public final TextView tvSwitchLoginMode;
    public final EditText etAccount;
    public final ImageView ivClearAccount;
    public final EditText etPassword;
    public final EditText etEnterpriseAccount;
    public final ImageView ivClearPassword;
    public final ImageView ivClearEnterpriseAccount;
    public final ImageView ivPasswordEye;
    public final TextView tvErrorTip;
    public final ImageView ivEnterpriseAccountIcon;
    public final View viewEnterpriseAccountLine;
    public final ImageView ivAccountIcon;
    public final ImageView ivPasswordIcon;

    private WplActivityPublicLoginBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches the tree under the root once, here at construction; a missing id
        // leaves its field null instead of throwing.
        this.layoutContent = rootView.findViewById(R.id.layout_content);
        this.btnLogin = rootView.findViewById(R.id.btn_login);
        this.btnSendCode = rootView.findViewById(R.id.btn_send_code);
        this.tvPersonalTab = rootView.findViewById(R.id.tv_personal_tab);
        this.tvEnterpriseTab = rootView.findViewById(R.id.tv_enterprise_tab);
        this.viewPersonalIndicator = rootView.findViewById(R.id.view_personal_indicator);
        this.viewEnterpriseIndicator = rootView.findViewById(R.id.view_enterprise_indicator);
        this.tvPrivacyTip = rootView.findViewById(R.id.tv_privacy_tip);
        this.tvForgetPassword = rootView.findViewById(R.id.tv_forget_password);
        this.tvForgetAccount = rootView.findViewById(R.id.tv_forget_account);
        this.tvRegister = rootView.findViewById(R.id.tv_register);
        this.ivAgree = rootView.findViewById(R.id.iv_agree);
        this.tvSwitchLoginMode = rootView.findViewById(R.id.tv_switch_login_mode);
        this.etAccount = rootView.findViewById(R.id.et_account);
        this.ivClearAccount = rootView.findViewById(R.id.iv_clear_account);
        this.etPassword = rootView.findViewById(R.id.et_password);
        this.etEnterpriseAccount = rootView.findViewById(R.id.et_enterprise_account);
        this.ivClearPassword = rootView.findViewById(R.id.iv_clear_password);
        this.ivClearEnterpriseAccount = rootView.findViewById(R.id.iv_clear_enterprise_account);
        this.ivPasswordEye = rootView.findViewById(R.id.iv_password_eye);
        this.tvErrorTip = rootView.findViewById(R.id.tv_error_tip);
        this.ivEnterpriseAccountIcon = rootView.findViewById(R.id.iv_enterprise_account_icon);
        this.viewEnterpriseAccountLine = rootView.findViewById(R.id.view_enterprise_account_line);
        this.ivAccountIcon = rootView.findViewById(R.id.iv_account_icon);
        this.ivPasswordIcon = rootView.findViewById(R.id.iv_password_icon);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static WplActivityPublicLoginBinding inflate(LayoutInflater inflater) {
        // The one-argument form passes a null parent, so the root's layout_ attributes in the XML
        // are not turned into layout params.
        return inflate(inflater, null, false);
    }

    public static WplActivityPublicLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the inflater returns the inflated root rather than the
        // parent; the parent, when given, only supplies layout params.
        View root = inflater.inflate(R.layout.wpl_activity_public_login, parent, false);
        if (attachToParent) {
            // Adding the view here, separately, keeps root pointing at the layout's own root. A
            // null parent combined with attachToParent true throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    public static WplActivityPublicLoginBinding bind(View view) {
        // Throws ClassCastException when the view is not a ConstraintLayout.
        return new WplActivityPublicLoginBinding((ConstraintLayout) view);
    }
}

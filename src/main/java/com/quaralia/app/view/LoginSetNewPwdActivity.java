/*
 * Collects a new password twice, requires both trimmed entries to be non-empty and equal, then
 * submits it along one of two paths chosen by AppTypeStore.INSTANCE.isPlatformApp(). In platform
 * mode the password goes to LoginModel.updatePassword together with the loginid and smscode
 * extras. Otherwise presenter.changePassword gets the loginid and code extras. The page finishes
 * with result 100 on success and 101 from the close icon. A failure only shows a toast and keeps
 * the page open, so the user can edit and submit again.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginSetNewPwd;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;
import app.core.main.component.factory.ComponentFactory;
import app.home.contract.LoginSetNewPwdView;
import app.ui.binding.LoginSetNewPwdBinding;
import app.valvirio.auth.AppTypeStore;
import app.login.LoginModel;

/**
 * 设置新密码页面
 * <p>
 * 【平台模式】通过 LoginModel 提交新密码，成功时 setResult(100)，失败时走 onModifyPwdFailed
 * 【传统模式】通过 ILoginSetNewPwd.IPresenter.changePassword 修改密码
 */
@Route(path = "/activity/loginsetnewpwd")
public class LoginSetNewPwdActivity extends FrmBaseActivity implements LoginSetNewPwdView {
    /**
     * Built by ComponentFactory in createPresenter and started once in onCreate; submission goes
     * through it only in traditional mode.
     */
    public ILoginSetNewPwd.IPresenter presenter;

    /**
     * Filled from intent extras in onCreate. smsCode is assigned only in platform mode and code
     * only in traditional mode, so the unused one keeps its empty default.
     */
    public String loginId = "";
    public String code = "";
    public String smsCode = "";

    // 【平台模式】提交新密码用的登录模型
    public LoginModel repository = new LoginModel();

    /**
     * Inflated in onCreate before setLayout; every view access below goes through it.
     */
    public LoginSetNewPwdBinding binding;  // ViewBinding

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginSetNewPwdBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left);

        // submitNewPassword repeats this same mode check, and the extra read here (smscode or
        // code) is the one its branch passes on.
        if (AppTypeStore.INSTANCE.isPlatformApp()) {
            // 【平台模式】接收loginid和smscode
            loginId = getIntent().getStringExtra("loginid");
            smsCode = getIntent().getStringExtra("smscode");
        } else {
            // 【传统模式】接收loginid和code
            loginId = getIntent().getStringExtra("loginid");
            code = getIntent().getStringExtra("code");
        }
        initView();

        // The presenter is created in both modes, even though platform mode submits through
        // repository instead.
        presenter = createPresenter();
        presenter.start();

    }

    public ILoginSetNewPwd.IPresenter createPresenter() {
        // The cast throws ClassCastException if the component registered under this name does not
        // implement IPresenter.
        return (ILoginSetNewPwd.IPresenter) ComponentFactory.create("LoginSetNewPwdPresenter", pageControl, this);
    }

    /**
     * 确认按钮点击：校验两次输入的新密码
     * <p>
     * 【平台模式】调用 repository.updatePassword 提交新密码，成功 setResult(100) 并关闭页面
     * <p>
     * 【传统模式】调用 presenter.changePassword(loginId, code, newPwd)
     */
    public void submitNewPassword() {
        // Both entries are trimmed, so surrounding spaces never reach the server; " abc" and "abc
        // " both become "abc" and count as equal.
        String newPwd = binding.newPwdEdit.getText().toString().trim();  // 双模式共用
        String confirmPwd = binding.confirmPwdEdit.getText().toString().trim();  // 双模式共用

        if (TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.pwd_input_new));
            binding.newPwdEdit.requestFocus();
            // The trimmed text was empty, so this field holds only whitespace or nothing; the
            // cursor goes to its end.
            binding.newPwdEdit.setSelection(binding.newPwdEdit.getText().length());
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            toast(getString(R.string.pwd_confirm_new));
            binding.confirmPwdEdit.requestFocus();
            binding.confirmPwdEdit.setSelection(binding.confirmPwdEdit.getText().length());
            return;
        }
        // Compared only once both are non-empty; a mismatch shows a toast but moves focus to
        // neither field.
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            toast(getString(R.string.pwd_notsame_error));
            return;
        }

        if (AppTypeStore.INSTANCE.isPlatformApp()) {
            String pass = newPwd;

            // Result 100 matches the success code that LoginSmsValidateActivity handles for
            // request 1001. Failures reuse onModifyPwdFailed, so both modes show the same toast.
            repository.updatePassword(pass, loginId, smsCode,
                    new ResponseCallback<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject result) {
                            setResult(100);
                            finish();
                        }

                        @Override
                        public void onFailure(int status, String message, JsonObject errorElement) {
                            onModifyPwdFailed();
                        }
                    });
        } else {
            // Unlike the platform branch, nothing here finishes the page; closing is left to
            // onModifyPwdSuccess.
            presenter.changePassword(loginId, code, newPwd);  // 传统模式走presenter
        }
    }

    /**
     * 切换新密码明文/密文显示，并把光标移到末尾
     */
    public void toggleNewPwdVisibility() {
        // Only the exact text-class VISIBLE_PASSWORD type counts as shown. Any other type,
        // including the initial one, is treated as hidden and switched to visible.
        if (binding.newPwdEdit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            binding.newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.toggleNewPwdImage.setImageResource(R.mipmap.login_btn_open);
        } else {
            binding.newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.toggleNewPwdImage.setImageResource(R.mipmap.login_btn_closed);
        }
        // After the switch the cursor is put after the last character, so typing continues at the
        // end.
        Editable _text = binding.newPwdEdit.getText();
        Selection.setSelection(_text, _text.length());
    }

    /**
     * Same toggle as toggleNewPwdVisibility, applied to the confirmation field and its own icon;
     * the two fields switch independently.
     */
    public void toggleConfirmPwdVisibility() {
        if (binding.confirmPwdEdit.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            binding.confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.toggleConfirmPwdImage.setImageResource(R.mipmap.login_btn_open);
        } else {
            binding.confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.toggleConfirmPwdImage.setImageResource(R.mipmap.login_btn_closed);
        }
        Editable text = binding.confirmPwdEdit.getText();
        Selection.setSelection(text, text.length());
    }

    /**
     * 修改密码成功：Toast + setResult(100) + finish()
     */
    @Override
    public void onModifyPwdSuccess() {
        toast(getString(R.string.modify_pwd_success));
        // 100 is the success code that LoginSmsValidateActivity.onActivityResult passes up with
        // its data.
        setResult(100);
        finish();
    }

    @Override
    public void onModifyPwdFailed() {
        // The entered passwords and the page are left as they are, so the user can retry.
        toast(getString(R.string.modify_pwd_fail));  // 传统+平台共用
    }

    public void initView() {
        // ── 1. 标题栏适配 ────────────────────────────────────────────
        pageControl.getNavBar().hideBackButton();
        pageControl.getNavBar().hideTitle();

        // ── 2. 显示标题栏Icon（关闭按钮）─────────────────────────────
        pageControl.getNavBar().getViewHolder().navLeftImage.setVisibility(View.VISIBLE);
        pageControl.getNavBar().getViewHolder().navLeftImage.setImageResource(R.mipmap.img_exit_nav_btn);
        pageControl.getNavBar().getViewHolder().navLeftImage.setOnClickListener(v -> {
            // 101 is the cancel code; LoginSmsValidateActivity passes it on to its own caller and
            // then closes.
            setResult(101);  // 取消
            finish();
        });

        binding.confirmButton.setChangeAlphaWhenPress(true);
        binding.confirmButton.setOnClickListener(this::onConfirmClick);  // 确认按钮（提交修改密码）
        binding.toggleNewPwdImage.setOnClickListener(this::onToggleNewPwdClick);  // 新密码显示切换
        binding.toggleConfirmPwdImage.setOnClickListener(this::onToggleConfirmPwdClick);  // 确认密码显示切换

    }

    private void onConfirmClick(View v) {
        submitNewPassword();
    }

    private void onToggleNewPwdClick(View v) {
        toggleNewPwdVisibility();
    }

    private void onToggleConfirmPwdClick(View v) {
        toggleConfirmPwdVisibility();
    }


}

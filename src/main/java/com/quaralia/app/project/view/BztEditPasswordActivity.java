/*
 * Screen for changing the login password. Submitting hides the keyboard, trims the three inputs
 * and checks them in a fixed order, stopping at the first failure with a toast, before passing the
 * old and new password to the presenter. Each eye icon switches its own field between masked and
 * plain text. The result comes back through the LoginInfoCallback methods: notifyError shows the
 * message as a toast, and notifyData shows a success dialog whose listener calls logout on the app
 * manager.
 */
package com.quaralia.app.project.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quaralia.app.project.impl.IBztEditPassword;
import com.quaralia.app.project.presenter.BztEditPasswordPresenter;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import app.home.contract2.LoginInfoCallback;
import app.util.AppHelper;
import app.common.device.KeyboardUtil;
import lib.frame.project.databinding.BztEditPasswordBinding;
import app.popup.DialogUtils;

@Route(path = "/activity/editPassword")
public class BztEditPasswordActivity extends FrmBaseActivity implements LoginInfoCallback {

    /**
     * Inflated in onCreate before any listener is attached; every handler reaches the three fields
     * and eye icons through it.
     */
    public BztEditPasswordBinding binding;
    /**
     * Created and started in onCreate with this activity as its callback, and set to null in
     * onDestroy.
     */
    public IBztEditPassword.IPresenter presenter;

    /**
     * 提交按钮点击事件
     */
    private void onSubmitClick(View view) {
        submitPasswordChange();
    }

    /**
     * 原密码眼睛按钮点击事件
     */
    private void onOldPwdEyeClick(View view) {
        // Each eye icon toggles only its own field, so the three fields can be shown or hidden
        // independently.
        togglePasswordVisibility(binding.etOldPwd, binding.ivOldPwdEye);
    }

    /**
     * 新密码眼睛按钮点击事件
     */
    private void onNewPwdEyeClick(View view) {
        togglePasswordVisibility(binding.etNewPwd, binding.ivNewPwdEye);
    }

    /**
     * 确认密码眼睛按钮点击事件
     */
    private void onConfirmPwdEyeClick(View view) {
        togglePasswordVisibility(binding.etConfirmPwd, binding.ivConfirmPwdEye);
    }

    /**
     * 提交密码修改
     */
    public final void submitPasswordChange() {
        // Runs before validation, so the keyboard closes whether or not the request is sent.
        KeyboardUtil.hideKeyboard(getActivity());
        // The trimmed values are what get checked and sent, so leading or trailing spaces never
        // reach the presenter, and a field of only spaces counts as empty.
        String oldPwd = binding.etOldPwd.getText().toString().trim();
        String newPwd = binding.etNewPwd.getText().toString().trim();
        String confirmPwd = binding.etConfirmPwd.getText().toString().trim();

        // 验证原密码是否为空
        if (TextUtils.isEmpty(oldPwd)) {
            toast(getString(R.string.bzt_edit_pwd_please_input_old_pwd));
            return;
        }
        // 验证新密码是否为空
        if (TextUtils.isEmpty(newPwd)) {
            toast(getString(R.string.bzt_edit_pwd_please_input_new_pwd));
            return;
        }
        // 验证确认密码是否为空
        if (TextUtils.isEmpty(confirmPwd)) {
            toast(getString(R.string.bzt_input_confirm_new_password));
            return;
        }
        // 验证新旧密码是否相同
        if (TextUtils.equals(oldPwd, newPwd)) {
            toast(getString(R.string.bzt_edit_pwd_old_pwd_equal_new_pwd));
            return;
        }
        // 验证新密码是否符合规范
        if (!AppHelper.isComplexPassword(newPwd)) {
            toast(getString(R.string.bzt_edit_pwd_commit_notice));
            return;
        }
        // 验证确认密码是否与新密码一致
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            toast(getString(R.string.bzt_edit_pwd_new_pwd_is_not_right));
            return;
        }
        // 请求修改密码
        presenter.editPassWord(oldPwd, newPwd);
    }

    @Override
    public void notifyError(String err) {
        // The presenter's message is shown unchanged.
        toast(err);
    }


    /**
     * 切换密码输入框的显示/隐藏状态
     */
    public void togglePasswordVisibility(EditText editText, ImageView iconView) {
        // Visibility is judged by an exact match on the whole input type: any other type is
        // switched to visible text, and only an exact visible-password type is switched back to
        // masked.
        if (editText.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iconView.setImageResource(R.drawable.bzt_img_login_btn_open_eyes_icon);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iconView.setImageResource(R.drawable.bzt_img_login_btn_closed_eyes_icon);
        }
        // The cursor is placed after the last character, so typing continues at the end after the
        // toggle.
        Editable editable = editText.getText();
        Selection.setSelection(editable, editable.length());
    }


    /**
     * On success, the dialog's listener calls logout on EpointAppManager, which ends the session
     * after the change.
     */
    @Override
    public void notifyData(JsonObject data) {
        // 密码修改成功提示
        DialogUtils.showAlertDialog(getContext(),
                getContext().getString(R.string.bzt_edit_pwd_tip),
                getContext().getString(R.string.bzt_edit_pwd_notice_edit_success),
                false,
                (di, i) -> EpointAppManager.getInstance().logout());
    }


    /**
     * 绑定事件
     */
    public void bindClickListeners() {
        // 提交按钮点击事件
        binding.btnSubmit.setOnClickListener(this::onSubmitClick);
        // 跳转验证码页面
        binding.tvVerificationCode.setOnClickListener(v -> PageRouter.getsInstance().build("/activity/verificationCode").withString("isexitapp", "0").navigation());
        // 原密码眼睛点击事件
        binding.ivOldPwdEye.setOnClickListener(v -> onOldPwdEyeClick(v));
        // 新密码眼睛点击事件
        binding.ivNewPwdEye.setOnClickListener(v -> onNewPwdEyeClick(v));
        // 确认密码眼睛点击事件
        binding.ivConfirmPwdEye.setOnClickListener(v -> onConfirmPwdEyeClick(v));
    }

    /**
     * 初始化界面
     */
    public void initView() {
        setTitle(getString(R.string.bzt_edit_pwd_change_login_pwd));
        // Reads binding, which is why onCreate calls initView only after the layout is inflated.
        bindClickListeners();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding has to be inflated and set as the layout before the presenter starts and the
        // listeners are bound.
        binding = BztEditPasswordBinding.inflate(getLayoutInflater());
        setLayout(binding.getRoot());
        // pageControl is inherited from the base activity; the presenter is started before
        // initView binds the listeners.
        presenter = new BztEditPasswordPresenter(pageControl, this);
        presenter.start();
        initView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped here; nothing else is called on the presenter.
        if (presenter != null) {
            presenter = null;
        }
    }


}

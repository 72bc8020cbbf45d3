/*
 * Takes a mobile number, enables the next button only while PhoneValidator accepts the text, and
 * asks the presenter to send an SMS code for it. The loading view shown on tap is hidden by the
 * send callbacks. The validate page is opened under request 1002; if it returns 101, the cancel is
 * passed up and this page closes as well. onLoginFail, onSmsVerifySuccess, onSmsLoginSuccess and
 * onSmsVerifyFail are left empty.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.impl.ILoginSmsValidate;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import lib.frame.core.util.common.PhoneValidator;
import app.core.main.component.factory.ComponentFactory;
import app.home.contract.SearchActionView;
import app.ui.binding.LoginSmsInputBinding;

@Route(path = "/activity/loginsmsinput")
public class LoginSmsInputActivity extends FrmBaseActivity implements SearchActionView {

    public LoginSmsInputBinding binding;
    // 用户输入的手机号
    public String phone;
    public ILoginSmsValidate.IPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginSmsInputBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left);
        initView();
        // Uses the same component name as the tip and validate pages, with this page as its view
        // argument.
        presenter = createPresenter();
    }

    /**
     * The SearchActionView callbacks stand in for presenter results here: onSmsCodeSent and onRefresh
     * both open the validate page, and onSmsCodeFail shows a message.
     */
    @Override
    public void onSmsCodeSent() {
        hideLoading();
        // phone is the number captured in onNextClick when the request was made, not whatever the
        // field holds now.
        PageRouter.getsInstance().build("/activity/loginsmsvalidate").withString("phone", phone)
                .withBoolean("isphonelogin", true).navigation(this.getContext(), 1002);

    }

    @Override
    public void onLoginFail() {

    }

    @Override
    public void onSmsCodeFail(String s) {
        hideLoading();
        toast(s);
    }

    @Override
    public void onSmsVerifySuccess(String s) {

    }

    @Override
    public void onRefresh() {
        hideLoading();
        PageRouter.getsInstance()
                .build("/activity/loginsmsvalidate")
                .withString("phone", phone)
                .withBoolean("isphonelogin", true)
                .navigation(this.getContext(), 1002);
    }

    @Override
    public void onSmsLoginSuccess() {
    }

    @Override
    public void onSmsVerifyFail() {
    }

    public void initView() {
        pageControl.getNavBar().hideBackButton();
        binding.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 输入前先隐藏清除按钮
                binding.clearButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // key1：先处理清除按钮显示/隐藏
                if (!TextUtils.isEmpty(s)) {
                    binding.clearButton.setVisibility(View.VISIBLE);
                    // The clear listener is set again on every non-empty change; each call just
                    // replaces the previous listener.
                    binding.clearButton.setOnClickListener(this::clearPhone);
                } else {
                    binding.clearButton.setVisibility(View.INVISIBLE);
                }
                // key2：校验手机号格式，控制下一步按钮
                if (PhoneValidator.isMobileNumber(s.toString())) {
                    binding.nextButton.setEnabled(true);
                } else {
                    binding.nextButton.setEnabled(false);
                }
            }

            private void clearPhone(View view) {
                // setText(null) leaves the field empty and fires this watcher again, which hides
                // the clear button and disables next; the explicit disable below does the same
                // thing directly.
                binding.phoneEdit.setText(null);
                binding.nextButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 未使用
            }
        });
        binding.nextButton.setOnClickListener(this::onNextClick);
    }

    private void onNextClick(View view) {
        // Of this page's callbacks, only onSmsCodeSent, onRefresh and onSmsCodeFail hide this
        // loading view.
        showLoading();
        // Read without trimming; the watcher enables the button only for text that PhoneValidator
        // accepts.
        phone = binding.phoneEdit.getText().toString();
        presenter.getSmsCodeByPhoneNumber(phone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the validate page opened with 1002 are handled. Any result code other
        // than 101, including 100, leaves this page open.
        if (requestCode != 1002) {
            return;
        }
        // 101 = 取消登录：透传给上层并关闭
        if (resultCode == 101) {
            setResult(resultCode);
            finish();
        }
    }

    public ILoginSmsValidate.IPresenter createPresenter() {
        return (ILoginSmsValidate.IPresenter) ComponentFactory.create("LoginSmsValidatePresenter", pageControl, this);
    }
}

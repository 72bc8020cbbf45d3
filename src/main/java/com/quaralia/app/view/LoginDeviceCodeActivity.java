/*
 * Collects the app code that authorizes this device for the user in loginId, and reacts to the
 * result. initView wires the exit icon, builds the coloured tip text and sends a completed code to
 * the presenter's addReliableDevice. The presenter replies through onTrustDeviceFail, which shows
 * the error and clears the input, or onTabReload, which finishes the login and opens the main
 * page. Closing with the exit icon sets result 101, which LoginDeviceCheckActivity uses to finish
 * itself too.
 */
package com.quaralia.app.view;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginDeviceCode;
import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.home.contract.TabSelectView;
import lib.core.app.databinding.LoginDeviceCodeBinding;
import app.core.main.component.factory.ComponentFactory;
import app.common.AppContext;
import app.common.device.KeyboardUtil;
import service.locator.ServiceLocator;
import app.valvirio.auth.WplAuthManager;

/**
 * 应用码
 */
@Route(path = "/activity/logindevicecode")
public class LoginDeviceCodeActivity extends FrmBaseActivity implements TabSelectView {

    public ILoginDeviceCode.IPresenter presenter;
    public LoginDeviceCodeBinding binding;

    /** 用户登录ID */
    public String loginId = "";


    /**
     * Passes loginId to the factory, so it has to run after initData; onCreate keeps that order.
     */
    public ILoginDeviceCode.IPresenter createPresenter() {
        return (ILoginDeviceCode.IPresenter) ComponentFactory.create("LoginDeviceCodePresenter", pageControl, this, loginId);
    }

    @Override
    public void onTrustDeviceFail(String msg) {
        hideLoading();
        binding.errorText.setVisibility(View.VISIBLE);
        binding.errorText.setText(TextUtils.isEmpty(msg) ? getString(R.string.accredit_new_device_fail) : msg);
        // 清空
        binding.verifyCodeView.resetContent(this, "");
    }

    @Override
    public void onTabReload() {
        // Success path: the password comes straight from this page's own "pwd" extra because no
        // field holds it. The keyboard is hidden and the login state set before the main page
        // opens and this page finishes.
        WplAuthManager.INSTANCE.savePasswordIfCcimAuth(getIntent().getStringExtra("pwd"));
        hideLoading();
        KeyboardUtil.hideKeyboard(binding.verifyCodeView);
        ServiceLocator.getService(ICommonInfoProvider.class).setLoginState(true);
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 1).navigation();
        finish();
    }

    public void initData() {
        // Only the login id is read here; the password is read from the intent later, in
        // onTabReload.
        if (pageControl.getActivity().getIntent() != null) {
            loginId = pageControl.getActivity().getIntent().getStringExtra("loginid");
        }
    }

    public void initView() {
        pageControl.getNavBar().hideBackButton();
        // The standard back button is hidden and the nav icon is repurposed as an exit button that
        // calls onCloseClick.
        pageControl.getNavBar().getViewHolder().navIcon.setVisibility(View.VISIBLE);
        pageControl.getNavBar().getViewHolder().navIcon.setImageResource(R.mipmap.img_exit_nav_btn);
        pageControl.getNavBar().getViewHolder().navIcon.setOnClickListener(this::onCloseClick);

        binding.errorText.setVisibility(View.GONE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String tip1 = getString(R.string.wpl_login_device_code_tip1);
        String tip2 = getString(R.string.wpl_login_device_code_tip2);
        String tip3 = getString(R.string.wpl_login_device_code_tip3);
        builder.append(tip1);
        builder.append(tip2);
        builder.append(tip3);
        // Only tip2 is coloured: the span runs from the end of tip1 to the end of tip2. For
        // example, with tip1 of 5 characters and tip2 of 4, characters 5 through 8 are blue.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppContext.getApplication(), R.color.blue_408ff7)), tip1.length(), tip1.length() + tip2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        binding.tipText.setText(builder);

        binding.verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {

            @Override
            public void inputComplete() {
                String content = binding.verifyCodeView.getEditContent();
                // An empty code is ignored, so no request starts and no loading is shown.
                if (!TextUtils.isEmpty(content)) {
                    binding.errorText.setVisibility(View.GONE);
                    // Clears the old error before the request. onTrustDeviceFail hides loading and shows
                    // the error again on failure.
                    showLoading();
                    presenter.addReliableDevice(content);
                }
            }

            @Override
            public void invalidContent() {

            }
        });
    }

    private void onCloseClick(View view) {
        // Result code 101 tells the device-check page that started this one (with request code
        // 1003) to finish as well.
        setResult(101);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LoginDeviceCodeBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        overridePendingTransition(com.quaralia.ui.R.anim.frm_slide_in_from_right, com.quaralia.ui.R.anim.frm_slide_out_to_left);
        // initData and initView run before the presenter is created; loginId must be set by then,
        // and clicks only reach the presenter after input completes.
        initData();
        initView();

        presenter = createPresenter();
        presenter.start();
    }
}

/*
 * Takes the SMS code the user types, runs a resend countdown, and routes a completed code by mode.
 * Phone sign-in goes through the presenter's smsLoginByPhone or smsLoginByLoginId. Password reset
 * goes through LoginModel.checkSmsCode in platform mode and through presenter.verifySms otherwise.
 * Both reset paths open the set-new-password page under request 1001; when it returns, this page
 * closes and passes up 100 with its data, or 101. onCreate must create the presenter before
 * loadTimeLag, and loadTimeLag must run before initView starts the countdown.
 */
package com.quaralia.app.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginSmsValidate;
import com.quaralia.app.widget.verifycode.VerifyCodeView;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.valvirio.features.login.bean.CheckSmscodeResultBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.core.callback.ResponseCallback;
import app.common.device.KeyboardUtil;
import app.common.util.MessageTipUtil;
import app.core.main.component.factory.ComponentFactory;
import app.home.contract.SearchActionView;
import app.ui.binding.SmsValidateActivityBinding;
import service.locator.ServiceLocator;
import app.valvirio.auth.AppTypeStore;
import app.valvirio.auth.WplAuthManager;
import app.login.LoginModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@Route(path = "/activity/loginsmsvalidate")
public class LoginSmsValidateActivity extends FrmBaseActivity implements SearchActionView {

    public String phone = "";
    public String loginId = "";
    /**
     * Resend interval in seconds, taken per number from the presenter or from the platform value,
     * and reset to the platform value after each successful presenter resend.
     */
    public int timeLag;
    public ILoginSmsValidate.IPresenter presenter;
    public Disposable timerDisposable; // RxJava2 倒计时订阅句柄，onDestroy时需dispose防止泄漏

    public boolean isPhoneLogin = false;

    /**
     * Read only in platform mode, so it stays null in the traditional one.
     */
    public String userType;

    public LoginModel repository = new LoginModel();

    public SmsValidateActivityBinding binding;  // ViewBinding

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SmsValidateActivityBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left);

        // 【平台模式】接收phone/loginid/usertype
        if (AppTypeStore.INSTANCE.isPlatformApp()) {
            // Every caller passes the number as "phone", in either mode.
            phone = getIntent().getStringExtra("phone");
            loginId = getIntent().getStringExtra("loginid");
            userType = getIntent().getStringExtra("usertype");// userType="P"时使用phone，userType="L"时使用loginId
            // the SMS input page's sign-in by phone, as in the traditional mode
            isPhoneLogin = getIntent().getBooleanExtra("isphonelogin", false);
        } else {
            // 【传统模式】接收phone/loginid/isphonelogin
            phone = getIntent().getStringExtra("phone");
            loginId = getIntent().getStringExtra("loginid");
            isPhoneLogin = getIntent().getBooleanExtra("isphonelogin", false);
        }

        presenter = createPresenter();
        // When loginId is empty, sign-in and resend use the phone-number calls; otherwise they use
        // the login id set here.
        presenter.setLoginId(loginId);

        // loadTimeLag needs the presenter, and initView starts the countdown, so it needs timeLag
        // already set.
        loadTimeLag();
        initView();

    }

    /**
     * 验证码校验失败：显示错误提示并清空验证码输入
     */
    @Override
    public void onSmsVerifyFail() {
        hideLoading();
        binding.codeErrorTipText.setVisibility(View.VISIBLE);
        binding.verifyCodeView.resetContent(this, "");
    }

    /**
     * 处理从设置新密码页面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1001) {
            return;
        }
        // 100 = 成功：把结果返回给调用方
        if (resultCode == 100) {
            setResult(resultCode, data);
        }
        // 101 = 取消登录：透传给上层
        else if (resultCode == 101) {
            setResult(resultCode);
        }
        // Unlike the tip page, every 1001 result closes this page, even for codes other than 100
        // and 101, which return without setting a result here.
        finish();
    }

    /**
     * 创建并返回 ILoginSmsValidate.IPresenter 实例。
     */
    public ILoginSmsValidate.IPresenter createPresenter() {
        return (ILoginSmsValidate.IPresenter) ComponentFactory.create("LoginSmsValidatePresenter", pageControl, this);
    }

    /**
     * 根据剩余秒数 {@code remaining} 更新重发验证码的状态：
     * 倒计时结束时隐藏倒计时并显示重发按钮，否则显示 mm:ss 格式的剩余时间。
     */
    public void updateCountdown(long remaining) {
        // The last tick from startCountdown emits exactly 0, which swaps in the cannot-receive
        // text and shows the resend button.
        if (remaining <= 0) {
            binding.countDownTipText.setVisibility(View.GONE);
            binding.sendCodeTipText.setText(getString(R.string.cant_receive_tip));
            binding.resendButton.setVisibility(View.VISIBLE);
        } else {
            // 倒计时进行中：resendButton=INVISIBLE 保留占位
            binding.resendButton.setVisibility(View.INVISIBLE);
            binding.sendCodeTipText.setText(getString(R.string.send_code_again_later));
            // Example: remaining 75 gives minutes 1 and seconds 15, each passed through
            // formatTwoDigits and joined with a colon.
            long minutes = remaining / 60;
            long seconds = remaining % 60;
            String countDownStr = MessageTipUtil.formatTwoDigits(minutes) + ":" + MessageTipUtil.formatTwoDigits(seconds);
            binding.countDownTipText.setText(countDownStr);
            binding.countDownTipText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从presenter获取当前手机号的短信重发间隔(s)，为null时取平台配置的间隔
     */
    public void loadTimeLag() {
        // A non-null per-number value wins and the platform value is the fallback; unboxing
        // happens only in the non-null branch, so a null result does not throw.
        Integer localTimeLag = presenter.smsTimeLag(phone);
        if (localTimeLag == null) {
            timeLag = presenter.smsTimeLagPlat();
        } else {
            timeLag = localTimeLag;
        }
    }

    /**
     * 启动短信验证码重发的倒计时。
     * 使用 RxJava2 的 intervalRange 每秒依次发射 1 到 timeLag，
     * 并通过 map 将其转换为剩余时间（timeLag - 当前值），即从 timeLag-1 倒数到 0。
     * 每次更新后调用 {@link #updateCountdown(long)} 刷新界面。
     */
    @SuppressLint("AutoDispose")
    public void startCountdown() {
        // 从 1 开始，立即开始，每秒发射一次，共发射 timeLag 次
        timerDisposable = Observable.intervalRange(1L, timeLag, 0L, 1L, TimeUnit.SECONDS)
                // map 将计数转换为剩余时间
                .map(this::computeRemaining)
                // 切换到主线程，因为后续要更新 UI
                .observeOn(AndroidSchedulers.mainThread())
                // 订阅事件流：逐秒更新界面，出错时打印堆栈
                .subscribe(this::updateCountdown, Throwable::printStackTrace);
    }

    public void initView() {
        pageControl.getNavBar().hideBackButton();
        // 设置左侧图标 固定返回X
        pageControl.getNavBar().getViewHolder().navLeftImage.setVisibility(View.VISIBLE);
        pageControl.getNavBar().getViewHolder().navLeftImage.setImageResource(R.mipmap.img_exit_nav_btn);

        pageControl.getNavBar().getViewHolder().navLeftImage.setOnClickListener(this::onCloseClick);  // 关闭按钮（取消登录）
        // 显示手机号：+86-前三位****后几位
        binding.mobileNumText.setText("+86-" + phone.substring(0, 3) + "****" + phone.substring(7));

        binding.verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                String editContent = binding.verifyCodeView.getEditContent();
                // An empty entry at completion does nothing, and the page keeps waiting for input.
                if (!TextUtils.isEmpty(editContent)) {
                    // Platform mode with phone sign-in falls through to the presenter branch, the
                    // same as traditional mode.
                    if (AppTypeStore.INSTANCE.isPlatformApp() && !isPhoneLogin) {
                        // 【平台模式】根据usertype选择凭证：P→phone，L→loginId
                        String pass = null;
                        // Any other userType, including null, leaves pass null, and the request is
                        // still sent.
                        if (Objects.equals(userType, "P")) {
                            pass = phone;
                        } else if (Objects.equals(userType, "L")) {
                            pass = loginId;
                        }
                        showLoading();
                        // 【平台模式】校验验证码，成功后带返回的code跳转到设置新密码页面
                        repository.checkSmsCode(pass, "03", editContent, userType,
                                new ResponseCallback<JsonObject>() {
                                    @Override
                                    public void onResponse(JsonObject result) {
                                        hideLoading();
                                        // The JSON is serialized again and parsed into
                                        // CheckSmscodeResultBean. Its code is forwarded as
                                        // smscode, the extra the set-password page reads in
                                        // platform mode.
                                        CheckSmscodeResultBean resultBean = new Gson().fromJson(result.toString(), CheckSmscodeResultBean.class);
                                        String code = resultBean.getCode();
                                        PageRouter.getsInstance().build("/activity/loginsetnewpwd")
                                                .withString("loginid", loginId)
                                                .withString("smscode", code)
                                                .navigation(LoginSmsValidateActivity.this, 1001);
                                    }

                                    @Override
                                    public void onFailure(int status, String message, JsonObject errorElement) {
                                        hideLoading();
                                        // 【平台模式】校验失败：显示错误提示 + 清空验证码输入
                                        binding.codeErrorTipText.setVisibility(View.VISIBLE);
                                        binding.verifyCodeView.resetContent(LoginSmsValidateActivity.this, null);
                                    }
                                });
                    } else {
                        if (isPhoneLogin) {
                            // 短信验证码登录
                            showLoading();
                            // With no login id the number is sent along with the code; otherwise
                            // the presenter uses the login id given to it in onCreate.
                            if (TextUtils.isEmpty(loginId)) {
                                presenter.smsLoginByPhone(phone, editContent);
                            } else {
                                presenter.smsLoginByLoginId(editContent);
                            }
                        } else {
                            // 校验验证码，正确后跳到 LoginSetNewPwdActivity
                            showLoading();
                            // onSmsVerifySuccess receives the code that is passed on as "code" to the
                            // set-password page.
                            presenter.verifySms(editContent);
                        }
                    }
                }
            }

            @Override
            public void invalidContent() {
            }
        });

        // Starts when the page is first shown, in both modes. Only onSmsCodeSent restarts it, so
        // the platform resend path does not.
        startCountdown();  // 传统+平台共用
        bindResendClick();

    }

    public void bindResendClick() {
        binding.resendButton.setOnClickListener(this::onResendClick);
    }

    @Override
    public void onSmsLoginSuccess() {
        WplAuthManager.INSTANCE.savePasswordIfCcimAuth(getIntent().getStringExtra("pwd"));
        hideLoading();
        KeyboardUtil.hideKeyboard(binding.verifyCodeView);
        // The login state is set before the main page is opened; this page does not finish itself
        // here.
        ServiceLocator.getService(ICommonInfoProvider.class).setLoginState(true);
        // 登录成功，进入主页面
        PageRouter.getsInstance()
                .build("/activity/mainActivity")
                .withInt("fromlogin", 1)
                .navigation();
    }

    @Override
    public void onSmsCodeFail(String s) {
        hideLoading();
        toast(s);
    }

    @Override
    public void onRefresh() {
        hideLoading();
        toast(getString(R.string.send_fail));
    }

    // 验证码发送成功
    @Override
    public void onSmsCodeSent() {
        toast(getString(R.string.send_success));
        // 重新发送后按平台配置的间隔重新倒计时
        timeLag = presenter.smsTimeLagPlat();
        startCountdown();
    }

    // 点击"重新获取"按钮
    private void onResendClick(View v) {
        // Clears the entered digits before requesting, so a half-typed code is dropped.
        binding.verifyCodeView.resetContent(this, "");
        if (AppTypeStore.INSTANCE.isPlatformApp()) {
            // Platform mode sends by phone number with the same "03" value used by checkSmsCode.
            // It only shows a toast for the outcome and does not restart the countdown.
            repository.sendVerifyCode(phone, "03", new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject result) {
                    toast("验证码已重新获取");
                }

                @Override
                public void onFailure(int status, String message, JsonObject errorElement) {
                    toast("验证码重新获取失败");
                }
            });
        } else if (TextUtils.isEmpty(loginId)) {
            // Traditional mode picks the request by whether a login id was passed in, the same
            // choice inputComplete makes for sign-in.
            presenter.getSmsCodeByPhoneNumber(phone);
        } else {
            presenter.getSmsCodeByLoginId();
        }
    }

    private void onCloseClick(View v) {
        // 101 is the cancel code that LoginSmsTipActivity and LoginSmsInputActivity pass up.
        setResult(101);
        finish();
    }

    @Override
    public void onLoginFail() {
        // Does not hide the loading view shown before the sign-in request.
        toast(getString(R.string.login_fail));
    }

    @Override
    public void onSmsVerifySuccess(String code) {
        // The verified code is forwarded as the code extra, which the set-password page reads in
        // traditional mode.
        hideLoading();
        //跳转到设置新密码页面
        PageRouter.getsInstance()
                .build("/activity/loginsetnewpwd")
                .withString("loginid", loginId)
                .withString("code", code)
                .navigation(this.getContext(), 1001);
    }

    @Override
    public void onDestroy() {
        // Only the most recently started countdown subscription is held, so this disposes that
        // one.
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        super.onDestroy();
    }

    private Long computeRemaining(Long it) throws Exception {
        // Example: with timeLag 60, intervalRange emits 1 to 60 one second apart starting at once,
        // which maps to 59 down to 0. With timeLag 0 nothing is emitted, so updateCountdown never
        // runs.
        return (long) (timeLag) - it;
    }

}

/*
 * Drives the "set login password" step where the user proves ownership of the logged-in account
 * with an SMS code before moving on to the set-password page. Tapping the send button asks the
 * presenter which check applies; it answers through onVerifyTypeResult, which either requests the
 * SMS directly or first shows a picture-code dialog. A successful send from either path starts a
 * 60-second countdown on the send button. Submitting the entered code calls presenter.checkVcode,
 * and success navigates away and finishes this screen.
 */
package com.quaralia.app.project.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaralia.app.project.impl.IBztVerificationCode;
import com.quaralia.app.project.presenter.BztVerificationCodePresenter;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import lib.core.frame.common.helper.ConfigManager;
import platform.core.base.common.ui.ToastUtil;
import app.common.device.KeyboardUtil;
import service.locator.ServiceLocator;
import app.ui.dialog2.MessageDialog;
import app.home.dialog.PictureCodeDialog;
import app.databinding.VerificationCodeBinding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@Route(path = "/activity/verificationCode")
public class BztVerificationCodeActivity extends FrmBaseActivity implements IBztVerificationCode.IView {
    public VerificationCodeBinding binding;
    public Disposable countDownDisposable = null;
    public IBztVerificationCode.IPresenter presenter;
    public StringBuilder maskedLoginId;
    /**
     * Set when an SMS request is issued and cleared only by onCodeFailure or when the countdown
     * reaches zero, so repeated taps cannot fire a second request in between.
     */
    public boolean sendingCode = false;
    /**
     * Countdown length in seconds; it is both the tick count for intervalRange and the base the
     * tick index is subtracted from.
     */
    public Long countDownSeconds = 60l;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = VerificationCodeBinding.inflate(getLayoutInflater());
        setLayout(binding.getRoot());
        // The presenter must exist before initView, because the listeners bound there call into
        // it.
        presenter = new BztVerificationCodePresenter(pageControl, this);
        presenter.start();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Disposing the countdown here stops ticks arriving on the main thread and touching the
        // binding after the screen is gone.
        if (countDownDisposable != null) {
            countDownDisposable.dispose();
            countDownDisposable = null;
        }
    }

    /**
     * 初始化
     */
    public void initView() {
        pageControl.getNavBar().setTitle(getResources().getString(R.string.bzt_edit_pwd_set_login_pwd));
        // Kept as a StringBuilder because the following replace call edits it in place, so after
        // initView it holds the masked form.
        maskedLoginId = new StringBuilder(ConfigManager.getInstance().getUserInfo().optString("loginid"));
        // Characters at indices 3 to 6 become four asterisks, with the end index clamped to the
        // length, so an 11-digit id 13812345678 is shown as 138****5678.
        SpannableString spanString = new SpannableString(getString(R.string.bzt_code_has_sent) + maskedLoginId.replace(3, 7, "****"));
        binding.tvCodeTip.setText(spanString, TextView.BufferType.SPANNABLE);
        bindListeners();
    }

    /**
     * 绑定监听
     */
    public final void bindListeners() {
        binding.btnSendCode.setOnClickListener(this::onSendCodeClick);
        binding.btnNext.setOnClickListener(this::onNextClick);
        binding.etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the button background changes here; the Next button stays clickable, and
                // submitCode performs its own empty check.
                updateNextButton(binding.etCode, s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onSendCodeClick(View view) {
        KeyboardUtil.hideKeyboard(this.getActivity());
        String loginId = ConfigManager.getInstance().getUserInfo().optString("loginid");
        // The verification type is fetched fresh on every tap, and the answer comes back
        // asynchronously through onVerifyTypeResult.
        presenter.checkNeedVerifyCode(loginId);
    }

    private void onNextClick(View view) {
        KeyboardUtil.hideKeyboard(this.getActivity());
        submitCode();
    }

    public void updateNextButton(EditText etPhone, int length) {
        if (etPhone.getText() != null) {
            if (TextUtils.isEmpty(etPhone.getText().toString())) {
                binding.btnNext.setBackgroundResource(R.drawable.bzt_click_btn_grey_bg);
            } else {
                if (length == 0) {
                    binding.btnNext.setBackgroundResource(R.drawable.bzt_click_btn_grey_bg);
                } else {
                    binding.btnNext.setBackgroundResource(R.drawable.bzt_click_btn_blue_bg);
                }
            }
        }
    }

    @Override
    public void onCodeFailure(String errorMsg) {
        // Clearing the flag lets the user retry straight away instead of waiting for a countdown
        // that never started.
        sendingCode = false;
        MessageDialog myDialog = new MessageDialog(getContext()).setMessage(errorMsg);
        myDialog.show();
    }

    @Override
    public void onVerifyTypeResult(String verifyType, String verifyFlag) {
        // Flag "1" sends the SMS directly, "0" requires a picture code first, and any other value
        // does nothing.
        if(TextUtils.equals("1", verifyFlag)){
            requestSmsCode();
        }else if(TextUtils.equals("0", verifyFlag)){
            presenter.getPictureCode();
        }

    }

    @Override
    public void showMessageDialog(String message) {
        MessageDialog myDialog = new MessageDialog(getContext()).setMessage(message);
        myDialog.show();
    }

    /**
     * 请求短信验证码
     */
    public final void requestSmsCode() {
        String loginId = ConfigManager.getInstance().getUserInfo().optString("loginid");
        String verifyCode = binding.etCode.getText().toString();
        // A request is skipped while one is already pending or a countdown is running, since
        // sendingCode stays true through both.
        if (presenter != null && !sendingCode) {
            sendingCode = true;
            presenter.sendSmsCode(loginId);
        }
    }

    @Override
    public void onRequestFailed(String errorMsg) {
        hideLoading();
        toast(errorMsg);
    }
    @Override
    public void onPictureCodeReceived(JsonObject data) {
        // Without a "vcodeimg" key no dialog is shown and nothing else happens, so the user simply
        // sees no response.
        if (data.has("vcodeimg")) {
            String vcodeimg = data.get("vcodeimg").getAsString();
            String vcodeid = data.get("vcodeid").getAsString();
            String loginid = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("loginid");
            // Newlines are stripped from the image string before it is handed to the dialog, which
            // then sends the code itself and reports back through the two listeners below.
            PictureCodeDialog pictureCodeDialog = new PictureCodeDialog(getContext(), vcodeimg.replace("\n", ""), vcodeid, loginid, "6");
            // The picture-code path does not set sendingCode, so only the countdown started on
            // success guards against repeat sends.
            pictureCodeDialog.setOnSendSuccessListener(this::onSendSuccess);
            pictureCodeDialog.setOnFailListener(errorMsg -> {
                onPictureCodeFailed(errorMsg);
            });
            pictureCodeDialog.show();
        }
    }

    /**
     * 验证码发送成功
     */
    private void onSendSuccess() {
        toast(getString(R.string.bzt_login_code_had_sent));
        startCountDown();
    }

    /**
     * 重发验证码失败执行
     */
    public void onPictureCodeFailed(String errorMsg) {
        MessageDialog myDialog = new MessageDialog(getContext()).setMessage(errorMsg);
        myDialog.show();
    }
    /**
     * 提交短信验证码
     */
    public final void submitCode() {
        String smsCode = binding.etCode.getText().toString();
        // An empty code shows a prompt and returns before showLoading, so no loading state is left
        // open.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show(getString(R.string.bzt_input_code));
            return;
        }
        showLoading();
        presenter.checkVcode(smsCode);
    }

    /**
     * 校验验证码成功
     */
    @Override
    public void onVerifySuccess(JsonObject jsonRet) {
        hideLoading();
        // The next page is opened before finish(), so this screen is removed from the back stack
        // once verification passes.
        PageRouter.getsInstance().build("/activity/setPassword").navigation();
        finish();
    }

    /**
     * 发送验证码成功
     */
    @Override
    public void onSmsCodeSent(JsonObject data) {
        toast(getString(R.string.bzt_login_code_had_sent));
        // 启动倒计时
        startCountDown();
    }
    /**
     * 启动倒计时
     */
    @SuppressLint({"SetTextI18n", "AutoDispose"})
    public final void startCountDown() {
        // intervalRange emits 1 through 60, one per second and with no initial delay; mapped
        // through remainingSeconds, these become 59 down to 0.
        countDownDisposable = Observable.intervalRange(1L, countDownSeconds, 0L, 1L, TimeUnit.SECONDS)
                .map(this::remainingSeconds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::updateCountDown,
                        Throwable::printStackTrace
                );
    }

    /**
     * Converts a tick index into seconds left, e.g. tick 1 gives 59 and tick 60 gives 0.
     */
    private Long remainingSeconds(Long i) throws Exception {
        return countDownSeconds - i;
    }

    public void updateCountDown(long seconds) {
        // The zero tick re-enables the button, shows the resend label and releases the
        // subscription; every earlier tick keeps the button disabled and grey.
        if (seconds <= 0) {
            sendingCode = false;
            binding.btnSendCode.setEnabled(true);
            binding.btnSendCode.setText(getString(R.string.bzt_resend));
            binding.btnSendCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bzt_click_btn_blue_bg));
            // Disposing on the last tick releases the subscription at once, and nulling it means
            // onDestroy will not dispose it a second time.
            countDownDisposable.dispose();
            countDownDisposable = null;
        } else {
            binding.btnSendCode.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bzt_click_btn_grey_bg));
            binding.btnSendCode.setEnabled(false);
            binding.btnSendCode.setText(String.format(getString(R.string.bzt_verification_code_time), seconds));
        }
    }
}

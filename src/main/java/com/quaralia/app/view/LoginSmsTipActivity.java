/*
 * Shows the number an SMS code is tied to, plays a staged entrance animation, and offers two
 * actions: resend a code by login id through the presenter, or open the login-ways page. initData
 * must run before initView, because initView builds the phone text and the presenter needs the
 * login id. A successful send opens the validate page under the same requestCode. Only with 1001
 * is that page's 100 or 101 result passed back and this page closed. The delayed animation
 * subscription is held in timerDisposable and disposed in onDestroy.
 */
package com.quaralia.app.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginSmsValidate;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.util.concurrent.TimeUnit;

import app.core.main.component.factory.ComponentFactory;
import app.home.contract.SearchActionView;
import app.ui.binding.LoginSmsTipBinding;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@Route(path = "/activity/loginsmstip")
public class LoginSmsTipActivity extends FrmBaseActivity implements SearchActionView {
    public LoginSmsTipBinding binding;

    /**
     * Set in initData and reused for every page opened from here, both the validate page and the
     * login-ways page.
     */
    public int requestCode;

    public String phone = "";
    public String loginId = "";
    public ILoginSmsValidate.IPresenter presenter;
    /**
     * Holds the 500 ms delay before the entrance animation; initView assigns it, and onDestroy
     * disposes and clears it.
     */
    public Disposable timerDisposable;
    public boolean isPhoneLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginSmsTipBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        overridePendingTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left);

        // initData runs first because initView shows phone and the click handlers use the
        // presenter it creates.
        initData();
        initView();
        bindClickListeners();
    }
    /**
     * 延时结束后的回调，播放入场动画序列
     * @param aLong Rx延时后发出的值
     */
    private void onTimerTick(Integer aLong) throws Exception {
        playEntranceAnimation();
    }
    private void onResendClick(View v) {
        showLoading();
        // The presenter already holds the login id set in initData. Each of onSmsCodeSent,
        // onSmsCodeFail and onRefresh hides the loading view shown here.
        presenter.getSmsCodeByLoginId();
    }

    private void onLoginWaysClick(View v) {
        // 跳转到登录方式选择页面：非手机号登录 ways=5，手机号登录 ways=4
        if (!isPhoneLogin)
            PageRouter.getsInstance().build("/activity/loginwaystip").withInt("ways", 5)
                    .navigation(this.getContext(), requestCode);
        else
            PageRouter.getsInstance().build("/activity/loginwaystip").withInt("ways", 4)
                    .navigation(this.getContext(), requestCode);

    }


    /**
     * 给View创建淡入+上滑的动画（alpha 0→0.5→1 + translationY 20→0）
     *
     * @param view     目标View
     * @param duration 动画时长（ms）
     * @return AnimatorSet淡入动画集合
     */
    public AnimatorSet createFadeSlideAnimator(View view, int duration) {
        AnimatorSet set = new AnimatorSet();
        // Both animators share one duration and play together, so the view fades in while sliding
        // up 20 pixels to its laid-out position.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.5f, 1f).setDuration(duration);
        ObjectAnimator ty = ObjectAnimator.ofFloat(view, "translationY", 20f, 0f).setDuration(duration);
        set.playTogether(alpha, ty);
        return set;
    }

    /**
     * 播放页面入场动画：iconView、titleText、phoneText 依次入场，最后两个按钮同时入场
     */
    public void playEntranceAnimation() {
        AnimatorSet root = new AnimatorSet();

        // 同时入场的两个按钮
        AnimatorSet group2 = new AnimatorSet();
        // Each step lasts 500 ms and the steps run in sequence: the icon plays from 0 to 500 ms,
        // the title to 1000 ms, the phone text to 1500 ms, and both buttons from 1500 to 2000 ms.
        AnimatorSet resendAnim = createFadeSlideAnimator(binding.resendButton, 500);
        AnimatorSet waysAnim = createFadeSlideAnimator(binding.loginWaysButton, 500);
        group2.playTogether(resendAnim, waysAnim);

        // iconView 动画
        AnimatorSet iconAnim = createFadeSlideAnimator(binding.iconView, 500);
        // titleText 动画
        AnimatorSet titleAnim = createFadeSlideAnimator(binding.titleText, 500);
        // phoneText 动画
        AnimatorSet phoneAnim = createFadeSlideAnimator(binding.phoneText, 500);
        root.playSequentially(iconAnim, titleAnim, phoneAnim, group2);

        root.start();
    }
    /**
     * 初始化所有按钮/控件的点击监听器
     */
    public void bindClickListeners() {
        binding.resendButton.setOnClickListener(this::onResendClick);
        binding.loginWaysButton.setOnClickListener(this::onLoginWaysClick);
    }

    @Override
    public void onSmsCodeSent() {
        // The validate page is opened with this page's requestCode, so its result is acted on
        // below only when that code is 1001.
        hideLoading();
        // 验证码发送成功：跳转到验证码输入页面
        PageRouter.getsInstance()
                .build("/activity/loginsmsvalidate")
                .withString("phone", phone)
                .withString("loginid", loginId)
                .withBoolean("isphonelogin", isPhoneLogin)
                .navigation(this.getContext(), requestCode);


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
        // Here onRefresh counts as a failed send and shows a toast, whereas LoginSmsInputActivity
        // navigates on it.
        toast(getString(R.string.send_fail));

    }

    @Override
    public void onSmsLoginSuccess() {
    }

    @Override
    public void onSmsVerifyFail() {
    }

    @Override
    public void onDestroy() {
        // 页面销毁时取消延时动画的订阅
        if (timerDisposable != null) {
            // Disposing before the delay ends keeps onTimerTick from animating the views of a
            // destroyed page.
            timerDisposable.dispose();
            timerDisposable = null;
        }
        super.onDestroy();
    }

    public void initData() {
        // 读取传入的phone/loginId/isPhoneLogin
        if (pageControl.getActivity().getIntent() != null) {
            // A missing extra makes phone or loginId null, replacing the empty default.
            phone = getIntent().getStringExtra("phone");
            loginId = getIntent().getStringExtra("loginid");
            isPhoneLogin = getIntent().getBooleanExtra("isphonelogin", false);
        }
        // isPhoneLogin=false(用户名登录) → requestCode=1001
        // isPhoneLogin=true(手机号登录)  → requestCode=0（onActivityResult中不匹配，忽略）
        if (!isPhoneLogin) {
            requestCode = 1001;
        }
        // Uses the same component name as the input and validate pages, with this page as its view
        // argument.
        presenter = (ILoginSmsValidate.IPresenter) ComponentFactory.create("LoginSmsValidatePresenter", pageControl, this);
        // presenter用loginId重发验证码
        presenter.setLoginId(loginId);
    }

    public void initView() {
        pageControl.getNavBar().hideBackButton();
        // 设置左侧图标 固定返回X.
        pageControl.getNavBar().getViewHolder().navLeftImage.setVisibility(View.VISIBLE);
        pageControl.getNavBar().getViewHolder().navLeftImage.setImageResource(R.mipmap.img_exit_nav_btn);

        pageControl.getNavBar().getViewHolder().navLeftImage.setOnClickListener(this::onCloseClick);
        // 显示手机号：+86-xxxxxxxxxxx
        binding.phoneText.setText("+86-" + phone);
        // Only the two buttons are made transparent up front, so they stay hidden through the
        // delay and the first 1500 ms of the sequence.
        binding.resendButton.setAlpha(0f);
        binding.loginWaysButton.setAlpha(0f);
        // 延时0.5秒后触发动画序列
        timerDisposable = Observable.just(1).delay(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onTimerTick);
    }

    private void onCloseClick(View v) {
        // 101 is the cancel code that the other login pages in this flow also return.
        setResult(101);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from requests other than 1001 are ignored, and a 1001 result other than 100 or
        // 101 also leaves the page open.
        if (requestCode != 1001) {
            return;
        }
        // 100 = 成功：把结果返回给调用方并关闭
        if (resultCode == 100) {
            // On success the returned data intent is forwarded unchanged; the cancel path sends no
            // data.
            setResult(resultCode, data);
            finish();
        }
        // 101 = 取消登录：透传给上层并关闭
        else if (resultCode == 101) {
            setResult(resultCode);
            finish();
        }
    }
}

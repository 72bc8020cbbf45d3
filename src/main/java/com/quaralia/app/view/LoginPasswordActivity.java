/*
 * Password login screen that can also offer SMS and face login when the account and configuration
 * allow it. initData picks the mode: with no loginid extra it uses the stored user and later
 * fetches fresh profile data, otherwise it takes the id, phone and login-way flags from the
 * intent. A delayed, staged entry animation fades the controls in. A second animation for the face
 * and SMS buttons runs right after it, or once setOptions supplies the options. Login, SMS and
 * face actions go through the presenter, whose callbacks finish the login, open the SMS validation
 * or device-check page, or show a top toast.
 */
package com.quaralia.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginPassword;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import app.home.contract.NoticeView;
import lib.core.app.databinding.LoginPasswordBinding;
import app.core.main.component.factory.ComponentFactory;
import util.DailyRecordsReporter;
import lib.core.app.util.LoginWayConfig;
import lib.core.app.util.helper.AvatarUtil;
import mobile.frame.app.ui.avatar.AvatarLoader;
import app.event.MessageEvent;
import app.common.ConfigStore;
import app.common.device.KeyboardUtil;
import service.locator.ServiceLocator;
import shared.common.ui.widget.ToastBuilder;
import app.valvirio.auth.NoticeManager;
import app.valvirio.auth.WplAuthManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录页
 *
 */
@Route(path = "/activity/loginpassword")
public class LoginPasswordActivity extends FrmBaseActivity implements NoticeView {

    /**
     * Event type posted on the default EventBus when the user backs out of this page outside
     * account mode.
     */
    public static int loginEventType = 1048577;
    /**
     * Resolved once at construction; used for the stored user info, the face plugin check and
     * setting the login state.
     */
    public ICommonInfoProvider infoProvider = ServiceLocator.getService(ICommonInfoProvider.class);
    public ILoginPassword.IPresenter presenter;
    public LoginPasswordBinding binding;

    /** 密码 */
    public String password;
    /** 开通短信验证 */
    public boolean phoneLoginEnabled = false;
    /** 开通人脸识别 */
    public boolean faceLoginEnabled = false;
    /** 绑定的手机号 */
    public String phone = "";
    /** 用户登录ID */
    public String loginId = "";
    /** 是否是从登录帐号页跳转过来 */
    public boolean isLoginAccountMode = false;
    /** 可靠设备 */
    public boolean reliableDevice = false;
    /** 进场动画 */
    public boolean animationDone = false;
    /** 登录页进入动画需要用到延时 */
    public Handler handler = new Handler();

    /**
     * Passes loginId to the factory, so it must run after initData fills it; onCreate keeps that
     * order.
     */
    public ILoginPassword.IPresenter createPresenter() {
        return (ILoginPassword.IPresenter) ComponentFactory.create("LoginPasswordPresenter", pageControl, this, loginId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 进入/退出动画
        overridePendingTransition(com.quaralia.ui.R.anim.frm_slide_in_from_right, com.quaralia.ui.R.anim.frm_slide_out_to_left);
        // The nav bar is hidden because the layout supplies its own back button.
        pageControl.getNavBar().hide();
        binding = LoginPasswordBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        // Order matters: initData and initView touch binding views so they follow inflation, and
        // the presenter is created after initData for loginId. loadUserInfo comes last because it
        // calls the presenter.
        initData();
        initView();
        presenter = createPresenter();
        presenter.start();
        NoticeManager.INSTANCE.checkNotice(this);
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the pending intro-animation callback so it cannot run on a destroyed page.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public void initData() {
        Intent intent = pageControl.getActivity().getIntent();
        if (intent != null) {
            // Account mode means the caller passed no loginid extra, so the id comes from the
            // stored user info instead.
            isLoginAccountMode = !pageControl.getActivity().getIntent().hasExtra("loginid");
            if (isLoginAccountMode) {
                JSONObject userInfo = infoProvider.getUserInfo();
                loginId = userInfo.optString("loginid");
            } else {
                reliableDevice = true;
                loginId = intent.getStringExtra("loginid");
                phone = intent.getStringExtra("phone");
                // Face login needs all three: the intent's isFace flag, the stored config value
                // "hasface" equal to "1", and the arcface plugin enabled. If any one is false, the
                // face button stays hidden.
                faceLoginEnabled = intent.getBooleanExtra("isFace", false) && TextUtils.equals(ConfigStore.INSTANCE.getString("hasface"), "1") && infoProvider.pluginEnable("arcface");
                phoneLoginEnabled = intent.getBooleanExtra("isPhone", false) && TextUtils.equals(ConfigStore.INSTANCE.getString("hassms"), "1");
                // The intent's isReliableDevice value is used only for setOptions; the field
                // reliableDevice was already set to true just above in this branch.
                boolean reliableDevice = intent.getBooleanExtra("isReliableDevice", false);
                setOptions(faceLoginEnabled, phoneLoginEnabled, phone, reliableDevice);
            }
            binding.nameText.setText(loginId);
        }
    }

    public void initView() {
        // Starts invisible so the entry animation can fade it in.
        binding.loginButton.setAlpha(0.0F);
        binding.loginButton.setChangeAlphaWhenPress(true);
        //禁用复制粘贴
        disableTextSelection(binding.passwordInput);

        // A password variation keeps the text masked until togglePasswordVisibility switches it.
        binding.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.passwordInput.setTypeface(Typeface.DEFAULT_BOLD);
        binding.passwordInput.setOnEditorActionListener((textView, id, keyEvent) -> onEditorAction(textView, id, keyEvent));

        //延时启动动画
        handler.postDelayed(this::startIntroAnimation, 500L);

        binding.passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show/hide toggle is visible only while the field has text, and is hidden
                // again when it is emptied.
                if (binding.passwordInput.getText() != null) {
                    if (!TextUtils.isEmpty(binding.passwordInput.getText().toString())) {
                        binding.togglePasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        binding.togglePasswordButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bindListeners();

        // The global switch hides both the other-login-way area and the help button.
        if (!LoginWayConfig.isOtherLoginWayEnabled()) {
            binding.loginWayContainer.setVisibility(View.GONE);
            binding.helpButton.setVisibility(View.GONE);
        } else {
            binding.loginWayContainer.setVisibility(View.VISIBLE);
            binding.helpButton.setVisibility(View.VISIBLE);
        }

        // FLAG_SECURE blocks screenshots and screen recording of this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Every click target on the page is routed to its handler here; initView calls this once.
     */
    public final void bindListeners() {
        binding.togglePasswordButton.setOnClickListener(this::onTogglePasswordClick);
        binding.loginButton.setOnClickListener(this::onLoginClick);
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.helpButton.setOnClickListener(this::onHelpClick);
        binding.sendSmsButton.setOnClickListener(this::onSendSmsClick);
        binding.faceLoginButton.setOnClickListener(this::onFaceClick);
    }

    /**
     * 切换密码明文、密文
     */
    private void onTogglePasswordClick(View view) {
        togglePasswordVisibility();
    }

    private void onLoginClick(View view) {
        doLogin();
    }

    private void onBackClick(View view) {
        // Account mode returns to the account page without an update check. Otherwise an EventBus
        // event of loginEventType is posted. Both paths finish this page.
        if (isLoginAccountMode) {
            PageRouter.getsInstance()
                    .build("/activity/loginaccount")
                    .withBoolean("needCheckUpdate", false)
                    .navigation(pageControl.getContext());
        } else {
            EventBus.getDefault().post(new MessageEvent(loginEventType));
        }
        finish();
    }

    private void onHelpClick(View view) {
        // With SMS enabled, the help button opens the SMS tip page with isphonelogin false;
        // otherwise it opens the login-ways tip with ways=4. Both use request code 1001, whose
        // result 100 is handled in onActivityResult.
        if (phoneLoginEnabled) {
            PageRouter.getsInstance()
                    .build("/activity/loginsmstip")
                    .withString("phone", phone)
                    .withString("loginid", loginId)
                    .withBoolean("isphonelogin", false)
                    .navigation(getContext(), 1001);
        } else {
            PageRouter.getsInstance()
                    .build("/activity/loginwaystip")
                    .withInt("ways", 4)
                    .navigation(getContext(), 1001);
        }
    }

    /**
     * 发送短信验证码
     */
    private void onSendSmsClick(View view) {
        // The phone is pushed to the presenter before each request, since setOptions may have
        // changed it.
        presenter.setPhone(phone);
        presenter.getSmsCode();
    }

    private void onFaceClick(View view) {
        // Loading stays up until a presenter callback such as showNotice, showSubtitle or
        // onLoginSuccess hides it.
        showLoading(getString(R.string.login_ing));
        presenter.faceLogin();
    }

    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Logs in on the keyboard's Go action or on an Enter key-down. The handler returns true
        // for every action, so the field never applies its default editor behaviour.
        if (id == EditorInfo.IME_ACTION_GO || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            doLogin();
        }
        return true;
    }

    private void startIntroAnimation() {
        playEntryAnimation();
    }

    /**
     * Fresh profile data is only fetched in account mode; it arrives in showPair.
     */
    public void loadUserInfo() {
        if (isLoginAccountMode) {
            presenter.getNetUserInfo();
        }
    }

    public void disableTextSelection(EditText mEditText) {
        if (mEditText == null) {
            return;
        }
        try {
            // Consuming long presses and turning off selection keeps the text-selection handles
            // from appearing.
            mEditText.setOnLongClickListener(v -> true);
            mEditText.setLongClickable(false);
            mEditText.setTextIsSelectable(false);
            // Returning false from onCreateActionMode cancels the action mode, so the
            // copy/cut/paste menu never opens.
            mEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //fade in while moving up
    public AnimatorSet createFadeIn(View view, int delay) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The parameter is used as the duration. Alpha goes 0 to 0.5 to 1 while the view slides up
        // from 20 pixels below its place to its resting position.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0f, 0.5f, 1f).setDuration(delay);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 20, 0).setDuration(delay);
        animatorSet.playTogether(alpha, translationY);
        return animatorSet;
    }

    public void playEntryAnimation() {
        // Each stage lasts 500 ms and the three stages run in sequence, so the intro ends about
        // 1500 ms after it starts, or about 2000 ms after initView because of the 500 ms post
        // delay.
        int duration = 500;
        AnimatorSet set = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        AnimatorSet set2 = new AnimatorSet();
        AnimatorSet set3 = new AnimatorSet();
        set1.playTogether(createFadeIn(binding.avatarView, duration), createFadeIn(binding.nameText, duration));
        set2.playTogether(createFadeIn(binding.backButton, duration));
        // For a device already known to be reliable, the face and SMS buttons fade in with the
        // main controls, and no end listener is attached.
        if (reliableDevice) {
            set3.playTogether(createFadeIn(binding.logoView, duration), createFadeIn(binding.passwordInput, duration), createFadeIn(binding.togglePasswordButton, duration), createFadeIn(binding.helpButton, duration), createFadeIn(binding.loginWayContainer, duration), createFadeIn(binding.titleView, duration), createFadeIn(binding.loginButton, duration), createFadeIn(binding.faceLoginButton, duration), createFadeIn(binding.sendSmsButton, duration));
        } else {
            set3.playTogether(createFadeIn(binding.logoView, duration), createFadeIn(binding.passwordInput, duration), createFadeIn(binding.togglePasswordButton, duration), createFadeIn(binding.helpButton, duration), createFadeIn(binding.loginWayContainer, duration), createFadeIn(binding.titleView, duration), createFadeIn(binding.loginButton, duration));
            // Only the non-reliable path gets this listener. reliableDevice may have become true
            // in the meantime through onRestore, in which case the late animation plays at once.
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //可靠设备直接播放登录方式动画，否则等待设置选项后播放
                    if (reliableDevice) {
                        playLateAnimation();
                    } else {
                        animationDone = true;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        // The stages run in order: avatar and name first, then the main controls, then the back
        // button last.
        set.playSequentially(set1, set3, set2);
        set.start();
    }

    @Override
    public void setOptions(boolean face, boolean phone, String phoneNumber, boolean reliableDevice) {
        this.faceLoginEnabled = face;
        if (faceLoginEnabled && reliableDevice) {
            binding.faceLoginButton.setVisibility(View.VISIBLE);
        }
        if (LoginWayConfig.isOtherLoginWayEnabled() && phone) {
            binding.sendSmsButton.setVisibility(View.VISIBLE);
        }
        this.phoneLoginEnabled = phone;
        this.phone = phoneNumber;
        //设置选项时才播放晚动画
        if (animationDone) {
            playLateAnimation();
        }
    }

    public void playLateAnimation() {
        int duration = 500;
        //若人脸识别和短信都未启用则直接不播放该动画
        if (!faceLoginEnabled && !phoneLoginEnabled) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        AnimatorSet set1 = new AnimatorSet();
        // Both buttons are animated even if only one was made visible; a hidden one stays hidden
        // because only alpha and translation change.
        set1.playTogether(createFadeIn(binding.faceLoginButton, duration), createFadeIn(binding.sendSmsButton, duration));
        set.playSequentially(set1);
        set.start();
    }

    @Override
    public void toast(String message) {
        // Error style: red text with an error icon on a light red background at the top of the
        // page for 2000 ms. It replaces the base toast for every call on this page.
        ToastBuilder builder = new ToastBuilder();
        builder.setText(message);
        builder.setTextColor(getResources().getColor(R.color.red_e03f3f));
        builder.setCancelable(true);
        builder.setGravity(Gravity.TOP);
        builder.setDuration(2000);
        builder.setCancelable(true);
        builder.setIcon(R.mipmap.login_icon_error);
        builder.setShowClose(false);
        builder.setBackgroundColor(Color.parseColor("#F9D9D9"));
        builder.attachTo(pageControl).show();
    }

    @Override
    public void showNotice(String notice) {
        hideLoading();
        // The login button is made clickable again after a failed attempt; an empty notice falls
        // back to the generic login-failure text.
        binding.loginButton.setClickable(true);
        if (!this.isFinishing()) {
            toast(TextUtils.isEmpty(notice) ? getString(R.string.login_fail) : notice);
        }
    }

    @Override
    public void showSubtitle(String msg) {
        hideLoading();
        toast(msg);
    }

    @Override
    public void showPair(String msg1, String msg2) {
        // The avatar is loaded only when a head URL exists, using the stored user's display name,
        // source, background colour and photo flag. The name is replaced only when msg2 is not
        // empty.
        String headUrl = ServiceLocator.getService(ICommonInfoProvider.class).getMyHeadUrl();
        if (!TextUtils.isEmpty(headUrl)) {
            binding.avatarView.setEnableAnim(false);
            JSONObject userInfo = ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo();
            AvatarLoader.loadHead(binding.avatarView, userInfo.optString("displayname"), userInfo.optString("src"), userInfo.optString("backgroundcolor"), headUrl, AvatarUtil.isPhotoExist(userInfo.optString("photoexist")));
        }
        if (!TextUtils.isEmpty(msg2)) {
            binding.nameText.setText(msg2);
        }
    }

    public void doLogin() {
        // The input is trimmed, so a password of only spaces counts as empty and stops with an
        // error toast before any loading appears.
        password = binding.passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            toast(getString(R.string.login_error));
            return;
        }
        // Loading is shown before the check, so a tap while a login is already running shows
        // loading again without starting a second request.
        showLoading();
        if (!presenter.isLogining()) {
            presenter.startLogin(password, null);
        }
    }

    public void togglePasswordVisibility() {
        // The visible state is stored as the text class plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
        // and this test compares against exactly that. The hidden state is the same
        // class-plus-variation pair set in initView.
        if (binding.passwordInput.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            binding.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.togglePasswordButton.setImageResource(R.mipmap.login_btn_open);
        } else {
            binding.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.togglePasswordButton.setImageResource(R.mipmap.login_btn_closed);
        }
        // Bold is applied again after the input-type switch, and the cursor is put back at the end
        // of the text.
        binding.passwordInput.setTypeface(Typeface.DEFAULT_BOLD);
        Editable etext = binding.passwordInput.getText();
        Selection.setSelection(etext, etext.length());
    }

    @Override
    public void onLoginSuccess() {
        // Order: save the password, record the operation, clear the loading and keyboard, mark the
        // session logged in, then hand off navigation to the auth manager before finishing.
        WplAuthManager.INSTANCE.savePasswordIfCcimAuth(password);

        DailyRecordsReporter.recordOperation("0");

        hideLoading();
        KeyboardUtil.hideKeyboard(binding.passwordInput);
        infoProvider.setLoginState(true);

        WplAuthManager.INSTANCE.navigateToMainIfNeeded(LoginPasswordActivity.this);
        finish();
    }

    @Override
    public void dismiss() {
        hideLoading();
        // Opens SMS validation without a code under request 1002; onMessage does the same but
        // passes the code.
        PageRouter.getsInstance().build("/activity/loginsmsvalidate").withString("phone", phone).withString("loginid", loginId).withBoolean("isphonelogin", true).navigation(getContext(), 1002);
    }

    @Override
    public void onReload() {
        hideLoading();
        // The extra keys match what LoginDeviceCheckActivity.initData reads (loginid, isphone,
        // isface, phone, pwd). The password is the one captured by the last doLogin.
        PageRouter.getsInstance()
                .build("/activity/logindevicecheck")
                .withString("loginid", loginId)
                .withBoolean("isphone", phoneLoginEnabled)
                .withBoolean("isface", faceLoginEnabled)
                .withString("phone", phone)
                .withString("pwd", password)
                .navigation();
    }

    @Override
    public void onRestore() {
        // This flag is read by the entry animation's end listener, which then plays the late
        // animation instead of waiting for setOptions.
        reliableDevice = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 100 from the tip pages opened under request 1001 shows the green
        // reset-success toast; other results are ignored.
        if (requestCode == 1001) {
            if (resultCode == 100) {
                ToastBuilder builder = new ToastBuilder();
                builder.setText(getString(R.string.wpl_login_reset));
                builder.setTextColor(getResources().getColor(R.color.green_36b389));
                builder.setCancelable(true);
                builder.setGravity(Gravity.TOP);
                builder.setDuration(2000);
                builder.setCancelable(true);
                builder.setIcon(R.mipmap.login_icon_success);
                builder.setShowClose(false);
                builder.setBackgroundColor(getResources().getColor(R.color.green_d7f0e7));
                builder.attachTo(pageControl).show();
            }
        }
    }

    @Override
    public void onMessage(String msg) {
        hideLoading();
        // The code received from the presenter is passed on to the SMS validation page together
        // with the phone and login id.
        PageRouter.getsInstance().build("/activity/loginsmsvalidate").withString("phone", phone).withString("code", msg).withString("loginid", loginId).withBoolean("isphonelogin", true).navigation(getContext(), 1002);
    }
}

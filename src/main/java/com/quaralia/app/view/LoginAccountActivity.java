/*
 * Runs the account-and-password login screen: onCreate inflates the binding, initView wires the
 * input listeners and builds the tappable privacy text, and a presenter created by
 * ComponentFactory carries out the login. The privacy checkbox's tag (1 agreed, 0 not) gates
 * password login, SMS login and third-party auth; when it is not 1, a PrivacyPopup is shown and
 * the chosen action runs only after the user confirms. attemptLogin stores the trimmed account and
 * password in fields that doLogin, showPrompt and onConfirm read later. The presenter reports back
 * through showPrompt, onInput, toast and onConfirm, which end the loading state and then route
 * onward, show an error, or finish the screen.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.R;
import com.quaralia.app.impl.ILoginAccount;
import com.quaralia.core.util.reflect.ResManager;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider;
import com.quaralia.valvirio.service.provider.IWplThirdAuthLoginServiceProvider;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import app.home.contract.PromptView;
import shared.common.app.databinding.ActivityLoginAccountBinding;
import app.core.main.component.factory.ComponentFactory;
import util.DailyRecordsReporter;
import shared.common.app.util.EditTextUtil;
import shared.common.app.util.FeatureUtil;
import shared.common.app.widget.span.LinkSpan;
import app.event.MessageEvent;
import app.common.ConfigStore;
import app.common.device.DeviceInfo;
import app.common.util.MessageTipUtil;
import app.common.device.KeyboardUtil;
import service.locator.ServiceLocator;
import shared.common.ui.widget.ToastBuilder;
import mobile.platform.ui.widget.recycler.OnItemClickListener;
import app.popup.PrivacyPopup;
import app.valvirio.auth.FilingNumberHolder;
import app.valvirio.auth.NoticeManager;
import app.valvirio.auth.WplAuthManager;
import app.web.privacy.PrivacyDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route path lets PageRouter open this screen by that string, the same way this class opens
 * other pages below.
 */
@Route(path = "/activity/loginaccount")
public class LoginAccountActivity extends FrmBaseActivity implements PromptView, OnItemClickListener {

    /**
     * Down and up arrows for ivAccountArrow; toggleAccountList swaps between them as the account
     * drop-down closes or opens.
     */
    public static final int arrowDownIcon = R.mipmap.img_arrow_black_down;
    public static final int arrowUpIcon = R.mipmap.img_arrow_black_up;
    /**
     * Inflated in onCreate; every method here reaches its views through it, so none of them may
     * run before onCreate assigns it.
     */
    public ActivityLoginAccountBinding binding;
    /**
     * Assigned in onCreate after initView; doLogin, the third-party auth callback, onNewIntent and
     * onDestroy all call into it.
     */
    public ILoginAccount.IPresenter presenter;
    /**
     * Trimmed password captured by attemptLogin; doLogin sends it, showPrompt forwards it to the
     * device-check page, and onConfirm passes it to WplAuthManager.
     */
    public String password;
    public String account;
    /**
     * Account names for the drop-down; toggleAccountList sizes the list from its length, treating
     * null as zero items, and onItemClick indexes it by position.
     */
    public String[] accountList;
    /**
     * Posts the delayed entrance animation; onDestroy removes its pending callbacks so the
     * animation cannot start on a destroyed screen.
     */
    public Handler handler;
    /**
     * Spans built in initView; the user agreement and privacy policy spans are reused by
     * showPrivacyDialog, so that dialog depends on initView having run.
     */
    public LinkSpan checkboxSpan;
    public LinkSpan userAgreementSpan;
    public LinkSpan privacyPolicySpan;
    /**
     * Text set on tvPrivacy; onDestroy clears its spans and content and then drops the reference.
     */
    public SpannableStringBuilder privacyText;
    /**
     * The last drop-down animation, kept so the next toggle can cancel it before it resets the
     * views.
     */
    private AnimatorSet accountListAnimator;

    /**
     * Looked up once when the activity is constructed and may be null; authorizeThirdParty is
     * reached only through the listener that setupThirdAuthButtons registers when it is non-null.
     */
    public IWplThirdAuthLoginServiceProvider thirdAuthService = ServiceLocator.INSTANCE.findService(IWplThirdAuthLoginServiceProvider.class);


    /**
     * 绑定界面上元素的点击事件
     */
    public void bindClickListeners() {

        binding.ivClear.setOnClickListener((v)->onClearClick(v));
        binding.ivAccountArrow.setOnClickListener((v)->onAccountListClick(v));
        binding.ivPasswordToggle.setOnClickListener((v)->onPasswordVisibilityClick(v));
        binding.tvForgetPassword.setOnClickListener((v)->onForgetPasswordClick(v));
        binding.btnLogin.setOnClickListener((v)->onLoginClick(v));
        binding.tvSmsLogin.setOnClickListener((v)->onSmsLoginClick(v));
        // Opens the environment page without a request code, so no result from it reaches
        // onActivityResult.
        binding.tvChangeEnv.setOnClickListener((v)-> PageRouter.getsInstance().build("/activity/changeenv").navigation());
    }

    private void onClearClick(View v) {
        clearInputs();
    }

    private void onAccountListClick(View v) {
        toggleAccountList();
    }

    private void onPasswordVisibilityClick(View v) {
        togglePasswordVisibility();
    }

    private void onForgetPasswordClick(View v) {
        // Request code 1001 is the only one onActivityResult acts on, where a result code of 100
        // shows the reset-success toast.
        PageRouter.getsInstance().build("/activity/forgetpwdinput").navigation(this.getContext(), 1001);
    }

    private void onLoginClick(View v) {
        attemptLogin();
    }

    private void onSmsLoginClick(View v) {
        goToSmsLogin();
    }

    private void onPrivacyToggleClick(View v) {
        togglePrivacy();
    }


    /**
     * 添加备案信息条目
     */
    public void addFilingNumber() {
        FilingNumberHolder filingNumberHolder = FilingNumberHolder.INSTANCE;
        if (filingNumberHolder.getFilingNumberSpan() == null) {
            return;
        }
        TextView tvFilingNumber = new TextView(this);
        // ConstraintSet constraints are keyed by view id, so the id must be set before the view is
        // added and the set is cloned.
        tvFilingNumber.setId(R.id.tv_filing_number);
        tvFilingNumber.setTextColor(ContextCompat.getColor(this, R.color.gray_848A94));
        tvFilingNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_11));
        binding.getRoot().addView(tvFilingNumber);
        ConstraintSet set = new ConstraintSet();
        // With forceId off, clone skips any child that has no id instead of throwing.
        set.setForceId(false);
        // Cloning after addView includes the new view in the set, and applyTo then writes the two
        // connections back to the layout.
        set.clone(binding.getRoot());
        set.connect(R.id.tv_filing_number, ConstraintSet.TOP, R.id.tv_privacy_tip, ConstraintSet.BOTTOM);
        set.connect(R.id.tv_filing_number, ConstraintSet.START, R.id.tv_privacy_tip, ConstraintSet.START);
        set.applyTo(binding.getRoot());
        tvFilingNumber.setText(filingNumberHolder.getFilingNumberSpan());

        tvFilingNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the holder at tap time, not when the view is built.
                ServiceLocator.INSTANCE.getService(IWplPageJumpServiceProvider.class).jumpToUrl(LoginAccountActivity.this, FilingNumberHolder.INSTANCE.getFilingNumberUrl());
            }
        });
    }

    /**
     * 设置第三方认证登录按钮点击事件
     */
    public void setupThirdAuthButtons(AnimatorSet set) {
        // The third-party login buttons get their click listener only in onAnimationEnd, so they
        // stay inert until the entrance sequence finishes or is cancelled, since Android also ends
        // a cancelled AnimatorSet.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (thirdAuthService != null) {
                    thirdAuthService.setLoginClickListener(LoginAccountActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button's tag holds its auth type, passed unchanged to
                            // authorizeThirdParty.
                            String authType = v.getTag().toString();

                            // Tag 1 means the user has already agreed; otherwise the auth runs
                            // only after the popup is confirmed.
                            if (MessageTipUtil.parseInt(binding.ivPrivacyCheck.getTag(), 0) == 1) {
                                authorizeThirdParty(authType);
                            } else {
                                showPrivacyDialog(() -> authorizeThirdParty(authType));
                            }
                        }
                    });
                }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
    }

    /**
     * 用户进行第三方认证
     */
    public void authorizeThirdParty(String authType) {
        // Loading stays visible on success so the presenter's authorizedLoginFinish flow can
        // continue; on failure it is hidden and the error message is toasted.
        showLoading();
        thirdAuthService.loginWithThirdAuth(this, authType, new Function2<Boolean, String, Unit>() {
            @Override
            public Unit invoke(Boolean success, String error) {
                if (success) {
                    presenter.authorizedLoginFinish();
                } else {
                    hideLoading();
                    toast(error);
                }
                // Returning null satisfies the Kotlin Unit return type when the function is
                // implemented from Java.
                return null;
            }
        });
    }

    /**
     * 获取视图的淡入动画（渐变显示并上移动画）
     *
     * @param target   目标视图
     * @param duration 动画时长
     * @return 动画对象
     */
    public Animator createFadeInAnimator(View target, int duration) {
        // Alpha goes 0, 0.5, 1 while translationY goes from 20px to 0 over the same duration, so
        // the view rises into place as it appears; with 500 ms both finish together.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 0f, 0.5f, 1f)
                        .setDuration(duration),
                ObjectAnimator.ofFloat(target, "translationY", 20f, 0f)
                        .setDuration(duration)
        );
        return animatorSet;
    }

    /**
     * 播放入场动画
     */
    public void playEntranceAnimation() {
        // Seven stages play one after another, and the two grouped stages animate their views
        // together, so at 500 ms each the whole sequence takes 3500 ms, starting 200 ms after
        // initView posts it.
        AnimatorSet setAll = new AnimatorSet();
        // The end listener must be attached before start so the third-party buttons are wired when
        // the sequence completes.
        setupThirdAuthButtons(setAll);
        AnimatorSet animSet1 = new AnimatorSet();
        animSet1.playTogether(createFadeInAnimator(binding.ivLogo, 500), createFadeInAnimator(binding.etAccount, 500), createFadeInAnimator(binding.layoutThirdAuth, 500), createFadeInAnimator(binding.ivAccountArrow, 500));
        AnimatorSet animSet2 = new AnimatorSet();
        animSet2.playTogether(createFadeInAnimator(binding.tvTitle, 500), createFadeInAnimator(binding.etPassword, 500), createFadeInAnimator(binding.ivPasswordToggle, 500), createFadeInAnimator(binding.layoutFaceLogin, 500), createFadeInAnimator(binding.tvForgetPassword, 500), createFadeInAnimator(binding.viewDivider, 500));
        setAll.playSequentially(
                createFadeInAnimator(binding.tvSubtitle, 500),
                createFadeInAnimator(binding.tvDescription, 500),
                animSet1,
                animSet2,
                createFadeInAnimator(binding.btnLogin, 500),
                createFadeInAnimator(binding.tvSmsLogin, 500),
                createFadeInAnimator(binding.tvChangeEnv, 500)
        );
        setAll.start();
    }

    public ILoginAccount.IPresenter createPresenter() {
        // The presenter is looked up by name; the cast throws ClassCastException if the factory
        // returns any other type.
        return (ILoginAccount.IPresenter) ComponentFactory.create("LoginAccountPresenter", this.pageControl, this);
    }


    @Override
    public void showPrompt(String loginId, boolean isPhone, boolean isFace, String phone) {

        // Called when the presenter needs a device check: the login id, the phone and face flags,
        // the phone number and the stored password go to the device-check page under request code
        // 1003.
        hideLoading();
        PageRouter.getsInstance().build("/activity/logindevicecheck")
                .withString("loginid", loginId)
                .withBoolean("isphone", isPhone)
                .withBoolean("isface", isFace)
                .withString("phone", phone)
                .withString("pwd", password)
                .navigation(getContext(), 1003);
    }

    @Override
    public void onInput(String s) {
        // Ends loading and shows the presenter's message as a red error toast; toast ignores an
        // empty message.
        hideLoading();
        toast(s);
    }

    /**
     * 重置隐私协议复选框状态为未选中
     */
    public void resetPrivacyCheckbox() {
        binding.ivPrivacyCheck.setImageResource(R.mipmap.login_btn_choose_normal);
        // Tag 0 is the unchecked state that attemptLogin, goToSmsLogin and the third-party
        // listener test for.
        binding.ivPrivacyCheck.setTag(0);
    }

    /**
     * 清空账号和密码输入框
     */
    public void clearInputs() {
        // Also run when a MessageEvent of LoginPasswordActivity.loginEventType arrives; focus
        // returns to the account field.
        binding.ivClear.setVisibility(View.GONE);
        binding.etAccount.setText("");
        binding.etPassword.setText("");
        binding.etAccount.requestFocus();
    }

    /**
     * 切换隐私协议同意状态
     */
    public void togglePrivacy() {
        // Flips the tag and also stores "1" or "0" under PrivacyisAgree in ConfigStore; the
        // checkbox and the leading text span both come here.
        int currentTag = MessageTipUtil.parseInt(binding.ivPrivacyCheck.getTag(), 0);
        if (currentTag == 1) {
            ConfigStore.INSTANCE.putString("PrivacyisAgree", "0");
            resetPrivacyCheckbox();
        } else {
            ConfigStore.INSTANCE.putString("PrivacyisAgree", "1");
            setPrivacyChecked();
        }
    }

    /**
     * 尝试登录流程，包括输入校验与隐私协议处理
     */
    public void attemptLogin() {
        // Both values are trimmed, so a password of only spaces counts as empty; either empty
        // shows tvError and stops before the privacy gate.
        account = binding.etAccount.getText().toString().trim();
        password = binding.etPassword.getText().toString().trim();

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            binding.tvError.setVisibility(View.VISIBLE);
            return;
        }

        binding.tvError.setVisibility(View.GONE);
        int currentTag = MessageTipUtil.parseInt(binding.ivPrivacyCheck.getTag(), 0);
        if (currentTag == 1) {
            doLogin();
        } else {
            // doLogin runs later with the values captured here, not with whatever the fields hold
            // when the popup closes.
            showPrivacyDialog(this::doLogin);
        }
    }

    /**
     * 跳转到短信登录页，若未同意协议，先弹出隐私对话框
     */
    public void goToSmsLogin() {
        // Same agreement gate as attemptLogin, without any input check.
        int currentTag = MessageTipUtil.parseInt(binding.ivPrivacyCheck.getTag(), 0);
        if (currentTag == 1) {
            openSmsLoginPage();
        } else {
            showPrivacyDialog(this::openSmsLoginPage);
        }
    }


    /**
     * 显示或隐藏账号列表
     */
    public void toggleAccountList() {
        // Cancels the previous animation and resets the list and button to rest first. Opening
        // sizes the list as item height times account count; if that plus the minimum margin
        // exceeds the normal margin, the button moves down. Example: 50px items, 4 accounts, 20px
        // minimum and 150px normal give 220 > 150; with a 300px movable range the button moves
        // 70px. With 8 accounts (400 ≥ 300) the list is capped at 300px and the button moves 20 +
        // 300 − 150 = 170px.
        int buttonNormalTopMargin = getResources().getDimensionPixelSize(R.dimen.login_btn_top_normal_margin);
        if (accountListAnimator != null) {
            accountListAnimator.cancel();
        }
        binding.rvAccountList.clearAnimation();
        binding.rvAccountList.setTranslationY(0);
        binding.rvAccountList.setAlpha(1);
        binding.btnLogin.clearAnimation();
        binding.btnLogin.setTranslationY(0);
        if (binding.rvAccountList.getVisibility() == View.VISIBLE) {
            // Closing needs no animation; the translation reset above has already returned the
            // button to its normal spot.
            binding.rvAccountList.setVisibility(View.GONE);
            binding.ivAccountArrow.setImageResource(arrowDownIcon);
        } else {
            binding.rvAccountList.setVisibility(View.VISIBLE);
            binding.ivAccountArrow.setImageResource(arrowUpIcon);
            ObjectAnimator buttonAnim = null;

            int itemHeigtht = getResources().getDimensionPixelSize(R.dimen.login_account_item_height);
            int dropDownHeight = itemHeigtht * (accountList == null ? 0 : accountList.length);
            int minButtonMargin = getResources().getDimensionPixelSize(R.dimen.login_btn_top_min_margin);
            int calcButtonNormalTopMargin = dropDownHeight + minButtonMargin;
            // 如果基于下拉列表项数量超出登录按钮位置
            if (calcButtonNormalTopMargin > buttonNormalTopMargin) {
                int bottomMarginBottomTextView = getResources().getDimensionPixelSize(R.dimen.login_btn_bottom_min_margin);

                int[] changeEnvViewYCoord = new int[2];
                // The bottom anchor is tvChangeEnv when visible, else tvVersion; initView hides
                // tvChangeEnv as INVISIBLE, so tvVersion is measured in that case.
                if (binding.tvChangeEnv.getVisibility() == View.VISIBLE) {
                    binding.tvChangeEnv.getLocationInWindow(changeEnvViewYCoord);
                } else {
                    binding.tvVersion.getLocationInWindow(changeEnvViewYCoord);
                }

                int[] changeLocationInWindow = new int[2];
                binding.layoutThirdAuth.getLocationInWindow(changeLocationInWindow);

                // Space between the third-party auth block and the bottom anchor, minus the bottom
                // margin, the button's height and the minimum gap above the button.
                int buttonMoveableRange = changeEnvViewYCoord[1] - changeLocationInWindow[1] - bottomMarginBottomTextView - binding.btnLogin.getHeight() - minButtonMargin;
                boolean needChangeRvListHeight = dropDownHeight >= buttonMoveableRange;
                if (needChangeRvListHeight) {
                    // 直接设置账号列表的高度
                    int notMovingDropDownHeight = buttonMoveableRange;
                    int actualButtonMoveableRange = minButtonMargin + notMovingDropDownHeight;
                    // The button lands just below the capped list: capped height plus minimum
                    // margin, measured from its normal top margin.
                    buttonAnim = ObjectAnimator.ofFloat(binding.btnLogin, "translationY", 0, actualButtonMoveableRange - buttonNormalTopMargin)
                            .setDuration(500);
                    ViewGroup.LayoutParams layoutParams = binding.rvAccountList.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(0, 0);
                    }

                    // The list height is set only when it is capped; the other branches leave its
                    // layout params as they are.
                    layoutParams.height = notMovingDropDownHeight;
                    binding.rvAccountList.setLayoutParams(layoutParams);
                    binding.rvAccountList.setHasFixedSize(true);

                } else {
                    // 移动登录按钮到计算的位置
                    buttonAnim = ObjectAnimator.ofFloat(binding.btnLogin, "translationY", 0, calcButtonNormalTopMargin - buttonNormalTopMargin)
                            .setDuration(500);
                }

            }
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator rvListAlphaAnim = ObjectAnimator.ofFloat(binding.rvAccountList, "alpha", 0f, 0.3f, 1f)
                    .setDuration(500);
            ObjectAnimator rvListYAnim = ObjectAnimator.ofFloat(binding.rvAccountList, "translationY", -15f, 0f)
                    .setDuration(500);
            List<Animator> animatorList = new ArrayList<>(4);
            animatorList.add(buttonAnim);
            animatorList.add(rvListAlphaAnim);
            animatorList.add(rvListYAnim);
            // buttonAnim stays null when the list fits above the button, so nulls are filtered out
            // before playTogether.
            List<Animator> filteredAnimatorList = kotlin.collections.CollectionsKt.filter(animatorList, (item) -> {
                return item != null;
            });
            animatorSet.playTogether(filteredAnimatorList);
            // Kept so a quick second toggle can cancel this animation before resetting the views.
            accountListAnimator = animatorSet;
            animatorSet.start();
        }
    }

    /**
     * 切换密码可见状态
     */
    public void togglePasswordVisibility() {
        // 切换密码显示/隐藏
        if (binding.etPassword.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.ivPasswordToggle.setImageResource(R.mipmap.login_btn_open);
        } else {
            binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.ivPasswordToggle.setImageResource(R.mipmap.login_btn_closed);
        }
        // setInputType can replace the typeface for password variations, so bold is applied again
        // after each switch.
        binding.etPassword.setTypeface(Typeface.DEFAULT_BOLD);
        // 将光标移到文本末尾
        Editable text = binding.etPassword.getText();
        // Moving the cursor to the end keeps it after the last character once the input type
        // changes.
        Selection.setSelection(text, text.length());

    }

    /**
     * 打开短信登录页面
     */
    public void openSmsLoginPage() {
        // Request code 1002; onActivityResult here acts only on 1001.
        PageRouter.getsInstance().build("/activity/loginsmsinput").navigation(getContext(), 1002);
    }

    /**
     * 初始化界面
     */
    public void initView() {
        // 初始化登录按钮
        binding.btnLogin.setAlpha(0);
        // The button starts transparent; the entrance sequence's alpha animator later brings it to
        // full opacity.
        binding.btnLogin.setChangeAlphaWhenPress(true);

        binding.etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the account field has text.
                if (!TextUtils.isEmpty(s)) {
                    binding.ivClear.setVisibility(View.VISIBLE);
                } else {
                    binding.ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditTextUtil.disableTextSelection(binding.etPassword);
        binding.etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        binding.etPassword.setTypeface(Typeface.DEFAULT_BOLD);
        binding.etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                // Runs attemptLogin on the IME Go action or on an Enter key-down (action 0 is
                // ACTION_DOWN); both branches return true, so the editor event is always consumed.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == 0)) {
                    attemptLogin();
                } else {
                    return true;
                }
                return true;
            }
        });

        binding.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The visibility toggle appears only while the password field has text.
                if (binding.etPassword.getText() != null) {
                    String password = binding.etPassword.getText().toString();
                    if (!TextUtils.isEmpty(password)) {
                        binding.ivPasswordToggle.setVisibility(View.VISIBLE);
                    } else {
                        binding.ivPasswordToggle.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        handler = new Handler();
        // The entrance animation starts 200 ms after initView so the layout has a chance to settle
        // first.
        handler.postDelayed(()->playEntranceAnimation(), 200);
        int changePlatformResId = ResManager.getStringInt("show_change_platform");
        // A resource id of 0 means the string is absent, which counts as "" and leaves the
        // environment switch invisible; only the value "1" shows it.
        String changePlatform = changePlatformResId == 0 ? "" : getString(changePlatformResId);
        binding.tvChangeEnv.setVisibility(TextUtils.equals("1", changePlatform) ? View.VISIBLE : View.INVISIBLE);
        // 版本号
        binding.tvVersion.setText(getString(R.string.app_name)
                + " "
                + DeviceInfo.getVersionName(this));

        // LinkMovementMethod is what lets taps on the spans reach their onClick methods.
        binding.tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        String privacyStr = getString(R.string.wpl_login_privacy);
        privacyText = new SpannableStringBuilder(privacyStr);

        userAgreementSpan = new LinkSpan() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.showService(LoginAccountActivity.this);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only sets the color to the paint's link color, marking the agreement name as a
                // link.
                ds.setColor(ds.linkColor);
            }

        };
        int userAgreementStartIndex;
        int userAgreementEndIndex;
        // The first name is delimited by straight double quotes if the string has any, else by 《
        // and 》. For X《A》Y《B》 the agreement runs from index 1 to 3; if neither delimiter is found,
        // indexOf returns -1 and setSpan throws.
        if (privacyStr.contains("\"")) {
            userAgreementStartIndex = privacyStr.indexOf("\"");
            userAgreementEndIndex = privacyStr.indexOf("\"", userAgreementStartIndex + 1);
        } else {
            userAgreementStartIndex = privacyStr.indexOf("《");
            userAgreementEndIndex = privacyStr.indexOf("》");
        }
        // 协议名称之前的文字：点击切换同意状态
        checkboxSpan = new LinkSpan() {
            @Override
            public void onClick(View v) {
                // Clears the TextView's background before toggling agreement; tapping the leading
                // text acts like tapping the checkbox.
                v.setBackgroundColor(Color.TRANSPARENT);
                v.setBackground(null);
                togglePrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        // The checkbox span covers everything before the first delimiter, and the agreement span
        // covers the opening through the closing mark, hence end plus one.
        privacyText.setSpan(checkboxSpan, 0, userAgreementStartIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        privacyText.setSpan(userAgreementSpan, userAgreementStartIndex, userAgreementEndIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        privacyPolicySpan = new LinkSpan() {
            @Override
            public void onClick(View view) {
                PrivacyDialog.showPrivacy(LoginAccountActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
            }

        };
        int privacyPolicyStartIndex;
        int privacyPolicyEndIndex;
        if (privacyStr.contains("\"")) {
            // The search for the second name starts two characters past the first closing mark; in
            // X《A》Y《B》 that is index 5, giving a span from 5 to 8.
            privacyPolicyStartIndex = privacyStr.indexOf("\"", userAgreementEndIndex + 1 + 1);
            privacyPolicyEndIndex = privacyStr.indexOf("\"", privacyPolicyStartIndex + 1);
        } else {
            privacyPolicyStartIndex = privacyStr.indexOf("《", userAgreementEndIndex + 1 + 1);
            privacyPolicyEndIndex = privacyStr.indexOf("》", privacyPolicyStartIndex + 1);
        }
        privacyText.setSpan(privacyPolicySpan, privacyPolicyStartIndex, privacyPolicyEndIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        binding.tvPrivacy.setText(privacyText);


        binding.ivPrivacyCheck.setOnClickListener((v)->onPrivacyToggleClick(v));
        // The checkbox always starts unchecked here; the value stored under PrivacyisAgree is not
        // read in this method.
        resetPrivacyCheckbox();
        // Runs after the privacy spans exist, since the third-party and login paths can open the
        // popup that reuses them.
        bindClickListeners();
        // 添加备案信息
        addFilingNumber();

        // 如果没有开启人脸，则隐藏人脸登录、忘记密码和短信登录入口
        boolean isEnableFace = FeatureUtil.isFaceEnabled();
        // The face login, forgot-password and SMS login entries are shown or hidden together,
        // following FeatureUtil.isFaceEnabled.
        if (!isEnableFace) {
            binding.layoutFaceLogin.setVisibility(View.GONE);
            binding.tvForgetPassword.setVisibility(View.GONE);
            binding.tvSmsLogin.setVisibility(View.GONE);
        } else {
            binding.layoutFaceLogin.setVisibility(View.VISIBLE);
            binding.tvForgetPassword.setVisibility(View.VISIBLE);
            binding.tvSmsLogin.setVisibility(View.VISIBLE);
        }
        // FLAG_SECURE blocks screenshots and screen recording of the credentials on this window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * 设置隐私复选框为已选中状态
     */
    public void setPrivacyChecked() {
        binding.ivPrivacyCheck.setImageResource(R.mipmap.login_btn_choose_clicked);
        // Tag 1 is the agreed state read by every privacy gate in this class.
        binding.ivPrivacyCheck.setTag(1);
    }


    public void showPrivacyDialog(PrivacyCallback onConfirm) {
        // Builds the popup text from login_privacy with the same delimiter rules as initView,
        // reusing the spans from initView, so it must not run before initView. The deferred action
        // runs from the dismiss listener.
        PrivacyPopup privacyPopup = new PrivacyPopup(this);
        String privacyStr = getString(R.string.login_privacy);
        SpannableStringBuilder privacyText = new SpannableStringBuilder(privacyStr);
        int userAgreementStartIndex;
        int userAgreementEndIndex;
        if (privacyStr.contains("\"")) {
            userAgreementStartIndex = privacyStr.indexOf("\"");
            userAgreementEndIndex = privacyStr.indexOf("\"", userAgreementStartIndex + 1);
        } else {
            userAgreementStartIndex = privacyStr.indexOf("《");
            userAgreementEndIndex = privacyStr.indexOf("》");
        }
        privacyText.setSpan(userAgreementSpan, userAgreementStartIndex, userAgreementEndIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        int privacyPolicyStartIndex;
        int privacyPolicyEndIndex;
        if (privacyStr.contains("\"")) {
            // Here the second search starts one character past the first closing mark; with a
            // separator between the names, both offsets find the same position.
            privacyPolicyStartIndex = privacyStr.indexOf("\"", userAgreementEndIndex + 1);
            privacyPolicyEndIndex = privacyStr.indexOf("\"", privacyPolicyStartIndex + 1);
        } else {
            privacyPolicyStartIndex = privacyStr.indexOf("《", userAgreementEndIndex + 1);
            privacyPolicyEndIndex = privacyStr.indexOf("》", privacyPolicyStartIndex + 1);
        }
        privacyText.setSpan(privacyPolicySpan, privacyPolicyStartIndex, privacyPolicyEndIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        privacyPopup.setPrivacyText(privacyText);
        privacyPopup.setTitleText(getResources().getString(R.string.agree_below_privacy));
        privacyPopup.setConfirmText(getResources().getString(R.string.agree_and_continue));
        privacyPopup.setOnDismissListener(() -> onPrivacyDialogDismiss(privacyPopup, onConfirm));
        privacyPopup.showIfNeeded();
    }

    /**
     * 隐私对话框关闭的回调
     */
    private void onPrivacyDialogDismiss(PrivacyPopup privacyPopup, PrivacyCallback onConfirm) {
        setPrivacyChecked();
        // A confirmed popup checks the box and runs the deferred action; any other dismissal
        // leaves the box unchecked and drops the action. Neither path writes ConfigStore.
        if (privacyPopup.isConfirmed()) {
            setPrivacyChecked();
            onConfirm.onAgreed();
        } else {
            resetPrivacyCheckbox();
        }
    }

    /**
     * 隐私同意回调接口
     */
    public interface PrivacyCallback {
        void onAgreed();
    }

    /**
     * 实际执行密码登录
     */
    public void doLogin() {
        // Loading stays visible until the presenter answers through onConfirm, showPrompt, onInput
        // or toast; the third argument is passed as null.
        showLoading();
        presenter.startLogin(account, password, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1001 request returning result code 100 shows the green success toast using the
        // wpl_login_reset text.
        if (requestCode == 1001 && resultCode == 100) {

            ToastBuilder toastBuilder = new ToastBuilder();
            toastBuilder.setText(getString(R.string.wpl_login_reset));
            toastBuilder.setTextColor(getResources().getColor(R.color.green_36b389));
            toastBuilder.setAnimated(true);
            toastBuilder.setGravity(Gravity.TOP);
            toastBuilder.setDuration(2000);
            toastBuilder.setAnimated(true);
            toastBuilder.setIcon(R.mipmap.login_icon_success);
            toastBuilder.setShowClose(false);
            toastBuilder.setBackgroundColor(getResources().getColor(R.color.green_d7f0e7));
            toastBuilder.attachTo(this.pageControl).show();
        }
    }

    @Override
    public boolean enableSlidClose() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the binding must exist before initView, and the presenter is created
        // after initView, so nothing initView runs at once may use the presenter. EventBus
        // registration is skipped if the activity is already registered.
        super.onCreate(savedInstanceState);
        pageControl.getNavBar().hide();
        binding = ActivityLoginAccountBinding.inflate(LayoutInflater.from(this));
        setLayout(binding.getRoot());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();

        presenter = createPresenter();
        presenter.start();
        NoticeManager.INSTANCE.checkNotice(this);
    }

    @Override
    public void onDestroy() {
        // Pending handler posts are removed so the entrance animation cannot run after
        // destruction, and the presenter is told to release its work.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
        if (privacyText != null) {
            privacyText.clearSpans();
            privacyText.clear();
            privacyText =  null;
        }
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reuses the existing presenter and starts it again; the new intent is not stored with
        // setIntent here.
        super.onNewIntent(intent);
        presenter.start();
    }

    /**
     * Delivered on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        // Compared with ==, so the event type must be the very same value as
        // LoginPasswordActivity.loginEventType.
        if (event.type == LoginPasswordActivity.loginEventType) {
            clearInputs();
        }
    }

    @Override
    public void onConfirm() {
        // Success path: the password is handed on, the operation is recorded, the keyboard and
        // loading are hidden, and the screen navigates onward before finishing.
        WplAuthManager.INSTANCE.savePasswordIfCcimAuth(password);
        DailyRecordsReporter.recordOperation("0");
        KeyboardUtil.hideKeyboard(binding.etPassword);
        hideLoading();
        // 登录成功转跳页面
        WplAuthManager.INSTANCE.navigateToMainIfNeeded(this);
        finish();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // The list is open when an item is tapped, so toggleAccountList closes it; the cursor is
        // placed after the chosen account.
        String account = accountList[position];
        binding.etAccount.setText(account);
        binding.etAccount.setSelection(account.length());
        toggleAccountList();
    }

    @Override
    public void toast(String msg) {
        // An empty or null message shows nothing; otherwise it shows a red toast at the top for
        // 2000 ms, attached to pageControl.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastBuilder toastBuilder = new ToastBuilder();
        toastBuilder.setText(msg);
        toastBuilder.setTextColor(getResources().getColor(R.color.red_e03f3f));
        toastBuilder.setAnimated(true);
        toastBuilder.setGravity(Gravity.TOP);
        toastBuilder.setDuration(2000);
        toastBuilder.setAnimated(true);
        toastBuilder.setIcon(R.mipmap.login_icon_error);
        toastBuilder.setShowClose(false);
        toastBuilder.setBackgroundColor(Color.parseColor("#F9D9D9"));
        toastBuilder.attachTo(this.pageControl).show();
    }
}

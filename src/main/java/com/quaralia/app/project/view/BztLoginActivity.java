/*
 * Runs the login screen: a mobile number plus either a password or an SMS code, a picker of saved
 * accounts, and an agreement checkbox that must be ticked before a request goes out. Text watchers
 * and click handlers update the shared flags and tint the login button. Login and code requests go
 * to the presenter, which answers through the LoginView callbacks here. The send-code button is
 * locked by an RxJava countdown whose Disposable doubles as the "countdown running" flag. Saved
 * accounts live in accountNames; filteredAccounts is the list the adapter draws, mutated in place
 * and then refreshed with notifyDataSetChanged.
 */
package com.quaralia.app.project.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.app.project.adapter.BztLoginAccountAdapter;
import com.quaralia.app.project.impl.IBztLogin;
import com.quaralia.app.project.presenter.BztLoginPresenter;
import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import com.quaralia.pagerouter.annotation.Route;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import lib.core.app.account.AccountStorage;
import app.home.contract2.LoginView;
import lib.core.app.login.dialog.CaptchaDialog;
import app.ui.dialog2.MessageDialog;
import lib.core.app.login.dialog.RemindEntry;
import app.util.AppHelper;
import app.util.ItemClickListener;
import app.util.ItemLongClickListener;
import app.common.ConfigStore;
import app.common.device.KeyboardUtil;
import lib.core.frame.common.helper.ConfigManager;
import lib.frame.core.util.common.PhoneValidator;
import app.event.MessageEvent;
import service.locator.ServiceLocator;
import lib.core.view.databinding.BztLoginBinding;
import app.valvirio.auth.FilingNumberHolder;
import app.web.privacy.PrivacyDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route path is the key PageRouter callers use to open this screen.
 */
@Route(path = "/activity/bztNewLogin")
public class BztLoginActivity extends FrmBaseActivity implements LoginView, ItemClickListener, ItemLongClickListener {

    /**
     * Created in onCreate after initView, so listeners set up in initView exist before it;
     * sendSmsCode checks it for null.
     */
    public IBztLogin.IPresenter presenter;

    /**
     * Length of the send-code lockout in seconds; also the number of ticks startCountdown emits.
     */
    public Long countdownSeconds = 60L;

    /**
     * Non-null exactly while a countdown runs: the account watcher and sendVerifyCode read it as
     * "countdown active", and updateCountdown clears it at zero.
     */
    public Disposable countdownDisposable = null;

    /**
     * True selects SMS-code login, false password login; flipped only by switchToSmsMode and
     * switchToPasswordMode.
     */
    public boolean isCodeLogin = false;

    /**
     * Guards sendSmsCode against a second request; cleared by showNotice and when the countdown
     * reaches zero.
     */
    public boolean isSendingCode = false;

    /**
     * Mirrors the checkbox background; attemptLogin shows the agreement dialog while it is false.
     */
    public boolean isAgreementChecked = false;

    /**
     * Saved accounts from AccountStorage, null when none are stored; filterAccountList and the
     * long-click delete both depend on it being non-null.
     */
    public String[] accountNames;
    /**
     * The same list instance is handed to the adapter, so it is always cleared and refilled rather
     * than replaced.
     */
    public List<String> filteredAccounts = new ArrayList<>();
    public BztLoginAccountAdapter accountAdapter;
    /**
     * Last dropdown animation started, kept so the next toggle can cancel it before resetting
     * translations.
     */
    private AnimatorSet accountDropdownAnimator;
    /**
     * Built lazily on first need and reused afterwards.
     */
    public RemindEntry verifyDialog;

    /**
     * Kept as fields so onDestroy can detach them from their inputs.
     */
    public TextWatcher accountWatcher, passwordWatcher, codeWatcher;
    /**
     * Set once a code has been sent; loginWithSmsCode refuses to log in until it is true.
     */
    public boolean isCodeSent = false;

    public BztLoginBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set content from the view binding instead of a layout id, after hiding the frame's
        // navigation bar.
        pageControl.getNavBar().hide();
        binding = BztLoginBinding.inflate(getLayoutInflater());
        setLayout(binding.getRoot());

        // The guard avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ConfigStore.INSTANCE.putString("is_from_initActivity", "1");
        initView();
        presenter = new BztLoginPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        ConfigStore.INSTANCE.putString("not_first_use_app", "1");
        ConfigStore.INSTANCE.putString("ejs_display_lottery_window", "1");

        addFilingNumber();

        // No saved accounts leaves accountNames null, which hides the dropdown button in the else
        // branch.
        accountNames = AccountStorage.loadAccounts();
        if (accountNames != null) {
            filteredAccounts.addAll(Arrays.asList(accountNames));
            // With an empty stored list no adapter is built, and the RecyclerView gets a null
            // adapter.
            if (filteredAccounts != null && filteredAccounts.size() != 0) {
                // Anonymous subclass only to make each account row bold.
                accountAdapter = new BztLoginAccountAdapter(this, filteredAccounts) {
                    @Override
                    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
                        holder.tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
                        return holder;
                    }
                };
            }

            binding.accountList.setLayoutManager(new LinearLayoutManager(this));
            if (accountAdapter != null) {
                accountAdapter.setOnItemClickListener(this);
                accountAdapter.setOnItemDeleteListener(this);
            }

            binding.accountList.setAdapter(accountAdapter);
        } else {
            binding.accountDropdownButton.setVisibility(View.INVISIBLE);
            binding.accountInput.setText("");
        }

        setupClickListeners();
        setupListeners();
    }

    /**
     * 设置点击监听器
     */
    public final void setupClickListeners() {
        // Each view delegates to a private handler in the lambda region below.
        binding.clearAccountButton.setOnClickListener(v -> onClearClick(v));

        binding.loginButton.setOnClickListener(v -> onLoginClick(v));

        binding.accountDropdownButton.setOnClickListener(v -> onAccountDropdownClick(v));

        binding.togglePasswordButton.setOnClickListener(v -> onTogglePasswordVisibilityClick(v));

        binding.sendCodeButton.setOnClickListener(v -> onSendCodeClick(v));

        binding.loginModeSwitch.setOnClickListener(v -> onLoginModeSwitchClick(v));

        binding.helpView.setOnClickListener(v -> onHelpClick(v));

        binding.secretCheckBox.setOnClickListener(v -> onSecretCheckClick(v));
    }

    public final void setupListeners() {
        // Text selection is turned off on the password field only.
        AppHelper.disableTextSelection(binding.passwordInput);
        accountWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty account: the send-code button turns blue only when no countdown is
                // running, so a running countdown keeps its grey text.
                if (!TextUtils.isEmpty(s)) {
                    if (countdownDisposable == null) {
                        binding.sendCodeButton.setTextColor(
                                ContextCompat.getColor(getContext(), R.color.bzt_login_btn_0570fe));
                    }

                    // Both fields are read whatever the mode; mode switches empty both, so only
                    // the active one can hold text.
                    int codeCount = AppHelper.getTextValue(binding.codeInput).length();
                    int pwdCount = AppHelper.getTextValue(binding.passwordInput).length();

                    // Blue needs a valid mobile number and some code or password, e.g. a valid
                    // number with password "a" turns blue, with both fields empty stays grey.
                    if ((codeCount != 0 || pwdCount != 0) && PhoneValidator.isMobileNumber(s.toString())) {
                        binding.loginButton.setBackgroundResource(R.drawable.bzt_click_btn_blue_bg);
                    } else {
                        binding.loginButton.setBackgroundResource(R.drawable.bzt_click_btn_grey_bg);
                    }

                    binding.clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    binding.sendCodeButton.setTextColor(
                            ContextCompat.getColor(getContext(), R.color.bzt_login_text_a0a6b5));
                    binding.loginButton.setBackgroundResource(R.drawable.bzt_click_btn_grey_bg);

                    binding.clearAccountButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (accountNames != null) {
                    // Filtering runs only with saved accounts, because filterAccountList loops
                    // over accountNames.
                    filterAccountList(s.toString());
                }
            }
        };

        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Button colour is recomputed from the field that changed, together with the
                // account's format.
                updateLoginButtonState(binding.passwordInput, s.length());
                if (s.length() != 0) {
                    // The eye toggle appears only while there is a password to show.
                    binding.togglePasswordButton.setVisibility(View.VISIBLE);
                } else {
                    binding.togglePasswordButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtonState(binding.codeInput, s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        binding.accountInput.addTextChangedListener(accountWatcher);
        // Both fields route their IME action through handleEditorSubmit, so Go or Enter in either
        // starts a login attempt.
        binding.passwordInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> onCodeEditorAction(v, actionId, event));
        binding.passwordInput.addTextChangedListener(passwordWatcher);
        binding.codeInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> onPasswordEditorAction(v, actionId, event));
        binding.codeInput.addTextChangedListener(codeWatcher);
        // Losing focus hides the clear button and the account list.
        binding.accountInput.setOnFocusChangeListener((View v, boolean hasFocus) -> onAccountFocusChanged(v, hasFocus));
        // Touching the form moves focus to focusHolder, which closes the keyboard and, through the
        // focus listener, the account list.
        binding.focusHolder.setOnTouchListener((View v, MotionEvent event) -> onFormTouch(v, event));
    }

    public void addFilingNumber() {
        // With no filing number span, nothing is added to the layout.
        if (FilingNumberHolder.INSTANCE.getFilingNumberSpan() != null) {
            TextView tvFilingNumber = new TextView(this);
            tvFilingNumber.setId(R.id.tv_filing_number);
            tvFilingNumber.setTextColor(ContextCompat.getColor(this, R.color.gray_848A94));
            tvFilingNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_11));
            // The view must join the layout before cloning so the ConstraintSet holds an entry for
            // its id.
            binding.getRoot().addView(tvFilingNumber);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(binding.getRoot());
            // Places the filing number directly under tv_notice1, left-aligned with it; clone and
            // applyTo assume the root is a ConstraintLayout.
            constraintSet.connect(R.id.tv_filing_number, ConstraintSet.TOP, R.id.tv_notice1, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.tv_filing_number, ConstraintSet.START, R.id.tv_notice1, ConstraintSet.START);
            constraintSet.applyTo(binding.getRoot());
            tvFilingNumber.setText(FilingNumberHolder.INSTANCE.getFilingNumberSpan());
            tvFilingNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping opens the filing number URL through the page-jump service.
                    ServiceLocator.getService(IWplPageJumpServiceProvider.class).jumpToUrl(BztLoginActivity.this, FilingNumberHolder.INSTANCE.getFilingNumberUrl());
                }
            });
        }
    }

    /**
     * 根据输入框内容更新登录按钮状态
     *
     * @param visible 要检查的输入框
     * @param length  输入框内容长度
     */
    public void updateLoginButtonState(EditText visible, int length) {
        if (visible.getText() != null) {
            if (!TextUtils.isEmpty(visible.getText().toString())) {
                // Blue only when the field has text and the account is a mobile number; a null
                // Editable leaves the button unchanged.
                if (length == 0 || !PhoneValidator.isMobileNumber(AppHelper.getTextValue(binding.accountInput))) {
                    binding.loginButton.setBackgroundResource(R.drawable.bzt_click_btn_grey_bg);
                } else {
                    binding.loginButton.setBackgroundResource(R.drawable.bzt_click_btn_blue_bg);
                }
            } else {
                binding.loginButton.setBackgroundResource(R.drawable.bzt_click_btn_grey_bg);
            }
        }
    }

    /**
     * 清除账号输入框
     */
    public void clearAccountInput() {
        // Each setText below fires the watchers, which also grey out the login button.
        binding.clearAccountButton.setVisibility(View.GONE);
        binding.accountInput.setText("");
        binding.passwordInput.setText("");
        binding.codeInput.setText("");
    }

    /**
     * 切换账号下拉列表显示状态
     */
    public void toggleAccountDropdown() {
        // The list is refilled with every account first, so opening it after typing shows all
        // entries, not the filtered ones.
        refreshAccountList();
        int initTopMargin = getResources().getDimensionPixelSize(R.dimen.login_btn_top_normal_margin);
        if (accountDropdownAnimator != null) {
            // Cancelling first stops a running animation from writing translations after they are
            // reset below.
            accountDropdownAnimator.cancel();
        }
        binding.accountList.clearAnimation();
        binding.accountList.setTranslationY(0);
        binding.accountList.setAlpha(1);
        binding.loginTipView.clearAnimation();
        binding.loginTipView.setTranslationY(0);
        // Resetting translationY snaps the tip and login button back to their layout positions;
        // closing the list does this without animation.
        binding.loginButton.clearAnimation();
        binding.loginButton.setTranslationY(0);
        if (binding.accountList.getVisibility() == View.VISIBLE) {
            binding.accountList.setVisibility(View.GONE);
            binding.accountDropdownButton.setImageResource(R.drawable.bzt_img_accountlist_pulldown_icon);
        } else {
            binding.accountList.setVisibility(View.VISIBLE);
            binding.accountDropdownButton.setImageResource(R.drawable.bzt_img_accountlist_pulldown_icon);

            //计算height
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.login_account_item_height);
            // Full height the list would need, e.g. 5 accounts at 50px make 250px.
            int listHeight = itemHeight * (accountNames == null ? 0 : accountNames.length);
            int topMinMargin = getResources().getDimensionPixelSize(R.dimen.login_btn_top_min_margin);

            ObjectAnimator tipViewPropertyAnimator = null;
            ObjectAnimator loginBtnPropertyAnimator = null;

            // The views below move only when the list plus the minimum gap would pass the normal
            // button margin, e.g. 250 + 20 > 100.
            if (listHeight + topMinMargin > initTopMargin) {
                int bottomMinMargin = getResources().getDimensionPixelSize(R.dimen.login_btn_bottom_min_margin);
                int[] xy = new int[2];
                binding.secretCheckBox.getLocationInWindow(xy);
                int checkBoxY = xy[1];
                binding.bottomAnchor.getLocationInWindow(xy);
                int bottomY = xy[1];
                int loginBtnHeight = binding.loginButton.getHeight();
                // Room left for the list between the checkbox and the bottom anchor once the
                // button, its bottom margin and the top gap are subtracted.
                int maxHeight = checkBoxY - bottomY - bottomMinMargin - loginBtnHeight - topMinMargin;
                // A list too tall for the space is clamped to maxHeight and scrolls; only the
                // login button moves, by maxHeight + topMinMargin - initTopMargin.
                if (listHeight >= maxHeight) {
                    loginBtnPropertyAnimator = ObjectAnimator.ofFloat(binding.loginButton,
                            "translationY", 0, maxHeight + topMinMargin - initTopMargin).setDuration(500);

                    ViewGroup.LayoutParams paramsList = binding.accountList.getLayoutParams();
                    if (paramsList == null) {
                        paramsList = new ViewGroup.LayoutParams(0, 0);
                    }
                    paramsList.height = maxHeight;
                    binding.accountList.setLayoutParams(paramsList);
                    binding.accountList.setHasFixedSize(true);
                } else {
                    // Otherwise tip and button both move down by listHeight + topMinMargin -
                    // initTopMargin, e.g. 250 + 20 - 100 = 170px.
                    tipViewPropertyAnimator = ObjectAnimator.ofFloat(binding.loginTipView,
                            "translationY", 0, listHeight + topMinMargin - initTopMargin).setDuration(500);
                    loginBtnPropertyAnimator = ObjectAnimator.ofFloat(binding.loginButton, "translationY",
                            0, listHeight + topMinMargin - initTopMargin).setDuration(500);
                }
            }

            AnimatorSet animatorSet = new AnimatorSet();
            // The list itself always fades in and slides down 15px over the same 500ms as the
            // other moves.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(binding.accountList, "alpha",
                    new float[]{0, 0.3f, 1}).setDuration(500);
            ObjectAnimator accountListAnimator = ObjectAnimator.ofFloat(binding.accountList,
                    "translationY", -15, 0).setDuration(500);

            List<Animator> animatorList = new ArrayList<>(4);
            // Slots stay null when no shift or no tip move is needed.
            animatorList.add(tipViewPropertyAnimator);
            animatorList.add(loginBtnPropertyAnimator);
            animatorList.add(objectAnimator);
            animatorList.add(accountListAnimator);

            // 只播放非空的动画
            animatorSet.playTogether(
                    kotlin.collections.CollectionsKt.filter(animatorList, kotlinFunction1 -> kotlinFunction1 != null)
            );
            accountDropdownAnimator = animatorSet;
            animatorSet.start();
        }
    }

    public final void refreshAccountList() {
        // Restores the unfiltered account list in place.
        filteredAccounts.clear();
        if (accountNames != null) {
            filteredAccounts.addAll(Arrays.asList(accountNames));
        }
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
        }
    }

    public final void filterAccountList(String text) {
        // Shown first, then hidden again when filtering leaves nothing useful to show.
        binding.accountList.setVisibility(View.VISIBLE);
        filteredAccounts.clear();
        // Substring match, e.g. "138" matches both "13800000000" and "13811112222".
        for (String account : accountNames) {
            if (account.contains(text)) {
                filteredAccounts.add(account);
            }
        }

        // The list hides when there are no matches, the text is empty, or the first match equals
        // the text exactly, as after picking an account.
        if (filteredAccounts.size() != 0 && TextUtils.equals(filteredAccounts.get(0), text) || TextUtils.isEmpty(text) || filteredAccounts.size() == 0) {
            binding.accountList.setVisibility(View.GONE);
        } else {
            if (accountAdapter != null) {
                accountAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps tick n to seconds left: with 60, ticks 1..60 become 59..0; the throws clause fits the
     * RxJava mapper signature.
     */
    private Long countdownValue(Long time) throws Exception {
        return countdownSeconds - time;
    }

    public void updateCountdown(long time) {
        // At zero the button is unlocked and reset; the Disposable is always set by then, since
        // the zero tick comes 59 seconds after subscribe returned.
        if (time <= 0) {
            isSendingCode = false;
            binding.sendCodeButton.setEnabled(true);
            binding.sendCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bzt_login_btn_0570fe));
            binding.sendCodeButton.setText(getString(R.string.bzt_login_get_code));
            countdownDisposable.dispose();
            countdownDisposable = null;
        } else {
            // While counting, the button stays disabled and grey and shows the seconds left
            // followed by a resource suffix.
            binding.sendCodeButton.setEnabled(false);
            binding.sendCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.bzt_login_text_a0a6b5));
            String text = time + getResources().getString(R.string.bzt_login_get_code_after);
            binding.sendCodeButton.setText(text);
        }
    }

    @SuppressLint({"SetTextI18n", "AutoDispose"})
    public void startCountdown() {
        // Emits 1..60 at once and then every second; results are handled on the main thread
        // because they touch views.
        countdownDisposable = Observable.intervalRange(1, countdownSeconds, 0, 1,
                        TimeUnit.SECONDS)
                .map(this::countdownValue)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(time -> updateCountdown(time), Throwable::printStackTrace);
    }

    /**
     * 清空输入框并将登录按钮设置为不可用状态
     */
    public final void clearInputs() {
        // Both fields are emptied so the mode being switched to starts blank.
        binding.passwordInput.setText("");
        binding.codeInput.setText("");
        binding.loginButton.setBackgroundResource(R.drawable.bzt_click_btn_grey_bg);
    }

    /**
     * 显示隐私协议弹窗
     */
    public void showVerifyDialog() {
        if (verifyDialog == null) {
            verifyDialog = new RemindEntry(this, "T001");
            // Agreeing ticks the checkbox if needed and logs in straight away, since attemptLogin
            // has already run its checks.
            verifyDialog.setOnAgreeListener(() -> {
                if (!isAgreementChecked) {
                    binding.secretCheckBox.setBackgroundResource(R.drawable.bzt_img_secret_checked);
                    isAgreementChecked = true;
                }
                doLogin();
            });
        }
        verifyDialog.show();
    }

    public void showMessageDialog(String notice) {
        MessageDialog dialog = new MessageDialog(getContext()).setMessage(notice);
        dialog.show();
    }

    @Override
    public void showQuitMessage(String message) {
        // Fills the account field only when saved accounts exist; the clear button is hidden after
        // the watcher has shown it.
        if (!TextUtils.isEmpty(message) && accountNames != null) {
            binding.accountInput.setText(message);
            binding.codeInput.requestFocus();
            binding.clearAccountButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoginData(JsonObject data) {
        // A captcha image in the response opens the captcha dialog; without it nothing happens,
        // and vcodeid must accompany vcodeimg.
        if (data.has("vcodeimg")) {
            String img = data.get("vcodeimg").getAsString();
            String id = data.get("vcodeid").getAsString();
            // Line breaks are removed from the image string before the dialog gets it, along with
            // the current account.
            CaptchaDialog captchaDialog = new CaptchaDialog(getContext(),
                    img.replace("\n", ""), id,
                    AppHelper.getTextValue(binding.accountInput), "1");
            captchaDialog.setOnSuccessListener(this::onCodeSentSuccess);
            captchaDialog.setOnErrorListener(this::showMessageDialog);
            captchaDialog.show();
        }
    }

    private void onCodeSentSuccess() {
        // The flag must be set before counting, as loginWithSmsCode checks it.
        isCodeSent = true;
        toast(getString(R.string.bzt_login_code_had_sent));
        startCountdown();
    }

    @Override
    public void showExtraData(JsonObject data) {
        // Same result as onCodeSentSuccess; the data argument is not read.
        toast(getString(R.string.bzt_login_code_had_sent));
        isCodeSent = true;
        startCountdown();
    }

    @Override
    public void showNotice(String notice) {
        // Any notice ends the sending state so the send button can be used again.
        isSendingCode = false;
        if (TextUtils.equals("", notice)) {
            // An empty notice always yields the generic send-failed toast; any other text opens a
            // message dialog.
            toast(TextUtils.isEmpty(notice) ? getString(R.string.bzt_login_code_send_failed) : notice);
        } else {
            showMessageDialog(notice);
        }
    }

    @Override
    public void showAccountInfo(String mobile, String vcode) {
        // A vcode of "1" sends the SMS directly; any other value asks the presenter for a picture
        // code.
        if (TextUtils.equals("1", vcode)) {
            sendSmsCode(mobile);
        } else {
            presenter.getPictureCode();
        }
    }

    @Override
    public void onLoginSuccess() {
        KeyboardUtil.hideKeyboard(binding.passwordInput);
        KeyboardUtil.hideKeyboard(binding.codeInput);
        // The logged-in flag and first-login marker are stored before leaving the screen.
        ConfigManager.getInstance().setLogin(true);
        ConfigStore.INSTANCE.putString("ejs_isFirstLogin", "1");
        hideLoading();
        // Config flag "1" opens the web route with the stored page URL; anything else opens the
        // main activity with fromlogin = 1.
        if (TextUtils.equals(ConfigStore.INSTANCE.getString("bzt_is_in_zao_jia_url"), "1")) {
            PageRouter.getsInstance().build("/activity/bztecweb").withString("pageUrl", ConfigStore.INSTANCE.getString("ejs_zaojia_url")).navigation();
        } else {
            PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", 1).navigation();
        }
        // Finishing in both cases keeps back navigation from returning to login.
        finish();
    }

    @Override
    public void showLoginError(String message) {
        hideLoading();
        // No toast once the activity is finishing; an empty message falls back to the generic
        // failure text.
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(message) ? getString(R.string.login_fail) : message);
        }
    }

    /* 执行登录 */
    public final void doLogin() {
        String mobile = AppHelper.getTextValue(binding.accountInput).trim();
        String password = AppHelper.getTextValue(binding.passwordInput).trim();
        String code = AppHelper.getTextValue(binding.codeInput).trim();

        // 显示加载弹窗
        showLoading();
        // A new request starts only when the presenter reports none in progress.
        if (!presenter.isLogining()) {
            if (!isCodeLogin) {
                loginWithPassword(mobile, password);
            } else {
                loginWithSmsCode(mobile, code);
            }
        }
    }

    /**
     * 使用密码登录
     */
    public void loginWithPassword(String mobile, String password) {
        JsonObject jsonObject = new JsonObject();
        // Serialised into extvalue as {"mshieldsms":"0","verificationcode":""} for password login.
        jsonObject.addProperty("mshieldsms", "0");
        jsonObject.addProperty("verificationcode", "");

        HashMap<String, String> params = new HashMap<>();
        params.put("extvalue", String.valueOf(jsonObject));

        presenter.startLogin(mobile, password, params);
    }

    /**
     * 使用短信验证码登录
     */
    public void loginWithSmsCode(String mobile, String code) {
        // Without a sent code the loading shown by doLogin is hidden again and the user is told to
        // request a code.
        if (!isCodeSent) {
            hideLoading();
            toast(getString(R.string.bzt_login_please_send_code_first));
            return;
        }

        JsonObject jsonObject = new JsonObject();
        // With code "123456", extvalue becomes {"mshieldsms":"1","verificationcode":"123456"}.
        jsonObject.addProperty("mshieldsms", "1");
        jsonObject.addProperty("verificationcode", code);

        HashMap<String, String> params = new HashMap<>();
        params.put("extvalue", String.valueOf(jsonObject));

        // The code is passed in the password slot as well as inside extvalue.
        presenter.startLogin(mobile, code, params);

    }

    /**
     * 切换登录模式（密码 ↔ 短信验证码）
     */
    public final void toggleLoginMode() {
        // Each call flips isCodeLogin through one of the two switch methods below.
        clearInputs();

        if (isCodeLogin) {
            // Runs when isCodeLogin is true, so it sets it false.
            switchToSmsMode();
        } else {
            switchToPasswordMode();
        }
    }

    /**
     * 切换到密码模式
     */
    public final void switchToSmsMode() {
        clearInputs();
        // Puts focus on the password field and shows smsModeLayout while hiding passwordModeLayout
        // and the eye toggle.
        binding.passwordInput.requestFocus();

        binding.modeIcon.setImageResource(R.drawable.bzt_img_code_btn_icon);
        binding.passwordModeLayout.setVisibility(View.INVISIBLE);
        binding.modeLabel.setText(getString(R.string.bzt_login_phone));
        binding.smsModeLayout.setVisibility(View.VISIBLE);
        binding.togglePasswordButton.setVisibility(View.INVISIBLE);

        isCodeLogin = false;
    }

    /**
     * 切换到验证码模式
     */
    public final void switchToPasswordMode() {
        clearInputs();
        // Puts focus on the code field and shows passwordModeLayout while hiding smsModeLayout.
        binding.codeInput.requestFocus();

        binding.modeIcon.setImageResource(R.drawable.bzt_img_pwd_icon);
        binding.modeLabel.setText(getString(R.string.bzt_login_pwd));
        binding.passwordModeLayout.setVisibility(View.VISIBLE);
        binding.smsModeLayout.setVisibility(View.INVISIBLE);

        isCodeLogin = true;
    }

    public final void handleEditorSubmit(int actionId, KeyEvent event) {
        // Since && binds tighter than ||, this means IME Go, or a non-null Enter key-down event.
        if (actionId == EditorInfo.IME_ACTION_GO || event != null
                && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
            attemptLogin();
        }
    }

    public final void attemptLogin() {
        KeyboardUtil.hideKeyboard(getActivity());
        String account = AppHelper.getTextValue(binding.accountInput).trim();
        String password = AppHelper.getTextValue(binding.passwordInput).trim();
        String codeInput = AppHelper.getTextValue(binding.codeInput).trim();

        // 账号密码登录
        if ((TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) && !isCodeLogin) {
            toast(getString(R.string.bzt_login_id_or_pwd_is_not_empty));
            return;
        }

        // 短信登录
        if ((TextUtils.isEmpty(account) || TextUtils.isEmpty(codeInput)) && isCodeLogin) {
            toast(getString(R.string.bzt_login_id_or_code_is_not_empty));
            return;
        }

        // Format is checked after emptiness, then the agreement, so the dialog only appears for
        // otherwise valid input.
        if (!PhoneValidator.isMobileNumber(account)) {
            toast(getString(R.string.user_mobile_format_error));
            return;
        }

        // 检查是否同意用户协议
        if (!isAgreementChecked) {
            showVerifyDialog();
            return;
        }

        // 执行登录逻辑
        doLogin();
    }

    /**
     * 发送短信验证码
     */
    public final void sendVerifyCode() {
        // Unlike the login path, the number is not trimmed here.
        String mobile = AppHelper.getTextValue(binding.accountInput);
        if (TextUtils.isEmpty(mobile)) {
            toast(getString(R.string.bzt_login_user_not_input_error));
            return;
        }

        if (!PhoneValidator.isMobileNumber(mobile)) {
            toast(getString(R.string.user_mobile_format_error));
            return;
        }

        KeyboardUtil.hideKeyboard(getActivity());

        // A running countdown blocks a new request; the presenter's check decides between SMS and
        // picture code.
        if (countdownDisposable == null) {
            presenter.checkNeedVerifyCode(mobile);
        }
    }

    public final void sendSmsCode(String mobile) {
        // Focus moves to the code field even when the send is suppressed below.
        binding.codeInput.setFocusable(true);
        binding.codeInput.setFocusableInTouchMode(true);
        binding.codeInput.requestFocus();
        if (presenter == null || isSendingCode) {
            return;
        }
        isSendingCode = true;
        presenter.sendSmsCode(mobile);
    }

    /**
     * 切换密码可见状态
     */
    public void togglePasswordVisibility() {
        // Any input type other than visible-password counts as hidden, so the first tap always
        // reveals the text.
        if (binding.passwordInput.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            binding.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            binding.togglePasswordButton.setImageResource(R.drawable.bzt_img_login_btn_open_eyes_icon);
        } else {
            binding.passwordInput.setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            binding.togglePasswordButton.setImageResource(R.drawable.bzt_img_login_btn_closed_eyes_icon);
        }
        Editable etable = binding.passwordInput.getText();
        if (etable != null) {
            // Keeps the cursor at the end of the text after the input type changes.
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * 切换用户协议勾选状态
     */
    public final void toggleSecretCheck() {
        if (isAgreementChecked) {
            binding.secretCheckBox.setBackgroundResource(R.drawable.bzt_img_secret_unchecked);
            isAgreementChecked = false;
        } else {
            binding.secretCheckBox.setBackgroundResource(R.drawable.bzt_img_secret_checked);
            isAgreementChecked = true;
        }
    }

    /**
     * Delivered on the main thread because it touches the loading view; event types other than
     * this one are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent messageEvent) {
        switch (messageEvent.type) {
            // 隐藏加载框
            case 1114120:
                hideLoading();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (presenter != null) {
            presenter.onDestroy();
        }
        // Disposing stops further ticks from reaching updateCountdown after the views are gone.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }

        // Watchers are removed only if setupListeners created them.
        if (codeWatcher != null)
            binding.codeInput.removeTextChangedListener(codeWatcher);
        if (passwordWatcher != null)
            binding.passwordInput.removeTextChangedListener(passwordWatcher);
        if (accountWatcher != null)
            binding.accountInput.removeTextChangedListener(accountWatcher);
    }

    // region lambda events
    private boolean onPasswordEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        handleEditorSubmit(id, keyEvent);
        // Returning true consumes the action whether or not a login was attempted.
        return true;
    }

    private void onAccountFocusChanged(View v, boolean hasFocus) {
        if (hasFocus && AppHelper.getTextValue(binding.accountInput).length() != 0) {
            binding.clearAccountButton.setVisibility(View.VISIBLE);
        } else {
            binding.clearAccountButton.setVisibility(View.GONE);
            binding.accountList.setVisibility(View.GONE);
        }
    }

    private boolean onFormTouch(View v, MotionEvent motionEvent) {
        binding.focusHolder.setFocusable(true);
        binding.focusHolder.setFocusableInTouchMode(true);
        binding.focusHolder.requestFocus();
        KeyboardUtil.hideKeyboard(getActivity());
        // Returning false lets the touch continue to other handlers.
        return false;
    }

    private boolean onCodeEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        handleEditorSubmit(id, keyEvent);
        return true;
    }

    private void onClearClick(View v) {
        clearAccountInput();
    }

    private void onLoginClick(View v) {
        attemptLogin();
    }

    private void onAccountDropdownClick(View v) {
        toggleAccountDropdown();
    }

    private void onTogglePasswordVisibilityClick(View v) {
        togglePasswordVisibility();
    }

    private void onSendCodeClick(View v) {
        sendVerifyCode();
    }

    private void onLoginModeSwitchClick(View v) {
        toggleLoginMode();
    }

    private void onHelpClick(View v) {
        PrivacyDialog.showPrivacy(this);
    }

    private void onSecretCheckClick(View v) {
        toggleSecretCheck();
    }

    // endregion

    // region Adapter Events

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        // Position indexes filteredAccounts, the list the adapter shows.
        String text = filteredAccounts.get(position);
        // setText fires the account watcher and refilters; hiding afterwards keeps the list closed
        // even when the pick is not the first match.
        binding.accountInput.setText(text);
        binding.accountInput.setSelection(text.length());
        binding.accountList.setVisibility(View.GONE);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        // indexOf finds the first equal entry, so with duplicate accounts only the first copy is
        // removed.
        int target = Arrays.asList(accountNames).indexOf(filteredAccounts.get(position));
        filteredAccounts.clear();
        StringBuilder nameTemp = new StringBuilder();
        // The shown item is looked up in accountNames. Survivors are written back as "a;b;" and reloaded,
        // so accountNames matches storage again.
        for (int i = 0; i < accountNames.length; i++) {
            if (i != target) {
                // filteredAccounts is rebuilt from every remaining account, not just those
                // matching the current text.
                filteredAccounts.add(accountNames[i]);
                nameTemp.append(accountNames[i]).append(";");
            }
        }
        ConfigStore.INSTANCE.putString(AccountStorage.ACCOUNT_LIST_KEY, nameTemp.toString());
        accountNames = AccountStorage.loadAccounts();
        // Deleting the last account hides both the list and the dropdown button.
        if (TextUtils.isEmpty(nameTemp.toString())) {
            binding.accountList.setVisibility(View.GONE);
            binding.accountDropdownButton.setVisibility(View.INVISIBLE);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    // endregion
}

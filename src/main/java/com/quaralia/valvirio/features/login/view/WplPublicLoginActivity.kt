/*
 * Drives a login screen with a personal tab and an enterprise tab, each of which switches between
 * password sign-in and SMS-code sign-in, plus optional third-party sign-in through a located
 * provider. initView builds the UI and wires the click listeners, the text watchers and the
 * agreement text. observeData then routes every loginResult value from the view model to
 * dispatchLoginState, which opens an H5 page, finishes the login or offers password recovery.
 * Password login, code login and third-party login all check the agreement flag kept in ivAgree's
 * tag first, and a popup resumes the pending action once it is confirmed. The handlers share the
 * tab and mode flags and the countdown subscription that controls the send-code button.
 */
package com.quaralia.valvirio.features.login.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.quaralia.app.R
import com.quaralia.app.databinding.WplActivityPublicLoginBinding
import com.quaralia.base.mvvm.view.ActivityViewBindingProperty
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.valvirio.base.WplBaseActivity
import com.quaralia.valvirio.features.login.bean.LoginByCreditCodeBean
import com.quaralia.valvirio.service.provider.IWplPageJumpServiceProvider
import com.quaralia.valvirio.service.provider.IWplThirdAuthLoginServiceProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import util.DailyRecordsReporter
import app.home.contract.PromptView
import app.core.callback.ResponseCallback
import shared.common.app.widget.span.LinkSpan
import app.common.AppContext
import app.common.ConfigStore
import platform.core.base.common.ui.ToastUtil
import com.quaralia.base.ui.statusbar.StatusBarUtils
import app.common.util.MessageTipUtil
import app.valvirio.auth.FilingNumberHolder
import app.valvirio.auth.WplAuthManager
import app.login.LoginModel
import lib.core.platform.page.ContextUtil
import app.util2.PageJumper
import app.web.privacy.PrivacyDialog
import service.locator.ProviderLocator
import lib.core.ui.tips.TipView
import app.popup.DialogUtils
import app.popup.PrivacyPopup

/**
 * 公共用户登录页。
 */
@Route(path = "/activity/publiclogin")
open class WplPublicLoginActivity : WplBaseActivity(), PromptView {
    /** 第三方登录服务 */
    private val thirdAuthProvider: IWplThirdAuthLoginServiceProvider? =
        ProviderLocator.findProvider(IWplThirdAuthLoginServiceProvider::class.java)
    /** createViewModel 的默认实现 */
    private val defaultViewModel: LoginModel by generateViewModel { LoginModel::class.java }
    /** 实际使用的 viewModel，由 createViewModel 创建 */
    private val viewModel: LoginModel by lazy { createViewModel() }

    /**
     * The binding is inflated on first access and its root is then added to the host's content
     * container, so the first read must come after rootBinding exists. initView is the first
     * caller here.
     */
    private val binding by ActivityViewBindingProperty<WplPublicLoginActivity, WplActivityPublicLoginBinding> { activity ->
        WplActivityPublicLoginBinding.inflate(LayoutInflater.from(activity)).also {
            // 挂到宿主 rootBinding 下
            rootBinding.contentContainer.addView(it.root)
        }
    }

    // 登录相关临时状态
    private var personalUser: Boolean = true
    /**
     * Each tab remembers its own mode, so switching tabs brings back that tab's last choice of
     * password or code login. true means password login.
     */
    private var personalPasswordMode: Boolean = true
    /**
     * Same meaning as personalPasswordMode, but for the enterprise tab. submitLogin also uses it
     * to decide which field supplies the enterprise user name.
     */
    private var enterprisePasswordMode: Boolean = true
    /**
     * Toggled by the eye icon. updateLoginMode sets the field's transformation directly without
     * changing this flag, so the two can differ after a mode switch.
     */
    private var passwordVisible: Boolean = false
    /**
     * A null or disposed subscription counts as "no countdown running" when the account watcher
     * decides whether send-code may be enabled.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Set in initView. Nothing else in this class reads it.
     */
    private var rootView: View? = null
    /**
     * Always 1 here. It is passed as the fromNactive query parameter to the H5 forget-account and
     * register pages.
     */
    private var fromNactive: Int = 1

    /**
     * Assigned in setupPrivacyText, which must run before anything reads it.
     */
    lateinit var builder: SpannableStringBuilder
    /**
     * Built in setupPrivacyText and reused by showPrivacyDialog. The dialog therefore needs
     * bindListeners to have run first, or the lateinit read throws.
     */
    lateinit var serviceAgreementClickableSpan: LinkSpan
    /**
     * Built in setupPrivacyText and reused by showPrivacyDialog for the second link in the popup
     * text.
     */
    lateinit var privacyPolicyClickableSpan: LinkSpan

    // ==================================================================================
    // 初始化阶段
    // ==================================================================================

    /** 子类可覆盖以创建其它 viewModel */
    open fun createViewModel() = defaultViewModel

    /**
     * Runs the setup in order: status-bar padding, hiding the shared toolbar, tab styling with the
     * hint fetch and third-party wiring, and finally the listeners and agreement text.
     */
    @SuppressLint("ResourceType")
    override fun initView() {
        rootView = findViewById(R.id.ac_public_login)
        // 沉浸式：内容容器下移一个状态栏高度
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(this)
        // Top padding equal to the status-bar height keeps the content below the status bar when
        // the screen draws underneath it.
        binding.layoutContent.setPadding(0, statusBarHeight, 0, 0)
        toolbarBinding.toolbarLayout.visibility = View.GONE
        initLoginUi()
        bindListeners()
    }

    override fun observeData() {
        // Each emitted pair of a result code and a payload string goes to dispatchLoginState. An
        // unknown code does nothing there.
        viewModel.loginResult.observe(this) { state -> dispatchLoginState(state) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 is the request code used when opening the forget-password page. A result code of
        // 100 from that page shows a success tip.
        if (requestCode == 1001 && resultCode == 100) {
            // The tip is drawn in an overlay added to the window's decor view, above the activity
            // content, not inside the layout.
            val activity = ContextUtil.findActivity(this)
            (activity?.window?.decorView as? FrameLayout)?.let { decorView ->
                decorView.findViewWithTag<View>("wpl_login_tip_container")?.let { decorView.removeView(it) }
                val relativeLayout = RelativeLayout(decorView.context)
                relativeLayout.tag = "wpl_login_tip_container"
                // Any earlier container with the same tag is removed first, so repeated results
                // never stack overlays. The new container fills the whole window.
                decorView.addView(relativeLayout, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                val tipView = TipView()
                tipView.setMessage(getString(R.string.wpl_login_reset))
                tipView.setTextColor(resources.getColor(R.color.green_36b389, null))
                tipView.setCancelable(true)
                tipView.setOffsetDp(48)
                // The tip hides itself after 2000 ms, and the second setCancelable call sets the
                // same value again.
                tipView.setDuration(2000)
                tipView.setCancelable(true)
                tipView.setIcon(R.mipmap.login_icon_success)
                tipView.setShowIcon(false)
                tipView.setBackgroundColor(resources.getColor(R.color.green_d7f0e7, null))
                tipView.attachTo(relativeLayout).show()
            }
        }
    }

    // ==================================================================================
    // UI 初始化
    // ==================================================================================

    /**
     * 初始化登录 UI：默认个人用户 Tab。
     */
    private fun initLoginUi() {
        // Both buttons start disabled, and the text watchers enable them once the fields are
        // filled in.
        binding.btnLogin.isEnabled = false
        binding.btnSendCode.isEnabled = false
        binding.tvPersonalTab.setTextColor(resources.getColor(R.color.black, null))
        binding.tvEnterpriseTab.setTextColor(resources.getColor(R.color.gray_8A8F99, null))
        binding.tvPersonalTab.textSize = 18f
        binding.tvEnterpriseTab.textSize = 16f
        binding.viewPersonalIndicator.visibility = View.VISIBLE
        binding.viewEnterpriseIndicator.visibility = View.INVISIBLE
        // passwordVisible starts as false, so the password field opens masked.
        setPasswordVisible(passwordVisible)
        // Requests the profile asynchronously. Only the enterprise account hint changes when it
        // returns.
        fetchLoginHint()
        setupThirdAuthLogin()
    }

    private fun setupPrivacyText() {
        // The base URL is loaded and cut down to the part before "rest", but the result is not
        // used later in this method.
        var baseUrl = ConfigStore.getString("oauth-rest-url")
        // String.replace removes every occurrence of "rest/", not only the trailing one.
        if (baseUrl.endsWith("rest/")) baseUrl = baseUrl.replace("rest/", "")
        else if (baseUrl.endsWith("rest")) baseUrl = baseUrl.replace("rest", "")

        val privacyText = getString(R.string.wpl_login_privacy)
        builder = SpannableStringBuilder(privacyText)
        serviceAgreementClickableSpan = object : LinkSpan() {
            override fun onClick(widget: View) { PrivacyDialog.showService(this@WplPublicLoginActivity) }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.blue_2e6be5, null)
                ds.isUnderlineText = false
            }
        }
        // The span covers the fixed character range 7 to 13 of the translated string. The string
        // must be at least 20 characters long, otherwise setSpan throws an
        // IndexOutOfBoundsException on the next span.
        builder.setSpan(serviceAgreementClickableSpan, 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        privacyPolicyClickableSpan = object : LinkSpan() {
            override fun onClick(widget: View) { PrivacyDialog.showPrivacy(this@WplPublicLoginActivity) }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.blue_2e6be5, null)
                ds.isUnderlineText = false
            }
        }
        // The second link covers characters 14 to 20, one past the end of the first link.
        builder.setSpan(privacyPolicyClickableSpan, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvPrivacyTip.text = builder
        // LinkMovementMethod is what sends taps on the spans to their onClick handlers. Without it
        // the links only change colour.
        binding.tvPrivacyTip.movementMethod = LinkMovementMethod.getInstance()
    }

    /** 通过第三方登录 Provider 绑定点击事件。 */
    open fun setupThirdAuthLogin() {
        // With no provider registered, the safe call skips the wiring and third-party login
        // buttons do nothing here.
        thirdAuthProvider?.setLoginClickListener(this) { v -> onThirdAuthClick(v) }
    }

    // ==================================================================================
    // 事件绑定
    // ==================================================================================

    private fun bindListeners() {
        // The forget-password link and the dialog's find-password button open the same route with
        // the same request code, 1001.
        binding.tvForgetPassword.setOnClickListener { v -> onForgetPasswordClick(v) }
        binding.tvForgetAccount.setOnClickListener { v -> onMiniForgetClick(v) }
        binding.tvRegister.setOnClickListener { v -> onMiniRegisterClick(v) }
        binding.btnLogin.setOnClickListener { v -> onLoginClick(v) }

        binding.ivAgree.setOnClickListener { v -> onAgreeCheckClick(v) }

        binding.tvPersonalTab.setOnClickListener { v -> onPersonalTabClick(v) }
        binding.tvEnterpriseTab.setOnClickListener { v -> onEnterpriseTabClick(v) }
        binding.tvSwitchLoginMode.setOnClickListener { v -> onLoginModeClick(v) }

        // The agreement spans are built here. showPrivacyDialog reuses them, so this call must
        // come before any login attempt.
        setupPrivacyText()
        // Adds the filing-number line only when FilingNumberHolder supplies a span.
        addFilingNumberView()

        // The watchers below decide whether the login button is enabled. Each one looks at the
        // other fields because a change to one field can complete or break the form.
        binding.etAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The clear icon is hidden before each change, and onTextChanged shows it again
                // when text remains.
                binding.ivClearAccount.visibility = View.INVISIBLE
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // In most modes both the account and password fields must be non-empty. In
                // enterprise code mode the enterprise account must also be filled. Example:
                // account "a", password "1" and an empty enterprise field give false in that mode.
                binding.btnLogin.isEnabled = !TextUtils.isEmpty(binding.etPassword.text)
                if (!isPersonalUser() && !isEnterprisePasswordMode()) {
                    binding.btnLogin.isEnabled = !TextUtils.isEmpty(binding.etPassword.text) &&
                            !TextUtils.isEmpty(binding.etEnterpriseAccount.text)
                }

                if (!TextUtils.isEmpty(p0)) {
                    binding.ivClearAccount.visibility = View.VISIBLE
                    // The listener is set again on every change. Clearing the field triggers this
                    // watcher again, which takes the empty branch.
                    binding.ivClearAccount.setOnClickListener {
                        binding.etAccount.setText(null)
                        binding.btnLogin.isEnabled = false
                    }
                    // Send-code is enabled only when the account has exactly 11 characters and no
                    // countdown is running. Typing a 12th character turns it off again.
                    binding.btnSendCode.isEnabled = p0?.length == 11 && (countdownDisposable?.isDisposed ?: true)
                } else {
                    binding.ivClearAccount.visibility = View.INVISIBLE
                    // An empty account always disables login, whatever the other fields hold.
                    binding.btnLogin.isEnabled = false
                }
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        // Mirrors the account watcher with the roles of account and password swapped.
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                binding.ivClearPassword.visibility = View.INVISIBLE
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Login needs a non-empty account; enterprise code mode also needs the enterprise
                // account. The empty-password branch below then overrides the result to false.
                binding.btnLogin.isEnabled = !TextUtils.isEmpty(binding.etAccount.text)
                if (!isPersonalUser() && !isEnterprisePasswordMode()) {
                    binding.btnLogin.isEnabled = !(TextUtils.isEmpty(binding.etAccount.text) ||
                            TextUtils.isEmpty(binding.etEnterpriseAccount.text))
                }

                if (!TextUtils.isEmpty(p0)) {
                    binding.ivClearPassword.visibility = View.VISIBLE
                    binding.ivClearPassword.setOnClickListener {
                        binding.etPassword.setText(null)
                        binding.btnLogin.isEnabled = false
                    }
                } else {
                    binding.ivClearPassword.visibility = View.INVISIBLE
                    binding.btnLogin.isEnabled = false
                }
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        // The enterprise field is shown only in enterprise code mode, and there it holds the user
        // name that submitLogin sends.
        binding.etEnterpriseAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                binding.ivClearEnterpriseAccount.visibility = View.GONE
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Only the account and password fields are checked here, not this field itself,
                // and an empty enterprise field leaves the button state as computed.
                binding.btnLogin.isEnabled = !TextUtils.isEmpty(binding.etAccount.text) &&
                        !TextUtils.isEmpty(binding.etPassword.text)

                if (!TextUtils.isEmpty(p0)) {
                    binding.ivClearEnterpriseAccount.visibility = View.VISIBLE
                    binding.ivClearEnterpriseAccount.setOnClickListener {
                        binding.etEnterpriseAccount.setText(null)
                        binding.btnLogin.isEnabled = false
                    }
                } else {
                    binding.ivClearEnterpriseAccount.visibility = View.GONE
                }
            }

            override fun afterTextChanged(p0: Editable?) {}
        })

        // Listeners for send-code and the eye icon are attached after the watchers, and the order
        // has no effect.
        binding.btnSendCode.setOnClickListener { v -> onSendVerifyCodeClick(v) }
        binding.ivPasswordEye.setOnClickListener { v -> onPasswordVisibilityClick(v) }
    }

    // === Click Handlers ===

    private fun onForgetPasswordClick(v: View) {
        // The boolean tells the next page which tab was active. The result comes back through
        // onActivityResult with request code 1001.
        PageRouter.getsInstance()
            .build("/activity/forgetpwdinput")
            .withBoolean("userType", personalUser)
            .navigation(this, 1001)
    }

    private fun onMiniForgetClick(v: View) {
        // active is 1 on the enterprise tab and 0 on the personal tab.
        val active = if (!personalUser) 1 else 0
        PageJumper.openH5AppPage(this, AppContext.application.getString(R.string.mini_login), AppContext.application.getString(R.string.mini_forget_account), "fromNactive=$fromNactive&active=$active", false)
    }

    private fun onMiniRegisterClick(v: View) {
        PageJumper.openH5AppPage(this, AppContext.application.getString(R.string.mini_login), AppContext.application.getString(R.string.mini_register), "fromNactive=$fromNactive", false)
    }

    private fun onLoginClick(v: View) {
        // ivAgree's tag holds 1 when agreed. A missing or unparsable tag counts as 0, which means
        // not agreed.
        val checked = MessageTipUtil.parseInt(binding.ivAgree.tag, 0) == 1
        if (!checked) {
            // When not agreed, the popup takes over, and submitLogin runs only if the popup is
            // confirmed on dismissal.
            showPrivacyDialog(object : AgreementListener { override fun onAgreed() { submitLogin() } })
        } else {
            submitLogin()
        }
    }

    private fun onAgreeCheckClick(v: View) { toggleAgreement() }

    /**
     * The current mode for the chosen tab is passed in. Note that updateLoginMode clears all input
     * fields, even when the same tab is tapped again.
     */
    private fun onPersonalTabClick(v: View) { personalUser = true; updateLoginMode(true, personalPasswordMode) }

    private fun onEnterpriseTabClick(v: View) { personalUser = false; updateLoginMode(false, enterprisePasswordMode) }

    /**
     * Only the mode of the current tab flips, and the layout is rebuilt, which also clears the
     * fields.
     */
    private fun onLoginModeClick(v: View) {
        if (personalUser) {
            personalPasswordMode = !personalPasswordMode
            updateLoginMode(personalUser, personalPasswordMode)
        } else {
            enterprisePasswordMode = !enterprisePasswordMode
            updateLoginMode(personalUser, enterprisePasswordMode)
        }
    }

    private fun onSendVerifyCodeClick(v: View) {
        // The code goes to whatever is in the account field. The account watcher enables this
        // button only at exactly 11 characters.
        hideKeyboard(this)
        viewModel.sendVerifyCode(binding.etAccount.text.toString(), "02", object : ResponseCallback<JsonObject> {
            override fun onResponse(result: JsonObject?) {
                // A successful send shows the same overlay tip used in onActivityResult, with a
                // message about the code, and then starts the countdown.
                val activity = ContextUtil.findActivity(this@WplPublicLoginActivity)
                (activity?.window?.decorView as? FrameLayout)?.let { decorView ->
                    decorView.findViewWithTag<View>("wpl_login_tip_container")?.let { decorView.removeView(it) }
                    val relativeLayout = RelativeLayout(decorView.context)
                    relativeLayout.tag = "wpl_login_tip_container"
                    decorView.addView(relativeLayout, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                    val tipView = TipView()
                    tipView.setMessage(getString(R.string.login_check_message_for_verify_code))
                    tipView.setTextColor(resources.getColor(R.color.green_36b389, null))
                    tipView.setCancelable(true)
                    tipView.setOffsetDp(48)
                    tipView.setDuration(2000)
                    tipView.setCancelable(true)
                    tipView.setIcon(R.mipmap.login_icon_success)
                    tipView.setShowIcon(false)
                    tipView.setBackgroundColor(resources.getColor(R.color.green_d7f0e7, null))
                    tipView.attachTo(relativeLayout).show()
                }
                // The countdown starts only on success. After a failure the button stays enabled
                // and can be tapped again.
                startCountdown()
            }

            override fun onFailure(errorCode: Int, message: String?, result: JsonObject?) {
                // A failure with a null message shows nothing.
                if (message != null) ToastUtil.show(message)
            }
        })
    }

    private fun onCountdownTick(secondsLeft: Long?) {
        // null ticks are ignored. Every non-null value, including the final 0, updates the button.
        if (secondsLeft != null) updateCountdownText(secondsLeft)
    }

    private fun onCountdownError(throwable: Throwable) { throwable.printStackTrace() }

    private fun onPasswordVisibilityClick(v: View) {
        // Changing the transformation method can move the cursor, so the caret is put back at the
        // end of the text afterwards.
        passwordVisible = !passwordVisible
        setPasswordVisible(passwordVisible)
        val text = binding.etPassword.text
        Selection.setSelection(text, text.length)
    }

    /**
     * Opens the same route as the forget-password link, with the current tab as userType and
     * request code 1001.
     */
    private fun onForgetDialogConfirm(dialog: DialogInterface, which: Int) {
        PageRouter.getsInstance()
            .build("/activity/forgetpwdinput")
            .withBoolean("userType", personalUser)
            .navigation(this, 1001)
    }

    private fun onDialogCancel(dialog: DialogInterface, which: Int) { dialog.dismiss() }

    /**
     * Runs on every dismissal. Confirmed: the box stays checked and the pending action runs.
     * Anything else unchecks it and the action is dropped.
     */
    private fun onPrivacyPopupDismissed(dialog: PrivacyPopup, listener: AgreementListener) {
        setAgreementChecked()
        if (dialog.isConfirmed()) {
            setAgreementChecked()
            listener.onAgreed()
        } else {
            setAgreementUnchecked()
        }
    }

    // === Helper Methods ===

    private fun isPersonalUser(): Boolean = personalUser

    private fun isEnterprisePasswordMode(): Boolean = enterprisePasswordMode

    /**
     * These two only change the icon and the tag. Unlike toggleAgreement, they do not write
     * "PrivacyisAgree" to ConfigStore.
     */
    open fun setAgreementUnchecked() {
        binding.ivAgree.setImageResource(R.mipmap.login_btn_choose_normal)
        binding.ivAgree.tag = 0
    }

    open fun setAgreementChecked() {
        binding.ivAgree.setImageResource(R.mipmap.login_btn_choose_clicked)
        binding.ivAgree.tag = 1
    }

    /**
     * Flips the state stored in the tag and saves the new choice as "1" or "0" under
     * "PrivacyisAgree" before updating the icon.
     */
    private fun toggleAgreement() {
        val checked = MessageTipUtil.parseInt(binding.ivAgree.tag, 0) == 1
        if (checked) {
            ConfigStore.putString("PrivacyisAgree", "0")
            setAgreementUnchecked()
        } else {
            ConfigStore.putString("PrivacyisAgree", "1")
            setAgreementChecked()
        }
    }

    /**
     * The error tip is hidden before each attempt, and the result comes back asynchronously
     * through loginResult.
     */
    open fun submitLogin() {
        binding.tvErrorTip.visibility = View.GONE

        // The password field holds either the password or the 6-digit code, depending on the mode,
        // and leading and trailing spaces are trimmed.
        val passwordTxt = binding.etPassword.text.toString().trim()

        val loginType: String
        val shortUserName: String
        // loginType is "P" on the personal tab and "L" on the enterprise tab. The enterprise user
        // name comes from etAccount in password mode and from etEnterpriseAccount in code mode.
        if (personalUser) {
            loginType = "P"
            shortUserName = binding.etAccount.text.toString().trim()
        } else {
            loginType = "L"
            shortUserName = if (enterprisePasswordMode) {
                binding.etAccount.text.toString().trim()
            } else {
                binding.etEnterpriseAccount.text.toString().trim()
            }
        }

        // checkType is "0" for password login and "30" for code login. Example: enterprise tab in
        // code mode gives loginType "L" and checkType "30", with the user name taken from the
        // enterprise field.
        val checkType = if ((personalUser && personalPasswordMode) || (!personalUser && enterprisePasswordMode)) {
            "0"
        } else {
            "30"
        }

        // The loading indicator stays up until a dispatchLoginState branch hides it.
        showLoading()
        viewModel.loginWithUserType(shortUserName, passwordTxt, "mobile", checkType, loginType)
    }

    private fun hideKeyboard(context: Activity) {
        // The window token of the decor view hides the keyboard whichever view has focus.
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(context.window.decorView.windowToken, 0)
    }

    // ==================================================================================
    // PromptView 接口实现
    // ==================================================================================

    override fun showPrompt(loginId: String?, isPhone: Boolean, isFace: Boolean, phone: String?) {}

    /**
     * The PromptView callbacks here and initData have empty bodies.
     */
    override fun onInput(msg: String?) {}

    override fun initData() {}

    override fun onConfirm() {}

    override fun onDestroy() {
        // Disposing the countdown stops ticks from touching the binding once the activity is gone.
        countdownDisposable?.dispose()
        super.onDestroy()
        finish()
    }

    // ==================================================================================
    // 登录结果分发（VM 给 Activity 下发的状态）
    // ==================================================================================

    /**
     * 对应 VM 层登录结果的各分支。
     */
    private fun dispatchLoginState(state: Pair<Int, String>) {
        // 0 completes the login, 1 to 3 and 4 open H5 identity pages with state.second as the
        // query, and -1 shows the recovery dialog. Other codes are ignored and the loading
        // indicator stays up.
        when (state.first) {
            1 -> openNormalIdentitySelectPage(state)
            2 -> openLegalIdentityInitPage(state)
            3 -> openLegalIdentitySelectPage(state)
            0 -> completeLogin(state)
            -1 -> showForgetPasswordDialog(state)
            4 -> openAgentIdentityPage(state)
        }
    }

    open fun openNormalIdentitySelectPage(state: Pair<Int, String>) {
        // Every dispatch branch hides loading first. The H5 branches then finish this activity, so
        // going back skips the login screen.
        hideLoading()
        PageJumper.openH5Page(
            this,
            "h5://" + AppContext.application.getString(R.string.mini_login),
            AppContext.application.getString(R.string.mini_normal_identity_select),
            state.second,
            false
        )
        // finish runs right after the H5 page is requested.
        finish()
    }

    open fun openLegalIdentityInitPage(state: Pair<Int, String>) {
        hideLoading()
        PageJumper.openH5Page(
            this,
            "h5://" + AppContext.application.getString(R.string.mini_login),
            AppContext.application.getString(R.string.mini_legal_identity_init),
            state.second,
            false
        )
        // Same flow as the other H5 branches; only the target page differs.
        finish()
    }

    open fun openLegalIdentitySelectPage(state: Pair<Int, String>) {
        hideLoading()
        PageJumper.openH5Page(
            this,
            "h5://" + AppContext.application.getString(R.string.mini_login),
            AppContext.application.getString(R.string.mini_legal_identity_select),
            state.second,
            false
        )
        // Same flow as the other H5 branches; only the target page differs.
        finish()
    }

    open fun completeLogin(state: Pair<Int, String>) {
        // Loading is hidden before the user-info request, so no indicator is shown while it runs.
        hideLoading()
        WplAuthManager.fetchUserInfo(object : ResponseCallback<JsonObject> {
            override fun onResponse(result: JsonObject?) {
                // On success the operation is recorded, the main screen is opened if needed, and
                // this screen closes.
                DailyRecordsReporter.recordOperation("0")
                WplAuthManager.navigateToMainIfNeeded(this@WplPublicLoginActivity)
                this@WplPublicLoginActivity.finish()
            }

            override fun onFailure(errorCode: Int, message: String?, data: JsonObject?) {
                // On failure the screen stays open, and a null message shows no toast.
                if (message != null) this@WplPublicLoginActivity.toast(message)
            }
        })
    }

    open fun showForgetPasswordDialog(state: Pair<Int, String>) {
        hideLoading()
        // The confirm label goes with onDialogCancel, which only dismisses, while the
        // find-password label goes with onForgetDialogConfirm. state.second is the dialog message.
        DialogUtils.showDialog(
            this, getString(R.string.prompt), state.second, true,
            getString(R.string.confirm), getString(R.string.forgetpwd_find),
            { dialog, which -> onDialogCancel(dialog, which) },
            { dialog, which -> onForgetDialogConfirm(dialog, which) }
        )
    }

    open fun openAgentIdentityPage(state: Pair<Int, String>) {
        hideLoading()
        PageJumper.openH5Page(
            this,
            "h5://" + AppContext.application.getString(R.string.mini_login),
            AppContext.application.getString(R.string.mini_agent_identity_select),
            state.second,
            false
        )
        // Same flow as the other H5 branches; only the target page differs.
        finish()
    }

    // ==================================================================================
    // 公共工具
    // ==================================================================================

    private fun openFilingNumberPage(v: View) {
        // The !! requires a URL. This listener exists only when addFilingNumberView found a span.
        ProviderLocator.getProvider(IWplPageJumpServiceProvider::class.java)
            .jumpToUrl(this, FilingNumberHolder.getFilingNumberUrl()!!)
    }

    open fun addFilingNumberView() {
        // With no span, no view is added and there is no filing-number line.
        if (FilingNumberHolder.getFilingNumberSpan() == null) return
        val textView = TextView(this)
        // The id has to be set before the ConstraintSet below can refer to the view.
        textView.id = R.id.tv_filing_number
        textView.setTextColor(ContextCompat.getColor(this, R.color.gray_848A94))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_11).toFloat())
        // The view must be added to the root before clone, so that the cloned set contains its
        // constraints. clone(binding.root) requires the root to be a ConstraintLayout.
        binding.root.addView(textView)

        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)
        // The filing line sits directly under the agreement text and lines up with its start edge.
        constraintSet.connect(R.id.tv_filing_number, ConstraintSet.TOP, R.id.tv_privacy_tip, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.tv_filing_number, ConstraintSet.START, R.id.tv_privacy_tip, ConstraintSet.START)
        constraintSet.applyTo(binding.root)

        textView.text = FilingNumberHolder.getFilingNumberSpan()
        textView.setOnClickListener { v -> openFilingNumberPage(v) }
    }

    private fun setPasswordVisible(visible: Boolean) {
        if (visible) {
            // HideReturnsTransformationMethod shows the characters in plain text. Code mode always
            // uses it, so the digits are visible.
            binding.etPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            binding.ivPasswordEye.setImageResource(R.mipmap.login_btn_open)
        } else {
            binding.etPassword.transformationMethod = PasswordTransformationMethod.getInstance()
            binding.ivPasswordEye.setImageResource(R.mipmap.login_btn_closed)
        }
    }

    private fun fetchLoginHint() {
        // The hint is set only on success. On failure the enterprise field keeps its layout hint.
        viewModel.fetchProfile(object : ResponseCallback<JsonObject> {
            private var hint: String? = null

            override fun onResponse(result: JsonObject?) {
                val bean = Gson().fromJson(result.toString(), LoginByCreditCodeBean::class.java)
                // memEnterprisecodeLogin "0" gives the plain account hint. Any other value, null
                // included, gives the account or credit-code hint.
                hint = if (bean.memEnterprisecodeLogin == "0") {
                    resources.getString(R.string.wpl_login_hint_input_account)
                } else {
                    resources.getString(R.string.wpl_login_hint_account_credit_code)
                }
                binding.etEnterpriseAccount.hint = hint
            }

            override fun onFailure(errorCode: Int, message: String?, data: JsonObject?) {}
        })
    }

    @SuppressLint("SetTextI18n", "ResourceAsColor")
    private fun updateCountdownText(secondsLeft: Long) {
        // At 0 or below the countdown is over: the label changes to re-acquire and the button is
        // enabled again.
        if (secondsLeft <= 0) {
            binding.btnSendCode.text = resources.getString(R.string.wpl_login_reacquire_code)
            binding.btnSendCode.isEnabled = true
        } else {
            // All remaining seconds are shown. With 75 remaining this gives "75s". A formatted
            // "05" loses its leading zero and becomes "5s".
            var secondFormatLength = MessageTipUtil.formatTwoDigits(secondsLeft)
            secondFormatLength = if (secondFormatLength.startsWith("0")) secondFormatLength.substring(1) + "s" else "${secondFormatLength}s"
            binding.btnSendCode.text = secondFormatLength + resources.getString(R.string.wpl_login_send_code_again_later)
            // The button stays disabled on every positive tick, even if the account watcher tries
            // to enable it.
            binding.btnSendCode.isEnabled = false
        }
    }

    @SuppressLint("AutoDispose")
    private fun startCountdown() {
        // The length comes from config as a string. It falls back to 60 when parsing throws
        // NumberFormatException, and anything of 30 or less is raised to 30.
        val smsExpireTimeStr = ConfigStore.getString("sms-expire-time")
        var smsExpireTime = 60
        try {
            smsExpireTime = MessageTipUtil.parseInt(smsExpireTimeStr)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        // Example: a config value of "20" becomes 30, and "90" stays 90.
        if (smsExpireTime <= 30) smsExpireTime = 30

        val finalSmsExpireTime = smsExpireTime
        // Any running countdown is cancelled first, so a new send restarts the timer and never
        // runs two at once.
        countdownDisposable?.dispose()
        // intervalRange emits 1..N, the first one at once and then one per second, and map turns
        // them into N-1..0. Example: N = 60 shows 59 at once and reaches 0 after 59 seconds.
        countdownDisposable = Observable.intervalRange(1L, finalSmsExpireTime.toLong(), 0L, 1L, TimeUnit.SECONDS)
            .map { l -> finalSmsExpireTime - l }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { l -> onCountdownTick(l) },
                { t -> onCountdownError(t) }
            )
    }

    open fun showPrivacyDialog(listener: AgreementListener) {
        // The popup text gets clickable links by reusing the span objects built in
        // setupPrivacyText.
        val dialog = PrivacyPopup(this)
        val text = getString(R.string.login_privacy)
        val spannable = SpannableStringBuilder(text)

        var start: Int
        var end: Int

        // The links are found by delimiter pairs: straight double quotes if the text contains one,
        // otherwise the bracket pair escapes. Each span includes both delimiters, from start to
        // end + 1.
        if (text.contains("\"")) {
            start = text.indexOf("\"")
            end = text.indexOf("\"", start + 1)
        } else {
            start = text.indexOf("\u300a")
            end = text.indexOf("\u300b")
        }
        // If a delimiter is missing, indexOf returns -1 and setSpan gets an invalid range. The
        // translated text must contain two complete pairs.
        spannable.setSpan(serviceAgreementClickableSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        if (text.contains("\"")) {
            // The second search starts after the first closing delimiter, so it finds the second
            // pair.
            start = text.indexOf("\"", end + 1)
            end = text.indexOf("\"", start + 1)
        } else {
            start = text.indexOf("\u300a", end + 1)
            end = text.indexOf("\u300b", start + 1)
        }
        spannable.setSpan(privacyPolicyClickableSpan, start, end + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        dialog.setPrivacyText(spannable)
        dialog.setTitleText(resources.getString(R.string.agree_below_privacy))
        dialog.setConfirmText(resources.getString(R.string.agree_and_continue))
        // This runs on every dismissal, including back press and tapping outside.
        // onPrivacyPopupDismissed decides whether the pending action proceeds.
        dialog.setOnDismissListener { onPrivacyPopupDismissed(dialog, listener) }
        // The popup is shown through showIfNeeded, and only its dismiss listener continues the
        // pending action.
        dialog.showIfNeeded()
    }

    /**
     * The pending action to run after the user agrees in the popup.
     */
    interface AgreementListener { fun onAgreed() }

    /**
     * When isPasswordLogin is true, the password field, eye icon and forget-password link are shown
     * and the send-code button is hidden. When it is false, a 6-digit numeric code field and the
     * send-code button are shown.
     */
    open fun updateLoginMode(isPersonal: Boolean, isPasswordLogin: Boolean) {
        // Every switch hides the keyboard, disables both buttons and clears all three inputs, so
        // no text carries over between modes.
        hideKeyboard(this)
        binding.btnSendCode.isEnabled = false
        binding.btnLogin.isEnabled = false
        binding.ivClearEnterpriseAccount.visibility = View.GONE
        binding.etAccount.setText(null)
        binding.etPassword.setText(null)
        binding.etEnterpriseAccount.setText(null)
        if (isPersonal) {
            binding.tvPersonalTab.setTextColor(resources.getColor(R.color.black, null))
            binding.tvEnterpriseTab.setTextColor(resources.getColor(R.color.gray_8A8F99, null))
            binding.tvPersonalTab.textSize = 18f
            binding.tvEnterpriseTab.textSize = 16f
            binding.viewPersonalIndicator.visibility = View.VISIBLE
            binding.viewEnterpriseIndicator.visibility = View.INVISIBLE
            binding.ivEnterpriseAccountIcon.visibility = View.GONE
            binding.etEnterpriseAccount.visibility = View.GONE
            binding.viewEnterpriseAccountLine.visibility = View.GONE
            if (isPasswordLogin) {
                binding.ivPasswordEye.visibility = View.VISIBLE
                // Password mode limits input to 16 characters, and code mode limits it to 6
                // numeric characters.
                binding.etPassword.filters = arrayOf(InputFilter.LengthFilter(16))
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT
                binding.etAccount.inputType = InputType.TYPE_CLASS_TEXT
                binding.ivAccountIcon.setImageResource(R.mipmap.login_sjh_icon)
                binding.etAccount.hint = resources.getString(R.string.wpl_login_hint_input_account_number)
                binding.tvForgetAccount.visibility = View.GONE
                binding.ivPasswordIcon.setImageResource(R.mipmap.login_mm_icon)
                binding.etPassword.hint = resources.getString(R.string.wpl_login_hint_input_password)
                binding.tvForgetPassword.visibility = View.VISIBLE
                binding.btnSendCode.visibility = View.GONE
                binding.tvSwitchLoginMode.text = resources.getString(R.string.wpl_login_by_verify_code)
                // Password mode always opens masked.
                setPasswordVisible(false)
            } else {
                binding.ivPasswordEye.visibility = View.INVISIBLE
                binding.etPassword.filters = arrayOf(InputFilter.LengthFilter(6))
                binding.etAccount.inputType = InputType.TYPE_CLASS_NUMBER
                binding.etPassword.inputType = InputType.TYPE_CLASS_NUMBER
                binding.ivAccountIcon.setImageResource(R.mipmap.login_sjh_icon)
                binding.etAccount.hint = resources.getString(R.string.wpl_login_hint_input_phone_account_id)
                binding.tvForgetAccount.visibility = View.GONE
                binding.ivPasswordIcon.setImageResource(R.mipmap.login_yzm_icon)
                binding.etPassword.hint = resources.getString(R.string.wpl_login_hint_input_verification_code)
                binding.tvForgetPassword.visibility = View.INVISIBLE
                binding.btnSendCode.visibility = View.VISIBLE
                binding.tvSwitchLoginMode.text = resources.getString(R.string.wpl_login_by_account)
                setPasswordVisible(true)
            }
        } else {
            binding.tvPersonalTab.setTextColor(resources.getColor(R.color.gray_8A8F99, null))
            binding.tvEnterpriseTab.setTextColor(resources.getColor(R.color.black, null))
            binding.tvPersonalTab.textSize = 16f
            binding.tvEnterpriseTab.textSize = 18f
            binding.viewPersonalIndicator.visibility = View.INVISIBLE
            binding.viewEnterpriseIndicator.visibility = View.VISIBLE
            // These enterprise field views are hidden first, and only the enterprise code branch
            // shows them again.
            binding.ivEnterpriseAccountIcon.visibility = View.GONE
            binding.etEnterpriseAccount.visibility = View.GONE
            binding.viewEnterpriseAccountLine.visibility = View.GONE
            if (isPasswordLogin) {
                binding.ivPasswordEye.visibility = View.VISIBLE
                binding.ivAccountIcon.setImageResource(R.mipmap.login_zh_icon)
                binding.etAccount.inputType = InputType.TYPE_CLASS_TEXT
                binding.etAccount.hint = resources.getString(R.string.wpl_login_hint_account_credit_code)
                binding.tvForgetAccount.visibility = View.VISIBLE
                binding.ivPasswordIcon.setImageResource(R.mipmap.login_mm_icon)
                binding.etPassword.filters = arrayOf(InputFilter.LengthFilter(16))
                binding.etPassword.inputType = InputType.TYPE_CLASS_TEXT
                binding.etPassword.hint = resources.getString(R.string.wpl_login_hint_input_password)
                binding.tvForgetPassword.visibility = View.VISIBLE
                binding.btnSendCode.visibility = View.GONE
                binding.tvSwitchLoginMode.text = resources.getString(R.string.wpl_login_by_verify_code)
                setPasswordVisible(false)
            } else {
                // The enterprise field was cleared above, so this check finds it empty and the
                // clear icon stays hidden.
                if (!TextUtils.isEmpty(binding.etEnterpriseAccount.text)) binding.ivClearEnterpriseAccount.visibility = View.VISIBLE
                binding.ivPasswordEye.visibility = View.INVISIBLE
                binding.etAccount.inputType = InputType.TYPE_CLASS_NUMBER
                binding.etPassword.inputType = InputType.TYPE_CLASS_NUMBER
                binding.etPassword.filters = arrayOf(InputFilter.LengthFilter(6))
                binding.ivAccountIcon.setImageResource(R.mipmap.login_sjh_icon)
                binding.etAccount.hint = resources.getString(R.string.wpl_login_hint_input_phone_account_id)
                binding.tvForgetAccount.visibility = View.GONE
                binding.ivPasswordIcon.setImageResource(R.mipmap.login_yzm_icon)
                binding.etPassword.hint = resources.getString(R.string.wpl_login_hint_input_verification_code)
                binding.tvForgetPassword.visibility = View.INVISIBLE
                binding.btnSendCode.visibility = View.VISIBLE
                binding.tvSwitchLoginMode.text = resources.getString(R.string.wpl_login_by_account)
                binding.ivEnterpriseAccountIcon.visibility = View.VISIBLE
                binding.etEnterpriseAccount.visibility = View.VISIBLE
                binding.viewEnterpriseAccountLine.visibility = View.VISIBLE
                setPasswordVisible(true)
            }
        }
        // Third-party login is enabled on the enterprise tab and disabled on the personal tab.
        thirdAuthProvider?.setAuthEnabled(!isPersonal)
    }

    /** 第三方授权登录点击 */
    private fun onThirdAuthClick(v: View) {
        // The clicked view's tag names the third-party type, and it is read before the agreement
        // check so the pending action keeps it.
        val tag = v.tag.toString()
        val checked = MessageTipUtil.parseInt(binding.ivAgree.tag, 0) == 1
        if (!checked) {
            showPrivacyDialog(object : AgreementListener {
                override fun onAgreed() { loginWithThirdAuth(tag) }
            })
        } else {
            loginWithThirdAuth(tag)
        }
    }

    open fun loginWithThirdAuth(thirdType: String) {
        showLoading()
        val provider = thirdAuthProvider
        // On success, handleUserType("P") is called and the loading indicator stays up. On
        // failure, loading is hidden and the message is shown as a toast, or an empty toast when
        // the message is null.
        provider?.loginWithThirdAuth(this, thirdType) { success, msg ->
            if (success) {
                viewModel.handleUserType("P")
            } else {
                hideLoading()
                toast(msg ?: "")
            }
        }
    }
}

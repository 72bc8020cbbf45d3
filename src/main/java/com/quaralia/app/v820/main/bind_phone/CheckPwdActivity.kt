/*
 * Asks the user to re-enter the password before changing the phone number. The password is
 * encrypted through the plugin route "sm.provider.operation" using the encryptSM2 method, with a
 * public key from ConfigStore when one is stored. The encrypted value is then checked with
 * SystemApiCall.checkPassword. On success the bind-phone page opens with that value as "pwd" and
 * this screen finishes. encryptedPassword carries the value from the encryption callback to the
 * navigation step.
 */
package com.quaralia.app.v820.main.bind_phone

import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import com.quaralia.app.R
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.pagerouter.core.PageRouter
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.ui.baseactivity.FrmBaseActivity
import com.google.gson.JsonObject
import java.util.HashMap
import lib.core.app.databinding.CheckPwdBinding
import lib.core.app.util.helper.AvatarUtil
import app.core.callback.ResponseCallback
import app.network.rx.RxSchedulers
import app.common.AppContext
import app.common.ConfigStore

/**
 * 验证密码修改手机号
 */
@Route(path = "/activity/checkPwdActivity")
open class CheckPwdActivity : FrmBaseActivity() {

    /**
     * Assigned in onCreate before initView and initEvent, which both read it.
     */
    lateinit var binding: CheckPwdBinding
    /**
     * Comes from the "phone" extra and is empty when that extra is absent; it only picks the
     * heading text.
     */
    lateinit var oldPhone: String
    /**
     * Set when the encryption response arrives, and set to null when that response has no result.
     */
    var encryptedPassword: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CheckPwdBinding.inflate(layoutInflater)
        setLayout(binding.root)
        initView()
        initEvent()
    }


    open fun initEvent() {
        binding.etPwd.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeps Next disabled whenever the field is empty.
                binding.btnNext.isEnabled = !TextUtils.isEmpty(binding.etPwd.text)
            }

            override fun afterTextChanged(s: android.text.Editable?) {}
        })
        binding.btnNext.setOnClickListener(this::onNextClick)
        binding.ivPwdToggle.setOnClickListener(this::onTogglePasswordClick)
    }


    open fun initView() {
        pageControl.getNavBar().hideBottomLine()
        setTitle(getString(R.string.check_pwd_phone_title))
        binding.btnNext.isEnabled = false
        oldPhone = intent.getStringExtra("phone") ?: ""

        // With a previous number the heading shows it masked; otherwise a generic heading is used.
        binding.tvTitle.text = if (TextUtils.isEmpty(oldPhone)) {
            getString(R.string.check_pwd_phone_title1)
        } else {
            String.format(getString(R.string.check_pwd_phone_title2), AvatarUtil.maskPhone(oldPhone))
        }
    }

    private fun onNextClick(view: View) {
        val enteredPwd = binding.etPwd.text
        if (TextUtils.isEmpty(enteredPwd)) {
            toast(getString(R.string.login_hint_pwd))
        } else {
            showLoading()
            encryptAndCheckPassword(
                enteredPwd.toString(), object : ResponseCallback<JsonObject> {
                    override fun onResponse(t: JsonObject?) {
                        hideLoading()
                        //跳转
                        PageRouter.getsInstance().build("/activity/bindPhoneActivity").withString("pwd", encryptedPassword).withTransition(R.anim.frm_slide_in_from_right, R.anim.frm_slide_out_to_left).navigation()
                        finish()
                    }

                    override fun onFailure(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
                        hideLoading()
                        toast(errorMessage)
                    }
                })
        }
    }

    private fun onTogglePasswordClick(view: View) {
        togglePasswordVisibility()
    }

    open fun togglePasswordVisibility() {
        val showMethod = HideReturnsTransformationMethod.getInstance()
        val hideMethod = PasswordTransformationMethod.getInstance()

        // Compares against the shared singleton instances, so any method other than the show
        // method, including the initial one, switches to visible.
        if (binding.etPwd.transformationMethod != showMethod) {
            applyTransformation(showMethod, R.mipmap.login_btn_open)
        } else {
            applyTransformation(hideMethod, R.mipmap.login_btn_closed)
        }
    }

    open fun applyTransformation(format: TransformationMethod, iconRes: Int) {
        binding.etPwd.run {
            transformationMethod = format
            binding.ivPwdToggle.setImageResource(iconRes)
            // Puts the cursor back at the end of the text after the switch.
            setSelection(text?.length ?: 0)
        }
    }

    open fun encryptAndCheckPassword(pwd: String, callback: ResponseCallback<JsonObject>?) {
        val params = HashMap<String, String>().apply {
            put("method", "encryptSM2")
            put("plaintext", pwd)
            // The "pubk" entry is added only when a non-empty key is stored.
            ConfigStore.getString("sm2-public-key")?.takeIf { it.isNotEmpty() }?.let {
                put("pubk", it)
            }
        }

        PluginRouter.getInstance().callByPath(AppContext.application, "sm.provider.operation", params, object : ResponseCallback<JsonObject?> {
            override fun onResponse(jsonObject: JsonObject?) {
                // With no result the field becomes null, and the check below still runs with that
                // value.
                jsonObject?.get("result")?.asString.also{
                    encryptedPassword=it
                }
                SystemApiCall.checkPassword(encryptedPassword).compose(RxSchedulers.applySchedulers()).subscribe(CheckPwdActivityCallback(callback))
            }

            override fun onFailure(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
                // Encryption failure reports code 0 with a fixed message, and no password check is
                // sent.
                callback?.onFailure(0, AppContext.application.getString(R.string.wpl_warn_encryption_failed_psw), null)
            }
        })
    }
}

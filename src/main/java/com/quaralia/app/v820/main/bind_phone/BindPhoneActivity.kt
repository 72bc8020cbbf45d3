/*
 * Binds a new phone number to the account: the user requests an SMS code, then submits the phone,
 * the code and a password taken from the launching intent. onCreate inflates the layout, initView
 * greys out the submit button, and bindListeners wires the click handlers and the text watchers.
 * When a code is sent, or the server answers with error code 004, the send time drives a countdown
 * that blocks the code button. That time is stored in ConfigStore under a key built from the
 * phone, so a later request can resume the remaining seconds. restoreCountdown must run before
 * startCountdown, because it sets countdownSeconds.
 */
package com.quaralia.app.v820.main.bind_phone

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.quaralia.app.R
import com.quaralia.app.restapi.FrameApiCall
import com.quaralia.pagerouter.annotation.Route
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.ui.baseactivity.FrmBaseActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import lib.core.app.databinding.BindPhoneBinding
import lib.core.app.util.helper.AvatarUtil
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.common.device.KeyboardUtil
import app.common.ConfigStore
import lib.frame.core.util.common.PhoneValidator
import service.locator.ServiceLocator
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

@Route(path = "/activity/bindPhoneActivity")
open class BindPhoneActivity : FrmBaseActivity() {
    /**
     * Resolved once, when the activity is constructed, and read only after a successful bind to
     * get the login id.
     */
    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * Subscription of the running countdown; resetVerifyButton and onDestroy dispose it and set it
     * back to null.
     */
    private var disposable: Disposable? = null
    /**
     * Inflated on first access in onCreate; no locking is used because every access runs on the
     * main thread.
     */
    private val binding: BindPhoneBinding by lazy(LazyThreadSafetyMode.NONE) { BindPhoneBinding.inflate(layoutInflater) }
    /**
     * Number of ticks for the next countdown; restoreCountdown overwrites it before each
     * startCountdown.
     */
    private var countdownSeconds = 60L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLayout(binding.root)
        initView()
        bindListeners()
    }

    /**
     * Only checks that both fields are non-empty; the phone format is checked when a code is
     * requested.
     */
    open fun updateSubmitState() {
        val newPhone = binding.etPhone.text
        val verifyCode = binding.etVerification.text
        if (!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(verifyCode)) {
            enableSubmitButton()
        } else {
            disableSubmitButton()
        }
    }

    /**
     * Toggles clickability and colour rather than isEnabled, so the grey state only ignores taps.
     */
    open fun enableSubmitButton() {
        binding.btnBind.apply {
            isClickable = true
            setBackgroundColor(ContextCompat.getColor(this@BindPhoneActivity.context, R.color.blue_2e6be5))
        }
    }

    open fun disableSubmitButton() {
        binding.btnBind.apply {
            isClickable = false
            setBackgroundColor(ContextCompat.getColor(this@BindPhoneActivity.context, R.color.gray_B3B7C1))
        }
    }


    open fun bindListeners() {
        binding.btnGetVerification.setOnClickListener(this::onClick)
        binding.btnBind.setOnClickListener(this::onClick)
        // Syncs the button once before the watchers exist, because they fire only on later edits.
        updateSubmitState()
        binding.etPhone.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                updateSubmitState()
            }
        })
        binding.etVerification.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                updateSubmitState()
            }
        })
    }

    open fun initView() {
        setTitle(R.string.open_bind_new_phone_title)
        disableSubmitButton()
    }

    /**
     * A phone that already contains an asterisk is used as the key as it is; any other value,
     * including an empty one, is first passed through maskPhone.
     */
    open fun getLastTimeKey(phone: String): String {
        return if (!TextUtils.isEmpty(phone) && phone.contains("*")) {
            "last_time_$phone"
        } else {
            "last_time_${AvatarUtil.maskPhone(phone)}"
        }
    }

    /**
     * Example: an expiry of 60 s with a stored time 15 s ago gives diff 15 and returns 45. It
     * returns null when nothing is stored, when the stored text is not a number, or when time has
     * run out.
     */
    open fun getRemainingSeconds(phone: String?): Int? {

        val lastTimeKey = getLastTimeKey(phone ?: "")

        val lastTimeString = ConfigStore.getString(lastTimeKey) ?: return null

        return try {
            val lastTime = lastTimeString.toLong()
            val now = System.currentTimeMillis()
            val diff = (now - lastTime) / 1000
            var remaining = (getSmsExpireTime() - diff).toInt()
            if (remaining > 0) {
                remaining
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Resumes the remaining seconds if a countdown is still live; otherwise it uses the full
     * expiry time.
     */
    open fun restoreCountdown(phone: String?) {
        countdownSeconds = getRemainingSeconds(phone)?.toLong()
            ?: getSmsExpireTime().toLong()
    }

    /**
     * Reads the expiry from ConfigStore and defaults to 60 when the value is missing, empty or not
     * a number. Values of 30 or less are raised to 30, so "20" gives 30 and "90" gives 90.
     */
    open fun getSmsExpireTime(): Int {
        var smsExpireTime = 60
        val smsExpireTimeStr = ConfigStore.getString("sms-expire-time")
        if (smsExpireTimeStr.isNullOrEmpty()) {
            return smsExpireTime
        }
        try {
            smsExpireTime = Integer.parseInt(smsExpireTimeStr)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        if (smsExpireTime <= 30) {
            smsExpireTime = 30
        }
        return smsExpireTime
    }

    @SuppressLint("SetTextI18n")
    open fun startCountdown() {
        binding.btnGetVerification.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_B3B7C1))
        // Emits counts 0 to countdownSeconds-1 one second apart, starting at once. With 45 the
        // label shows 44 down to 0, and completion then resets the button.
        disposable = Observable.intervalRange(0L, countdownSeconds, 0L, 1L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext({ count ->
                binding.btnGetVerification.isClickable = false
                binding.btnGetVerification.text = "${(countdownSeconds - count - 1)}秒"
            })
            .doOnComplete({
                resetVerifyButton()
            }).subscribe()
    }

    /**
     * Unwraps an error body whose "custom" member holds escaped JSON. For example, toString gives
     * "{\"errorcode\":\"004\"}"; removing the backslashes and the outer quotes gives
     * {"errorcode":"004"}, which is then parsed. A parse failure gives an empty object, a body
     * without "custom" is returned unchanged, and null becomes an empty object.
     */
    open fun parseErrorJson(json: JsonObject?): JsonObject {
        return json?.let {
            if (it.has("custom")) {
                val customStr = it.get("custom").toString()
                // 处理转义字符
                val cleaned = if (customStr.contains("\\")) {
                    customStr.replace("\\", "").let { str ->
                        str.substring(1, str.length - 1) // 去掉首尾多余的引号
                    }
                } else customStr
                try {
                    Gson().fromJson(cleaned, JsonObject::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    JsonObject()
                }
            } else {
                it
            }
        } ?: json ?: JsonObject()
    }


    private fun resetVerifyButton() {
        binding.btnGetVerification.apply {
            isClickable = true
            setBackgroundColor(ContextCompat.getColor(this@BindPhoneActivity.context, R.color.blue_2e6be5))
            text = getString(R.string.open_obtain_verification)
        }
        // Runs on completion, so the finished subscription is dropped and the next startCountdown
        // begins fresh.
        disposable?.dispose()
        disposable = null
    }


    open fun onClick(v: View) {
        when (v) {
            binding.btnGetVerification -> {
                val phone = binding.etPhone.text
                // A null or badly formatted phone fails here and only shows a toast; no request is
                // sent.
                if (PhoneValidator.isMobileNumber(phone?.toString() ?: "")) {
                    KeyboardUtil.hideKeyboard(this)
                    showLoading()
                    val call = FrameApiCall.sendShellSmsVerifyCode(phone?.toString())
                    // When no call can be built, the spinner is hidden and nothing else happens.
                    if (call == null) {
                        hideLoading()
                        return
                    }
                    call.compose(RxSchedulers.applySchedulers()).subscribe(object : ResultCallback<JsonObject>() {
                        override fun onSuccess(result: JsonObject?) {
                            hideLoading()
                            toast(getString(R.string.user_get_verification_success))
                            // The time is saved before restoreCountdown, so the lookup finds a
                            // fresh timestamp and the countdown runs for the full expiry time.
                            ConfigStore.putString(getLastTimeKey(phone?.toString() ?: ""), System.currentTimeMillis().toString()) // 存储获取验证码的本次时间
                            restoreCountdown(phone.toString())
                            startCountdown()
                        }

                        override fun onError(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
                            hideLoading()
                            val customJson = parseErrorJson(errorObject)
                            val errorCodeStr = customJson.get("errorcode")?.toString()

                            // toString keeps the JSON quotes of a string value, so "004" arrives
                            // as "\"004\"". This code restarts the countdown from the previously
                            // stored time, because no new time is saved on this path.
                            if (errorCodeStr == "\"004\"" || TextUtils.equals(errorCodeStr, "004")) {
                                restoreCountdown(phone.toString())
                                startCountdown()
                            } else {
                                toast(errorMessage)
                            }
                        }
                    })
                } else {
                    toast(getString(R.string.user_mobile_format_error))
                }
            }

            binding.btnBind -> {
                // Carries the encrypted password that CheckPwdActivity passes when it opens this
                // page.
                val pwd = intent.getStringExtra("pwd")
                val phone = binding.etPhone.text?.toString()
                val smsCode = binding.etVerification.text?.toString()
                showLoading()
                val call = FrameApiCall.updatePhoneNum(pwd, phone, smsCode)
                if (call == null) {
                    hideLoading()
                    return
                }
                call.compose(RxSchedulers.applySchedulers()).subscribe(
                    object : ResultCallback<JsonObject?>() {
                        override fun onSuccess(result: JsonObject?) {
                            hideLoading()
                            toast(getString(R.string.user_bind_phone_success))
                            // Caches the new number under the login id plus "_mobile".
                            ConfigStore.putString(commonInfoProvider.userInfo.optString("loginid") + "_mobile", phone)
                            finish()
                            pageControl.finish();
                        }

                        override fun onError(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
                            hideLoading()
                            toast(errorMessage)
                        }
                    }
                )
            }

            else -> {}
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the ticker so it no longer writes to the views after the activity is gone.
        disposable?.dispose()
        disposable = null
    }
}

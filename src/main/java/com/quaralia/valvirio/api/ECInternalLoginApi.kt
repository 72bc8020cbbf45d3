/*
 * Exposes login-page actions to web content through the bridge: storing consent, logging in by
 * password, face or device code, reporting feature flags kept in ConfigStore, opening the terms
 * dialogs and passing user and device data. Each handler replies through an optional callback
 * using JsCallbacks. Face and device-code results go to FaceLoginCallback and
 * DeviceCodeLoginCallback, which send the reply and move the user on. Password login wraps its
 * request in a loading dialog that showLoading builds lazily and hideLoading dismisses and
 * forgets.
 */
package com.quaralia.valvirio.api

import android.text.TextUtils
import app.host.HostActivity
import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import app.common.AppContext
import app.common.ConfigStore
import app.common.device.KeyboardUtil
import platform.core.base.common.ui.ToastUtil
import app.core.callback.ResponseCallback
import app.jsbridge2.JsCallbacks
import app.bridge.api.BridgeApi
import service.locator.ServiceLocator
import util.DailyRecordsReporter
import app.valvirio.auth.WplAuthManager
import app.util2.LifecycleContexts
import app.web.privacy.PrivacyDialog
import platform.widget.ui.dialog.tip.LoadingDialog

open class ECInternalLoginApi : BridgeApi {
    /**
     * Looked up once when the bridge object is created, then reused by arcfaceEnable and
     * getUserInfo.
     */
    private val commonInfoProvider: ICommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    /**
     * The one loading dialog shared by showLoading and hideLoading; null means none has been built
     * yet or the last one was dismissed.
     */
    private var qmuiTipDialog: LoadingDialog? = null

    open fun agreePrivacy(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // A missing agree key gives null, which is passed to ConfigStore unchanged.
        val agree = params?.get("agree")?.asString
        ConfigStore.putString("PrivacyisAgree", agree)
        callback?.let { JsCallbacks.invokeSuccess(it, null) }
    }

    open fun moblieLogin(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val loginId = params?.get("loginid")?.asString ?: ""
        val password = params?.get("password")?.asString ?: ""
        // loadtype is optional: when it is absent or JSON null, loadType is null instead of
        // calling asString on a JSON null, which would throw.
        val loadType = if (params != null && params.has("loadtype") && !params.get("loadtype").isJsonNull) {
            params.get("loadtype").asString
        } else null
        // While the password request runs, touching outside does not close the dialog.
        showLoading(lifecycleOwner, false)
        WplAuthManager.loginWithPassword(loginId, password, loadType, object : ResponseCallback<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                // Each outcome dismisses the dialog before doing anything else.
                hideLoading()
                DailyRecordsReporter.recordOperation("0")

                // If no activity can be found, nothing is navigated or finished.
                val activity = LifecycleContexts.findActivity(lifecycleOwner)
                if (activity != null) {
                    WplAuthManager.navigateToMainIfNeeded(activity)
                    activity.finish()
                }
            }

            override fun onFailure(code: Int, message: String?, response: JsonObject?) {
                hideLoading()
                // Code 1001 reaches the page as a success with no data and no toast. Any other
                // code shows an error toast and returns the message as an error.
                if (code == 1001) {
                    callback?.let { JsCallbacks.invokeSuccess(it, null) }
                } else {
                    ToastUtil.showError(message)
                    callback?.let { JsCallbacks.invokeError(it, message) }
                }
            }
        })
    }

    open fun faceLogin(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val loginId = params?.get("loginid")?.asString ?: ""
        // The activity is passed to verifyFaceLogin as found, even if it is null. The outcome
        // reaches the page through FaceLoginCallback.
        WplAuthManager.verifyFaceLogin(LifecycleContexts.findActivity(lifecycleOwner), loginId, FaceLoginCallback(lifecycleOwner, callback))
    }

    open fun smsEnable(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // SMS counts as enabled only when the stored hassms value is exactly "1"; a missing value
        // gives sms_enable 0.
        val smsEnable = TextUtils.equals(ConfigStore.getString("hassms"), "1")
        callback?.let {
            val result = JsonObject()
            result.addProperty("sms_enable", if (smsEnable) 1 else 0)
            JsCallbacks.invokeSuccess(it, result)
        }
    }

    open fun arcfaceEnable(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Both conditions must hold: the stored hasface value equals "1" and the arcface plugin is
        // enabled. If either fails, arcface_enable is 0.
        val arcfaceEnable = TextUtils.equals(ConfigStore.getString("hasface"), "1") &&
            commonInfoProvider.pluginEnable("arcface")
        callback?.let {
            val result = JsonObject()
            result.addProperty("arcface_enable", if (arcfaceEnable) 1 else 0)
            JsCallbacks.invokeSuccess(it, result)
        }
    }

    open fun deviceCodeLogin(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // The token arrives as a JSON object and is passed on as its serialized string. A missing
        // token key passes null to saveTokenOrFetch.
        val token = params?.get("token")?.asJsonObject?.toString()
        WplAuthManager.saveTokenOrFetch(token, DeviceCodeLoginCallback(lifecycleOwner, callback))
    }

    open fun jumpPrivacy(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Only "privacy" and "service" open a dialog. Any other or missing type returns the
        // params_error string as an error.
        val type = params?.get("type")?.asString ?: ""
        if (type == "privacy") {
            PrivacyDialog.showPrivacy(lifecycleOwner)
            callback?.let { JsCallbacks.invokeSuccess(it, null) }
        } else if (type == "service") {
            PrivacyDialog.showService(lifecycleOwner)
            callback?.let { JsCallbacks.invokeSuccess(it, null) }
        } else {
            callback?.let { JsCallbacks.invokeError(it, AppContext.application.getString(R.string.params_error)) }
        }
    }

    open fun getUserInfo(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val userInfo = commonInfoProvider.getUserInfo()
        val userInfoObj = JsonObject()
        val keys = userInfo.keys()
        // An empty key set is reported as an error with no message, not as an empty userInfo
        // object.
        if (keys != null && keys.hasNext()) {
            while (keys.hasNext()) {
                val key = keys.next()
                key?.let {
                    // Each key has its own try block, so a failure on one key is logged and the
                    // loop goes on with the rest.
                    try {
                        // Only these keys are passed on to the page
                        when (it) {
                            "photourl", "showname", "loginid", "backgroundcolor", "displayname" -> {
                                // Values are copied in their toString form. A null value is added
                                // as a JSON null property.
                                val jsonElement: Any? = userInfo[it]
                                userInfoObj.addProperty(it, jsonElement?.toString())
                            }
                            "photoexist" -> {
                                // photoexist is 1 only for a Boolean true; any other value, the
                                // string "true" included, gives 0.
                                val flag = if (userInfo[it] == true) 1 else 0
                                userInfoObj.addProperty(it, flag)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            callback?.let {
                val result = JsonObject()
                // userInfo goes out as a JSON string inside the result, not as a nested object, so
                // the page has to parse it a second time.
                result.addProperty("userInfo", userInfoObj.toString())
                JsCallbacks.invokeSuccess(it, result)
            }
        } else {
            callback?.let { JsCallbacks.invokeError(it, null) }
        }
    }

    /**
     * The dialog is built on first use with the context found from lifecycleOwner.
     * canceledOnTouchOutside only takes effect in the call that builds it, because later calls
     * reuse that dialog.
     */
    fun showLoading(lifecycleOwner: HostActivity, canceledOnTouchOutside: Boolean) {
        if (qmuiTipDialog == null) {
            val tipDialog = LoadingDialog.Builder(LifecycleContexts.findContext(lifecycleOwner))
                    .setIconType(LoadingDialog.ICON_TYPE_LOADING)
                    .setTipWord("")
                    .build()
            qmuiTipDialog = tipDialog
            qmuiTipDialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
        // show is skipped while the dialog is already visible, so a second call at that point does
        // nothing.
        if (qmuiTipDialog == null || !qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.show()
        }
    }

    fun hideLoading() {
        // The reference is cleared only if the dialog was showing. A dialog that was built but
        // never shown is kept for the next showLoading.
        if (qmuiTipDialog != null && qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.dismiss()
            qmuiTipDialog = null
        }
    }

    open fun getDeviceInfo(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        callback?.let {
            val result = JsonObject()
            // Nothing is computed or sent when callback is null.
            result.addProperty("deviceInfo", KeyboardUtil.getDeviceInfo())
            JsCallbacks.invokeSuccess(it, result)
        }
    }
}

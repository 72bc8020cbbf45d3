/*
 * Answers authorization requests from web pages: login-gated auth codes and user info, relaying an
 * authorization outcome, app name and icon, and opening the real-name certification page. Every
 * method reports through a nullable callback. getUserAuthCode runs an Rx request on IO, delivers
 * on the main thread, disposes it with the owner's lifecycle and reports through AuthCallback. The
 * isisv flag of the hosting ECWebFragment's applet detail changes how the app key is resolved and
 * how much user info is returned.
 */
package com.quaralia.valvirio.api

import androidx.lifecycle.LifecycleOwner
import com.quaralia.app.R
import com.quaralia.ec.business.businessapi.ECBusinessAuthApi
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.common.ConfigStore
import app.common.AppContext.application
import app.network.rx.RxSchedulers
import service.locator.ServiceLocator
import app.valvirio.auth.AppUrls
import app.valvirio.auth.AuthManager
import app.api.AuthRepository
import app.util2.LocaleManager
import app.util2.PageJumper
import app.web.privacy.PrivacyDialog
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

open class ECAuthApi : ECBusinessAuthApi() {

    /**
     * Looked up once at construction; if no provider is found, both login checks below report the
     * not-logged-in error.
     */
    private val commonInfoProvider: ICommonInfoProvider? =
        ServiceLocator.findService(ICommonInfoProvider::class.java)

    override fun getUserAuthCode(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        if (commonInfoProvider?.isLogin() != true) {
            callback?.invokeError(application.getString(R.string.wpl_warn_user_unlogin))
            return
        }
        // A caller-supplied code object is returned as is without a request; asJsonObject throws
        // if "code" exists but is not an object.
        val code = params?.get("code")?.asJsonObject
        if (code != null) {
            callback?.invokeSuccess(code)
            return
        }
        // True only when the owner is an ECWebFragment whose applet detail has isisv equal to "1";
        // any other case gives false.
        val isisv = (lifecycleOwner as? ECWebFragment)?.viewModel?.appletDetailLiveData?.value?.isisv?.let {
            "1" == it
        } ?: false
        var appKey = params?.get("appkey")?.asString
        val scopes = params?.get("scopes")?.asString
        // Without an appkey, a non-isisv page falls back to the fragment's app id, then to an
        // empty string; on an isisv page a missing appkey stays null.
        if (appKey.isNullOrEmpty() && !isisv) {
            appKey = (lifecycleOwner as? ECWebFragment)?.provideAppId()
            if (appKey.isNullOrEmpty()) {
                appKey = ""
            }
        }
        // Blank or missing scopes become "userinfo". If the repository returns null, the run block
        // reports the auth error; otherwise AuthCallback reports the result.
        AuthRepository.getSoaAuthCode(
            appKey,
            scopes?.takeIf { it != "" } ?: "userinfo",
        )?.compose(RxSchedulers.ioToMain())
            ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            ?.subscribe(AuthCallback(callback)) ?: run {
            callback?.invokeError(application.getString(R.string.wpl_warn_auth_error))
        }
    }

    override fun getUserInfo(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val isisv = (lifecycleOwner as? ECWebFragment)?.viewModel?.appletDetailLiveData?.value?.isisv?.let {
            "1" == it
        } ?: false
        if (commonInfoProvider?.isLogin() != true) {
            callback?.invokeError(application.getString(R.string.wpl_warn_user_unlogin))
            return
        }
        // commonInfoProvider is known to be non-null here because the login check above returns
        // otherwise.
        commonInfoProvider.getUserInfo().let {
            if (isisv) {
                // isisv 为 "1" 时只返回显示名与头像
                val userInfo = JsonObject()
                userInfo.addProperty("displayname", it.optString("displayname"))
                userInfo.addProperty("photourl", commonInfoProvider.getMyHeadUrl())
                callback?.invokeSuccess(JsonObject().apply {
                    addProperty("userInfo", userInfo.toString())
                })
            } else {
                // Copies every key and stringifies its value, except photoexist (true becomes 1,
                // anything else 0) and photourl (replaced by the current head URL). A key that
                // throws is logged and skipped, and copying continues with the next key.
                val userInfo = JsonObject()
                val keys = it.keys()
                if (keys != null) {
                    while (keys.hasNext()) {
                        val key = keys.next()
                        try {
                            if (key == "photoexist") {
                                userInfo.addProperty(key, if (it[key] == true) 1 else 0)
                            } else if (key == "photourl") {
                                userInfo.addProperty(key, commonInfoProvider.getMyHeadUrl())
                            } else {
                                userInfo.addProperty(key, it[key]?.toString())
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // As in the isisv branch, userInfo is sent as a serialized JSON string, not as a
                // nested object.
                callback?.invokeSuccess(JsonObject().apply {
                    addProperty("userInfo", userInfo.toString())
                })
            }
        }
    }

    fun applyAuthResult(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Passes the page's success flag to the stored authorization callback, "0" when the flag
        // is absent, then clears that stored callback.
        AuthManager.getAuthorizeCallback()?.invoke(params?.get("success")?.asString ?: "0")
        AuthManager.setAuthorizeCallback(null)
        callback?.invokeSuccess()
    }

    fun getAppInfo(params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        callback?.invokeSuccess(JsonObject().apply {
            addProperty("name", application.getString(R.string.app_name))
            addProperty("iconurl", ConfigStore.getString("iconurl"))
        })
    }

    /**
     * 申请实名认证
     */
    fun jumpAuthentication(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Builds the page URL by swapping the path: a base ending in /rest/mobile/ ends in
        // /frame/pages/agreement/certification.html instead.
        var certificationUrl = AppUrls.getPlatformRestUrl().replace(
            "/rest/mobile/", "/frame/pages/agreement/certification.html"
        )
        certificationUrl += "?appguid=" + PrivacyDialog.commonInfoProvider.appKey
        //实名认证语言类型传递
        certificationUrl += "&languagetype=" + LocaleManager.getCachedLanguage()
        //执行页面跳转
        PageJumper.openPlainPage(lifecycleOwner, certificationUrl)
        // Success is reported as soon as the page is opened, not when certification finishes.
        callback?.invokeSuccess()
    }
}

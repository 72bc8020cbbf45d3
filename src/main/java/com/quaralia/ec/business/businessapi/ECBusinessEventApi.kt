/*
 * Gates the JS bridge config call behind a signature check before handing it to the parent
 * ECAppletEventApi.config. config skips every check when the auth flag resource is not "1", when
 * the page counts as local, or when the page domain is on the provider's whitelist. Otherwise it
 * asks AuthApi2 for a server signature and verifies it with SM2 through the plugin route
 * "sm.provider.operation", and ServerAuthCallback decides the outcome. Any error, missing field or
 * failed verification falls back to oldAuthApi, which decrypts a ticket, recomputes a SHA-256
 * signature and checks expiry. Each passing path ends in the parent config, and each failure goes
 * to the callback through JsCallbacks.invokeError.
 */
package com.quaralia.ec.business.businessapi

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.business.R
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.google.gson.JsonObject
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.core.callback.ResponseCallback
import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import app.common.AppContext
import app.util.AppHelper
import service.locator.ServiceLocator
import app.applet.WebAppManager
import app.jsbridge2.JsCallbacks
import app.auth.AuthApi2
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * config 扩展，在执行父类 config 前进行签名授权校验
 */
open class ECBusinessEventApi : ECAppletEventApi() {

    /**
     * Looked up once per instance. When it is null, the whitelist check returns false and the
     * access token used in the signed text stays empty.
     */
    private val commonInfoProvider = ServiceLocator.findService(ICommonInfoProvider::class.java)

    /**
     * Returns only the host part of the URL. It returns null for null or empty input, or when
     * parsing throws.
     */
    private fun getDomain(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return try {
            val uri = Uri.parse(url)
            uri.host
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Auth is on only when the resource string is exactly "1". Any other value sends config
     * straight to the parent.
     */
    private fun isAuthEnable(): Boolean = AppContext.application.getString(R.string.ejs_auth_enable) == "1"

    /**
     * Uses exact string equality against the provider list, so there is no case folding or
     * subdomain match. It returns false when the domain or the provider is missing.
     */
    private fun isSysAuthDomain(domain: String?): Boolean {
        if (domain.isNullOrEmpty()) return false
        val domains = commonInfoProvider?.getEjsAuthorizeDomains() ?: return false
        for (item in domains) {
            if (item == domain) return true
        }
        return false
    }

    // 本地页面（weex、本地应用、file/local 协议或不带协议的地址）无需授权校验
    private fun localEJSAuthorizationAllowed(lifecycleOwner: LifecycleOwner): Boolean {
        if (lifecycleOwner is ECWeexCardView) return true
        if (lifecycleOwner is ECWebFragment) {
            val appId = lifecycleOwner.provideAppId()
            // An app id with no page URL is treated as a local app page.
            if (!appId.isNullOrEmpty() && lifecycleOwner.pageUrl.isNullOrEmpty()) {
                return true
            }
            if (WebAppManager.isH5Url(lifecycleOwner.pageUrl)) {
                return true
            }
            // A null pageUrl makes each of these three tests false, because null == true and null
            // == false are both false. Such a page therefore falls through to false.
            if (lifecycleOwner.pageUrl?.startsWith("file://") == true) return true
            if (lifecycleOwner.pageUrl?.startsWith("local://") == true) return true
            if (lifecycleOwner.pageUrl?.contains("://") == false) return true
        }
        return false
    }

    /**
     * Fallback check, also reached from ServerAuthCallback. It reads the JS params and accepts
     * both camel-case and lowercase spellings of nonce and ticket code.
     */
    internal fun oldAuthApi(
        lifecycleOwner: LifecycleOwner,
        appKey: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        val timestamp = params?.get("timestamp")?.asString
        val nonceStr = params?.get("nonceStr")?.asString ?: params?.get("noncestr")?.asString
        val signature = params?.get("signature")?.asString
        val ticketCode = params?.get("ticketCode")?.asString ?: params?.get("ticketcode")?.asString
        // If any of the four fields is missing or empty, it reports a parameter error and no
        // decryption is attempted.
        if (timestamp.isNullOrEmpty() || nonceStr.isNullOrEmpty() || signature.isNullOrEmpty() || ticketCode.isNullOrEmpty()) {
            callback?.let { JsCallbacks.invokeError(it, AppContext.application.getString(R.string.ec_error_params_not_correct)) }
            return
        }
        // Builds the SM2 decryption request. The private key is added only when the page's "auth"
        // API is an ECBusinessAuthApi whose configured key has a non-null second part.
        val smParams = HashMap<String, Any?>()
        smParams["method"] = "decryptSM2"
        smParams["ciphertext"] = ticketCode
        if (lifecycleOwner is ECWebFragment) {
            val authApi = lifecycleOwner.wrapperPackage?.getApi<Any>("auth")
            if (authApi is ECBusinessAuthApi) {
                val smKey = authApi.configuredSMKey
                if (smKey?.second != null) {
                    smParams["prik"] = smKey?.second
                }
            }
        }
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "sm.provider.operation",
            smParams as Map<String, String>,
            object : ResponseCallback<JsonObject> {
                override fun onResponse(response: JsonObject?) {
                    val resultStr = response?.get("result")?.asString ?: ""
                    val result = Uri.parse("http://?$resultStr")
                    val expiredTimeStr = result.getQueryParameter("expiredTime") ?: ""
                    val jsticket = result.getQueryParameter("jsTicket")
                    // Fields are joined in the fixed order appkey, jsticket, noncestr, timestamp.
                    // A null appKey or jsTicket is written as the text "null".
                    val str = "appkey=${appKey}&jsticket=$jsticket&noncestr=$nonceStr&timestamp=${timestamp}"
                    val d256 = signTicket(str)
                    // The comparison is case-sensitive, and signTicket always returns lowercase
                    // hex.
                    if (d256 != signature) {
                        callback?.let {
                            JsCallbacks.invokeError(
                                it,
                                AppContext.application.getString(R.string.ec_error_signature_failed) + " >> sign check failed"
                            )
                        }
                        return
                    }
                    try {
                        // Proceeds when expiredTime, in milliseconds, is at or after the current
                        // time. An empty or non-numeric value throws NumberFormatException, which
                        // is reported by the catch below.
                        val expired =
                            expiredTimeStr.toLong() - System.currentTimeMillis() >= 0
                        if (expired) {
                            super@ECBusinessEventApi.config(lifecycleOwner, params, callback)
                        } else {
                            callback?.let {
                                JsCallbacks.invokeError(
                                    it,
                                    AppContext.application.getString(R.string.ec_error_signature_failed) + " >> ticket out of date"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        callback?.let {
                            JsCallbacks.invokeError(
                                it,
                                AppContext.application.getString(R.string.ec_error_signature_failed) + " >> $e"
                            )
                        }
                    }
                }

                override fun onFailure(errorCode: Int, errorMsg: String?, exceptAns: JsonObject?) {
                    callback?.let {
                        JsCallbacks.invokeError(
                            it,
                            AppContext.application.getString(R.string.ec_error_signature_failed) + " >> $errorMsg"
                        )
                    }
                }
            })
    }

    /**
     * Hex-encodes the SHA-256 digest of the string's default-charset bytes in lowercase. It
     * returns "" if the algorithm is unavailable, and "" never equals the signature, which was
     * already checked to be non-empty.
     */
    private fun signTicket(str: String): String {
        return try {
            val messageDigest = MessageDigest.getInstance("SHA256")
            messageDigest.update(str.toByteArray())
            val bytes = messageDigest.digest()
            AppHelper.bytesToHex(bytes).lowercase(Locale.getDefault())
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    // 重写config方法，在执行父类config前先向服务端请求签名并校验，失败时回退到旧的授权校验方式
    override fun config(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: Function1<JsonObject, Unit>?
    ) {
        // Read once so that the server path and the fallback both use the same app key.
        val appKey = params?.get("appkey")?.asString
        if (isAuthEnable() && !localEJSAuthorizationAllowed(lifecycleOwner)) {
            // Non-web owners pass an empty string, which gives a null domain, and a null domain
            // never matches the whitelist.
            val domain = getDomain(if (lifecycleOwner is ECWebFragment) lifecycleOwner.wvContainer.url else "")
            if (isAuthEnable() && isSysAuthDomain(domain)) {
                super@ECBusinessEventApi.config(lifecycleOwner, params, callback)
                return
            }
            // The request runs on IO and is delivered on the main thread, and it is disposed with
            // the owner's lifecycle. If requestSignature returns null, the elvis operator at the
            // end of the chain runs oldAuthApi instead.
            AuthApi2.requestSignature(appKey, domain)?.compose(RxSchedulers.ioToMain())
                ?.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner)))?.let {
                    it.subscribe(object : ResultCallback<JsonObject>() {
                        // A server or network error falls back to the legacy ticket check.
                        override fun onError(errorCode: Int, errorMsg: String?, exceptAns: JsonObject?) {
                            oldAuthApi(lifecycleOwner, appKey, params, callback)
                        }

                        override fun onSuccess(data: JsonObject?) {
                            if (data == null) {
                                oldAuthApi(lifecycleOwner, appKey, params, callback)
                                return
                            }
                            val signature = data.get("signature")?.asString
                            val nonceStr = data.get("noncestr")?.asString
                            val timestamp = data.get("timestamp")?.asString
                            // A missing signature, nonce or timestamp falls back to the legacy
                            // ticket check.
                            if (signature.isNullOrEmpty() || nonceStr.isNullOrEmpty() || timestamp.isNullOrEmpty()) {
                                oldAuthApi(lifecycleOwner, appKey, params, callback)
                                return
                            }
                            // Uses the provider's access_token, or an empty string when there is
                            // no provider or token.
                            var token = ""
                            commonInfoProvider?.token?.let {
                                token = it.optString("access_token") ?: ""
                            }
                            // The plaintext is token, timestamp, app key, nonce and domain joined
                            // by "&". A null app key or domain is written as "null".
                            val decryptBases = "${token}&$timestamp&${appKey}&$nonceStr&$domain"
                            val verifyParams = HashMap<String, Any?>()
                            verifyParams["method"] = "verifySignSM2"
                            verifyParams["plaintext"] = decryptBases
                            verifyParams["sign"] = signature

                            // ServerAuthCallback receives the same owner, params and callback so
                            // that it can either finish or fall back.
                            PluginRouter.getInstance().callByPath(
                                AppContext.application,
                                "sm.provider.operation",
                                verifyParams as Map<String, String>,
                                ServerAuthCallback(
                                    this@ECBusinessEventApi,
                                    lifecycleOwner,
                                    params,
                                    callback,
                                    appKey
                                )
                            )
                        }
                    })
                } ?: oldAuthApi(lifecycleOwner, appKey, params, callback)
        } else {
            // With auth disabled or a local page, the parent config runs with no checks.
            super.config(lifecycleOwner, params, callback)
        }
    }

    // 直接执行父类的config，不再做授权校验
    internal fun superConfig(
        lifecycleOwner: LifecycleOwner,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // Lets ServerAuthCallback reach the parent config directly. Calling config instead would
        // run the whole authorization check again.
        super.config(lifecycleOwner, params, callback)
    }
}

/*
 * Bridge handlers for login state, tokens, user info, auth codes and logout. Most of them send a
 * method map through PluginRouter to the sso or sm provider and turn its ResponseCallback into
 * invokeSuccess or invokeError on the page callback. The rest read ICommonInfoProvider, which is
 * looked up from ServiceLocator on every access. Handlers that need a login check isLogin first
 * and fail with a message instead of calling out.
 */
package com.quaralia.ec.business.businessapi

import android.app.Activity
import android.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import app.api.AuthRepository
import app.bridge.api.BridgeApi
import app.common.AppContext
import app.core.callback.ResponseCallback
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.popup.DialogUtils
import app.network.rx.RxSchedulers
import com.quaralia.core.util.EpointAppManager
import com.quaralia.ejs.api.AuthApi
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.plugin.router.PluginRouter
import com.quaralia.valvirio.api.AuthCallback
import com.google.gson.JsonObject
import org.json.JSONObject
import service.locator.ServiceLocator
import java.util.UUID

/**
 * auth 模块：token、用户信息、授权码与注销
 */
open class ECBusinessAuthApi : BridgeApi {
    /**
     * A getter, so every use fetches the provider again; methods that use it twice keep a local
     * copy.
     */
    private val commonInfoProvider: ICommonInfoProvider
        get() = ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * 配置的 SM2 密钥对（公钥, 私钥），未配置时为 null
     */
    val configuredSMKey: Pair<String, String>?
        get() = AuthApi.getConfiguredSMKey()

    /**
     * 本地最新的 token：{access_token}
     */
    open fun getToken(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Asks the sso local operation for the stored token; a reply without access_token fails
        // with an empty message.
        PluginRouter.getInstance().callByPath(AppContext.application, "sso.provider.localOperation",
            mapOf("method" to "getLatestToken"), object : ResponseCallback<JsonObject?> {
                override fun onResponse(response: JsonObject?) {
                    val token = response?.get("access_token")?.asString
                    if (token == null) {
                        callback?.invokeError("")
                    } else {
                        callback?.invokeSuccess(JsonObject().apply { addProperty("access_token", token) })
                    }
                }

                override fun onFailure(code: Int, message: String?, response: JsonObject?) {
                    callback?.invokeError(message)
                }
            })
    }

    /**
     * 经 sso 组件刷新 token 后返回新的 {access_token}
     */
    open fun refreshToken(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val provider = commonInfoProvider
        // A refresh needs the sso plugin; without it the page gets an error at once and nothing is
        // sent.
        if (!provider.pluginEnable("sso")) {
            callback?.invokeError("sso组件未启用")
            return
        }
        // Both flags default to "1" when the page omits them; the page's camel-case keys map to
        // the lower-case keys that sso takes.
        val request = mapOf(
            "method" to "refreshToken",
            "isautologout" to (params?.get("isAutoLogout")?.asString ?: "1"),
            "isforce" to (params?.get("isForce")?.asString ?: "1"),
        )
        PluginRouter.getInstance().callByPath(AppContext.application, "sso.provider.serverOperation", request,
            object : ResponseCallback<JsonObject?> {
                override fun onResponse(response: JsonObject?) {
                    callback?.invokeSuccess(JsonObject().apply {
                        // The sso reply is not read. The token is taken from the provider after
                        // the refresh, and optString gives an empty string when it is absent.
                        addProperty("access_token", provider.token.optString("access_token"))
                    })
                }

                override fun onFailure(code: Int, message: String?, response: JsonObject?) {
                    callback?.invokeError(message)
                }
            })
    }

    /**
     * 当前用户信息：{userInfo: 用户信息 JSON 文本}
     */
    open fun getUserInfo(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val source = commonInfoProvider.userInfo
        val userInfo = JSONObject()
        // Copies only the listed keys that the provider's user info actually has, so no other
        // field reaches the page and missing keys are left out rather than nulled.
        for (key in USER_INFO_KEYS) {
            if (source.has(key)) userInfo.put(key, source.opt(key))
        }
        callback?.invokeSuccess(JsonObject().apply { addProperty("userInfo", userInfo.toString()) })
    }

    /**
     * 经 sso 组件从服务端重新获取用户信息后返回
     */
    open fun refreshUserInfo(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        PluginRouter.getInstance().callByPath(AppContext.application, "sso.provider.serverOperation",
            mapOf("method" to "getUserInfo"), object : ResponseCallback<JsonObject?> {
                override fun onResponse(response: JsonObject?) {
                    // After the server refresh, reuses getUserInfo so the page gets the same
                    // filtered shape.
                    getUserInfo(lifecycleOwner, params, callback)
                }

                override fun onFailure(code: Int, message: String?, response: JsonObject?) {
                    callback?.invokeError(message)
                }
            })
    }

    /**
     * 授权码：loginid&时间&随机串 经 SM2 加密
     */
    open fun getAuthCode(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val provider = commonInfoProvider
        if (!provider.isLogin) {
            callback?.invokeError("未登录")
            return
        }
        // For example, loginid u01 gives u01&<current millis>&<random UUID>; the time and the UUID
        // make each plaintext different.
        val plaintext = provider.userInfo.optString("loginid") + "&" + System.currentTimeMillis() + "&" + UUID.randomUUID()
        val request = hashMapOf("method" to "encryptSM2", "plaintext" to plaintext)
        // Adds the configured SM2 public key only when one is set and non-empty; otherwise the
        // request carries no pubk.
        configuredSMKey?.first?.takeIf { it.isNotEmpty() }?.let { request["pubk"] = it }
        PluginRouter.getInstance().callByPath(AppContext.application, "sm.provider.operation", request,
            object : ResponseCallback<JsonObject?> {
                override fun onResponse(response: JsonObject?) {
                    callback?.invokeSuccess(JsonObject().apply {
                        addProperty("authCode", response?.get("result")?.asString)
                    })
                }

                override fun onFailure(code: Int, message: String?, response: JsonObject?) {
                    callback?.invokeError(message)
                }
            })
    }

    /**
     * 应用 appkey 的用户授权码
     */
    open fun getUserAuthCode(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (!commonInfoProvider.isLogin) {
            callback?.invokeError("未登录")
            return
        }
        // A null observable from the repository becomes the "获取失败" error. Otherwise the call runs
        // on io and its result reaches AuthCallback, which wraps the page callback, on the main
        // thread.
        AuthRepository.getUserAuthCode(params?.get("appkey")?.asString ?: "")
            ?.compose(RxSchedulers.ioToMain())
            ?.subscribe(AuthCallback(callback))
            ?: callback?.invokeError("获取失败")
    }

    open fun logout(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val provider = commonInfoProvider
        // When nobody is logged in, nothing is cleared and success is still reported.
        if (provider.isLogin) {
            EpointAppManager.getInstance().logout()
            provider.setLoginState(false)
        }
        callback?.invokeSuccess()
    }

    /**
     * 弹框确认后注销
     */
    open fun logoutUserWithAlert(lifecycleOwner: LifecycleOwner, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val activity = when (lifecycleOwner) {
            is Activity -> lifecycleOwner
            is Fragment -> lifecycleOwner.activity
            else -> null
        }
        // The dialog appears only for a logged-in user with an Activity; its confirm action calls
        // logout with no callback.
        if (activity != null && commonInfoProvider.isLogin) {
            DialogUtils.showAlertDialog(activity, params?.get("title")?.asString, params?.get("message")?.asString, false) { _, _ ->
                logout(lifecycleOwner, params, null)
            }
        }
        // Success is reported at once, before and regardless of the user's choice in the dialog.
        callback?.invokeSuccess()
    }

    companion object {
        /**
         * The user info fields that getUserInfo may pass to the page.
         */
        private val USER_INFO_KEYS = listOf(
            "userguid", "loginid", "displayname", "complexpassword", "photourl", "previewurl", "oaversion",
            "sequenceid", "ccworksequenceid", "ouname", "forcemodifypwd", "ouguid", "baseouname", "baseouguid",
            "usersignpicture"
        )
    }
}

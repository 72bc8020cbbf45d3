/*
 * Exposes eleven authentication operations to the JavaScript bridge under the name "auth" and
 * forwards each call by method name to a lazily created ECAuthApi, with no parameter checks of its
 * own. injectLifecycleOwner must run before invoke, because every branch except getAppInfo passes
 * the stored owner. The per-method lookups give getAuthCode, getToken, refreshToken,
 * refreshUserInfo, logout and logoutUserWithAlert "h5" in the check set and "mp", "weex" in the
 * white set. All of these except getAuthCode also carry "isv" in the black set.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.valvirio.api.ECAuthApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class ECAuthApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Stays uninitialized until injectLifecycleOwner runs; any branch other than getAppInfo that
     * reads it before then throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    val api: ECAuthApi by lazy { ECAuthApi() }

    override fun invoke(apiName: String?, methodName: String?, params: JsonObject?, invokeCallback: ((JsonObject?) -> Unit)?, emitCallbackFuncMap: HashMap<String, (JsonObject?) -> Unit>?) {
        // Null, empty or unrecognized names return without invoking the callback, so the
        // JavaScript side gets no response.
        if (methodName.isNullOrEmpty()) return
        when (methodName) {
            "getAuthCode" -> api.getAuthCode(lifecycleOwner, params, invokeCallback)
            "getToken" -> api.getToken(lifecycleOwner, params, invokeCallback)
            "getUserAuthCode" -> api.getUserAuthCode(lifecycleOwner, params, invokeCallback)
            "applyAuthResult" -> api.applyAuthResult(lifecycleOwner, params, invokeCallback)
            "getAppInfo" -> api.getAppInfo(params, invokeCallback)
            "getUserInfo" -> api.getUserInfo(lifecycleOwner, params, invokeCallback)
            "refreshToken" -> api.refreshToken(lifecycleOwner, params, invokeCallback)
            "refreshUserInfo" -> api.refreshUserInfo(lifecycleOwner, params, invokeCallback)
            "jumpAuthentication" -> api.jumpAuthentication(lifecycleOwner, params, invokeCallback)
            "logout" -> api.logout(lifecycleOwner, params, invokeCallback)
            "logoutUserWithAlert" -> api.logoutUserWithAlert(lifecycleOwner, params, invokeCallback)
        }
    }

    /**
     * Builds a fresh set on each call; unlisted or null names get an empty one.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getAuthCode" -> hashSetOf("h5")
            "getToken" -> hashSetOf("h5")
            "getUserAuthCode" -> hashSetOf()
            "applyAuthResult" -> hashSetOf()
            "getAppInfo" -> hashSetOf()
            "getUserInfo" -> hashSetOf()
            "refreshToken" -> hashSetOf("h5")
            "refreshUserInfo" -> hashSetOf("h5")
            "jumpAuthentication" -> hashSetOf()
            "logout" -> hashSetOf("h5")
            "logoutUserWithAlert" -> hashSetOf("h5")
            else -> hashSetOf()
        }
    }

    /**
     * getAuthCode is the only method with "h5" and "mp", "weex" entries that has no "isv" entry
     * here.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getAuthCode" -> hashSetOf()
            "getToken" -> hashSetOf("isv")
            "getUserAuthCode" -> hashSetOf()
            "applyAuthResult" -> hashSetOf()
            "getAppInfo" -> hashSetOf()
            "getUserInfo" -> hashSetOf()
            "refreshToken" -> hashSetOf("isv")
            "refreshUserInfo" -> hashSetOf("isv")
            "jumpAuthentication" -> hashSetOf()
            "logout" -> hashSetOf("isv")
            "logoutUserWithAlert" -> hashSetOf("isv")
            else -> hashSetOf()
        }
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getAuthCode" -> hashSetOf("mp", "weex")
            "getToken" -> hashSetOf("mp", "weex")
            "getUserAuthCode" -> hashSetOf()
            "applyAuthResult" -> hashSetOf()
            "getAppInfo" -> hashSetOf()
            "getUserInfo" -> hashSetOf()
            "refreshToken" -> hashSetOf("mp", "weex")
            "refreshUserInfo" -> hashSetOf("mp", "weex")
            "jumpAuthentication" -> hashSetOf()
            "logout" -> hashSetOf("mp", "weex")
            "logoutUserWithAlert" -> hashSetOf("mp", "weex")
            else -> hashSetOf()
        }
    }

    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    override fun provideApi(): ECAuthApi = api

    /**
     * Holds the same eleven names as the invoke branches, in a different order; keep the two in
     * step when adding a method.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
                "getUserAuthCode",
                "getUserInfo",
                "applyAuthResult",
                "getAppInfo",
                "jumpAuthentication",
                "getToken",
                "refreshUserInfo",
                "refreshToken",
                "getAuthCode",
                "logoutUserWithAlert",
                "logout"
        )
    }

    override fun provideApiName(): String {
        return "auth"
    }

    /**
     * Returns 3, where the util wrapper returns 0 and the audio wrapper returns 2.
     */
    override fun provideApiLevel(): Int {
        return 3
    }

}

/*
 * Answers web-page queries about login state and stores tokens sent by the page. isLogin reads the
 * flag from ICommonInfoProvider. The token handlers serialize the token object and give it to
 * WplAuthManager, and SaveTokenCallback or DealLoginResultCallback forms the reply. Replies are
 * built with JsResponseBuilder and passed straight to the callback.
 */
package com.quaralia.valvirio.api

import com.quaralia.app.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import app.host.HostActivity
import app.common.AppContext
import app.jsbridge2.JsResponseBuilder
import app.bridge.api.BridgeApi
import service.locator.ServiceLocator
import app.valvirio.auth.WplAuthManager

open class ECLoginApi : BridgeApi {
    open fun isLogin(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        callback?.let {
            val result = JsonObject()
            result.addProperty("isLogin", if (ServiceLocator.getService(ICommonInfoProvider::class.java).isLogin) 1 else 0)
            it.invoke(JsResponseBuilder.success(result))
        }
    }

    open fun saveToken(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val token = params?.get("token")?.asJsonObject?.toString()
        // saveToken rejects a missing or empty token up front with params_error. dealLoginResult,
        // by contrast, passes even a null token on to saveTokenOrFetch.
        if (token.isNullOrEmpty()) {
            callback?.let { it.invoke(JsResponseBuilder.error(AppContext.application.getString(R.string.params_error))) }
            return
        }
        WplAuthManager.saveToken(token, SaveTokenCallback(callback))
    }

    open fun dealLoginResult(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val token = params?.get("token")?.asJsonObject?.toString()
        WplAuthManager.saveTokenOrFetch(token, DealLoginResultCallback(lifecycleOwner, callback))
    }
}

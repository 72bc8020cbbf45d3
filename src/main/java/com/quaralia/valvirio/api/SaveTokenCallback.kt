/*
 * Once a token is saved, marks the user as logged in through ICommonInfoProvider, stores login
 * status "0" and replies success. On failure it only replies with the error message and leaves
 * login state untouched.
 */
package com.quaralia.valvirio.api

import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import app.jsbridge2.JsCallbacks
import service.locator.ServiceLocator
import app.valvirio.auth.WplAuthManager

class SaveTokenCallback(
    private val callback: ((JsonObject?) -> Unit)?
) : ResponseCallback<JsonObject> {

    override fun onResponse(response: JsonObject?) {
        ServiceLocator.getService(ICommonInfoProvider::class.java).setLogin(true)
        WplAuthManager.saveLoginStatus("0")
        callback?.let { JsCallbacks.invokeSuccess(it) }
    }

    override fun onFailure(code: Int, message: String?, response: JsonObject?) {
        callback?.let { JsCallbacks.invokeError(it, message) }
    }
}

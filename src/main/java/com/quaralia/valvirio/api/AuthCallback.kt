/*
 * Adapts a network result to a nullable bridge callback: success forwards the JSON data, failure
 * forwards the error message.
 */
package com.quaralia.valvirio.api

import com.quaralia.app.R
import com.google.gson.JsonObject
import app.common.AppContext.application
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.network.callback.ResultCallback

class AuthCallback(private val callback: ((JsonObject) -> Unit)?) : ResultCallback<JsonObject>() {

    override fun onError(code: Int, message: String?, data: JsonObject?) {
        // A null message falls back to the localized auth-error string.
        callback?.invokeError(message ?: application.getString(R.string.wpl_warn_auth_error))
    }

    override fun onSuccess(data: JsonObject?) {
        callback?.invokeSuccess(data)
    }
}

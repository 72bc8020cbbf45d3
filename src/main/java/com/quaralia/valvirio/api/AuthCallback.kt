package com.quaralia.valvirio.api

import com.quaralia.app.R
import com.google.gson.JsonObject
import com.mobile.bridge.js.api.ext.invokeError
import com.mobile.bridge.js.api.ext.invokeSuccess
import com.mobile.core.common.application
import app.network.callback.ResultCallback

class AuthCallback(private val callback: ((JsonObject?) -> Unit)?) : ResultCallback<JsonObject>() {

    override fun onError(code: Int, message: String?, data: JsonObject?) {
        callback?.invokeError(message ?: application.getString(R.string.wpl_warn_auth_error))
    }

    override fun onSuccess(data: JsonObject?) {
        callback?.invokeSuccess(data)
    }
}

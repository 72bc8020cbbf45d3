package com.quaralia.valvirio.api

import com.google.gson.JsonObject
import com.mobile.bridge.js.api.ext.invokeError
import com.mobile.bridge.js.api.ext.invokeSuccess
import app.core.callback.ResponseCallback

internal class ContactComputerCallback(private val callback: ((JsonObject?) -> Unit)?) : ResponseCallback<JsonObject> {
    override fun onResponse(data: JsonObject?) {
        callback?.invokeSuccess(null)
    }

    override fun onFailure(
        errorCode: Int,
        errorMessage: String?,
        errorData: JsonObject?
    ) {
        callback?.invokeError(errorMessage)
    }
}

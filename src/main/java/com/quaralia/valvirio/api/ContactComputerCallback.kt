/*
 * Relays the outcome of opening a chat to the bridge callback.
 */
package com.quaralia.valvirio.api

import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess

internal class ContactComputerCallback(private val callback: ((JsonObject?) -> Unit)?) : ResponseCallback<JsonObject> {
    override fun onResponse(data: JsonObject?) {
        // Response data is dropped and success always carries null.
        callback?.invokeSuccess(null)
    }

    override fun onFailure(
        errorCode: Int,
        errorMessage: String?,
        errorData: JsonObject?
    ) {
        // Only the message is passed on; code and data are ignored.
        callback?.invokeError(errorMessage)
    }
}

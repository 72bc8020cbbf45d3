/*
 * Adapts a plugin ResponseCallback to a page callback: success wraps the response under
 * resultData, and failure reports an error to the page.
 */
package com.quaralia.ec.business.businessapi

import app.jsbridge2.JsCallbacks
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject

class PluginResponseCallback(private val callback: ((JsonObject) -> Unit)?) :
    ResponseCallback<JsonObject> {

    override fun onResponse(response: JsonObject?) {
        val result = JsonObject()
        // A null response still yields a resultData key, holding an empty object.
        result.add("resultData", response ?: JsonObject())
        callback?.invoke(result)
    }

    override fun onFailure(state: Int, msg: String?, response: JsonObject?) {
        callback?.let {
            val fMsg = msg ?: response?.toString()
            JsCallbacks.invokeError(it, fMsg)
        }
    }
}

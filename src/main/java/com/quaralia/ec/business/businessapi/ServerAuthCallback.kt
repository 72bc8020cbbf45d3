/*
 * Handles the SM2 signature verification reply for ECBusinessEventApi. A "result" of "1" proceeds
 * to the parent config through superConfig. Any other result, a missing result, or a plugin
 * failure falls back to oldAuthApi.
 */
package com.quaralia.ec.business.businessapi

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback

class ServerAuthCallback(
    private val api: ECBusinessEventApi,
    private val lifecycleOwner: LifecycleOwner,
    private val params: JsonObject?,
    private val callback: ((JsonObject) -> Unit)?,
    private val appKey: String?
) : ResponseCallback<JsonObject> {
    override fun onResponse(response: JsonObject?) {
        val result = response?.get("result")?.asString
        if (result == "1") {
            api.superConfig(lifecycleOwner, params, callback)
        } else {
            api.oldAuthApi(lifecycleOwner, appKey, params, callback)
        }
    }

    override fun onFailure(errorCode: Int, errorMsg: String?, exceptAns: JsonObject?) {
        api.oldAuthApi(lifecycleOwner, appKey, params, callback)
    }
}

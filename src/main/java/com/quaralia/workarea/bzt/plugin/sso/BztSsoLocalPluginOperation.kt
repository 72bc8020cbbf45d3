/*
 * Local plugin operation registered under the name "sso" that hands its input map to a local
 * action. It turns the action's response callback into the plugin's success and error lambdas. A
 * failure becomes an ApiException carrying the code, message and data.
 */
package com.quaralia.workarea.bzt.plugin.sso

import android.content.Context

import com.google.gson.JsonObject

import app.net.exception.ApiException
import app.core.callback.ResponseCallback
import plugin.operation.PluginOperation

open class BztSsoLocalPluginOperation : PluginOperation<Context> {
    override fun providePluginName(): String {
        return "sso"
    }

    /**
     * Created on the first invoke and reused by every later call.
     */
    val operation by lazy { BztLocalOperationAction() }
    override fun defaultInvoke(
        context: Context?,
        inputMap: Map<String, String>?,
        o: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        // The cast only widens the map's values to nullable, which matches the type the action
        // accepts.
        @Suppress("UNCHECKED_CAST")
        operation.invoke(context, inputMap as Map<String, String?>?, object : ResponseCallback<JsonObject?> {
            override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
                // A null message is replaced with an empty string before the exception is built.
                errorCallback(ApiException(code, msg ?: "", data))
            }

            override fun onResponse(response: JsonObject?) {
                successCallback(response)
            }
        })
    }
}

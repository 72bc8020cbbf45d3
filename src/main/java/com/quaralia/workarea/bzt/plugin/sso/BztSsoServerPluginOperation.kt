/*
 * Server plugin operation that, like the local one, uses the plugin name "sso" but hands the input
 * map to a server-side action. It turns the action's response callback into the plugin's success
 * and error lambdas.
 */
package com.quaralia.workarea.bzt.plugin.sso

import android.content.Context

import com.google.gson.JsonObject

import app.net.exception.ApiException
import app.core.callback.ResponseCallback
import plugin.operation.PluginOperation

open class BztSsoServerPluginOperation : PluginOperation<Context> {
    /**
     * Created on the first invoke and reused by every later call.
     */
    val operation by lazy { BztServerOperationAction() }
    override fun providePluginName(): String {
        return "sso"
    }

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
                // Unlike the local operation, the message is passed on as it is, including null.
                errorCallback(ApiException(code, msg, data))
            }

            override fun onResponse(response: JsonObject?) {
                successCallback(response)
            }
        })
    }
}

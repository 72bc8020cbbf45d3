/*
 * Adapts a lazily created wpl_server to the PluginOperation contract. defaultInvoke passes context
 * and params through and wraps the success and error lambdas in ServerCallbackAdapter. The
 * callback argument is not forwarded.
 */
package com.quaralia.app.plugin.fast

import android.content.Context
import com.google.gson.JsonObject
import core.frame.app.plugin.wpl_server
import plugin.operation.PluginOperation
import app.core.callback.ResponseCallback
import app.net.exception.ApiException

/**
 * Server operation implemented via [wpl_server].
 */
open class WplServerPluginOperation : PluginOperation<Context> {

    /**
     * Created on first access and reused by every later defaultInvoke call on this instance.
     */
    val operation: wpl_server by lazy { wpl_server() }

    override fun providePluginName(): String = "valvirio"

    override fun defaultInvoke(
        context: Context?,
        params: Map<String, String>?,
        callback: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        operation.invoke(context, params, ServerCallbackAdapter(successCallback, errorCallback))
    }

    private class ServerCallbackAdapter(
        private val successHandler: (JsonObject?) -> Unit,
        private val errorHandler: (Exception) -> Unit
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(response: JsonObject?) {
            successHandler(response)
        }

        override fun onFailure(code: Int, msg: String?, response: JsonObject?) {
            // A null msg becomes an empty string, and the response object is dropped.
            errorHandler(ApiException(code, msg ?: ""))
        }
    }
}

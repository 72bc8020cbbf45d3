/*
 * Adapts a lazily created WPL_Callback to the PluginOperation contract. defaultInvoke passes the
 * context and params straight through and wraps the two lambdas in a ResponseCallback. The
 * callback argument is not forwarded.
 */
package com.quaralia.app.plugin.fast

import android.content.Context
import com.google.gson.JsonObject
import core.frame.app.plugin.WPL_Callback
import plugin.operation.PluginOperation
import app.core.callback.ResponseCallback
import app.net.exception.ApiException

/**
 * Callback operation implemented via [WPL_Callback].
 */
open class WplCallbackPluginOperation : PluginOperation<Context> {

    /**
     * Created on the first defaultInvoke and reused by every later call on this instance.
     */
    val operation: WPL_Callback by lazy { WPL_Callback() }

    override fun providePluginName(): String = "valvirio"

    override fun defaultInvoke(
        context: Context?,
        params: Map<String, String>?,
        callback: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        operation.invoke(context, params, CallbackAdapter(successCallback, errorCallback))
    }

    private class CallbackAdapter(
        private val successHandler: (JsonObject?) -> Unit,
        private val errorHandler: (Exception) -> Unit
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(response: JsonObject?) {
            successHandler(response)
        }

        override fun onFailure(code: Int, msg: String?, response: JsonObject?) {
            // A null message becomes an empty string. The failure's response object is dropped, so
            // errorCallback sees only the code and the message.
            errorHandler(ApiException(code, msg ?: ""))
        }
    }
}

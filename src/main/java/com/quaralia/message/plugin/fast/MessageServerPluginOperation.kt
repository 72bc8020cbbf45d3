/*
 * Runs the "message" plugin's server operation. A ServerOperation is created lazily, and its
 * ResponseCallback results are turned into the plugin's success and error lambdas.
 */
package com.quaralia.message.plugin.fast

import android.content.Context

import com.google.gson.JsonObject

import app.net.exception.ApiException

import app.core.callback.ResponseCallback

import common.core.message.operation.ServerOperation

import plugin.operation.PluginOperation

open class MessageServerPluginOperation : PluginOperation<Context> {

    /**
     * Created on the first invocation, then reused for later calls.
     */
    private val operation by lazy { ServerOperation() }

    /**
     * extra is ignored; bindData and fast go to the operation unchanged.
     */
    override fun defaultInvoke(
            bindData: Context?,
            fast: Map<String, String>?,
            extra: Any?,
            successCallback: (JsonObject?) -> Unit,
            errorCallback: (Exception) -> Unit
    ) {
        operation.invoke(bindData, fast, CallbackAdapter(successCallback, errorCallback))
    }

    class CallbackAdapter(
            val successCallback: (JsonObject?) -> Unit,
            val errorCallback: (Exception) -> Unit
    ) : ResponseCallback<JsonObject?> {
        override fun onResponse(response: JsonObject?) {
            successCallback.invoke(response)
        }

        /**
         * A null message becomes an empty string; the code and the JSON error body go into an
         * ApiException.
         */
        override fun onFailure(code: Int, message: String?, exception: JsonObject?) {
            errorCallback.invoke(ApiException(code, message ?: "", exception))
        }
    }

    /**
     * Returns the same name as MessageLocalPluginOperation.
     */
    override fun providePluginName(): String {
        return "message"
    }

}

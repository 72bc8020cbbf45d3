/*
 * Forwards page requests to a lazily created wpl_page and picks one of two invoke overloads
 * depending on whether the caller supplied an extra callback object. Either way, the success and
 * error lambdas are wrapped in a ResponseCallback. That wrapper passes the JsonObject through on
 * success and turns a failure code and message into an ApiException.
 */
package com.quaralia.app.plugin.fast

import android.content.Context
import com.google.gson.JsonObject
import core.frame.app.plugin.wpl_page
import plugin.operation.PluginOperation
import app.core.callback.ResponseCallback
import app.net.exception.ApiException

/**
 * Page operation implemented via [wpl_page].
 */
open class WplPagePluginOperation : PluginOperation<Context> {

    /**
     * Built on first use and shared by all later defaultInvoke calls on this instance.
     */
    val operation: wpl_page by lazy { wpl_page() }

    override fun providePluginName(): String = "valvirio"

    override fun defaultInvoke(
        context: Context?,
        params: Map<String, String>?,
        callback: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        // The extra object is handed on only when one was given.
        if (callback != null) {
            // Four-argument overload: the caller's object sits between params and the adapter.
            operation.invoke(
                context,
                params,
                callback,
                PageCallbackAdapter(successCallback, errorCallback)
            )
        } else {
            // Three-argument overload, taken only when callback is null.
            operation.invoke(
                context,
                params,
                PageFallbackCallbackAdapter(successCallback, errorCallback)
            )
        }
    }

    private class PageCallbackAdapter(
        private val successHandler: (JsonObject?) -> Unit,
        private val errorHandler: (Exception) -> Unit
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(response: JsonObject?) {
            successHandler(response)
        }

        override fun onFailure(code: Int, msg: String?, response: JsonObject?) {
            errorHandler(ApiException(code, msg ?: ""))
        }
    }

    /**
     * Behaves exactly like PageCallbackAdapter; only the invoke overload it is handed to differs.
     */
    private class PageFallbackCallbackAdapter(
        private val successHandler: (JsonObject?) -> Unit,
        private val errorHandler: (Exception) -> Unit
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(response: JsonObject?) {
            successHandler(response)
        }

        override fun onFailure(code: Int, msg: String?, response: JsonObject?) {
            // A null msg maps to an empty string. The failure's response object is discarded, so
            // errorCallback receives only the code and the message.
            errorHandler(ApiException(code, msg ?: ""))
        }
    }
}

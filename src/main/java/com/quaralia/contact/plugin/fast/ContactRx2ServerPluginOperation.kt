/*
 * Exposes a ServerAction through the PluginOperation interface under the plugin name "contact". A
 * call to defaultInvoke forwards the context and parameters to the action and adapts its response
 * callback to the success and error lambdas. The ServerAction is built by a shared factory object
 * the first time defaultInvoke reads it, and it is then reused.
 */
package com.quaralia.contact.plugin.fast

import android.content.Context
import app.base.contact.action.ServerAction
import app.net.exception.ApiException
import plugin.operation.PluginOperation
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject

class ContactRx2ServerPluginOperation : PluginOperation<Context> {

    override fun providePluginName(): String {
        return "contact"
    }

    private val action: ServerAction by lazy(ActionFactory.instance)

    private class ActionFactory private constructor() : () -> ServerAction {
        override fun invoke(): ServerAction {
            return ServerAction()
        }

        companion object {
            @JvmField
            val instance = ActionFactory()
        }

    }

    override fun defaultInvoke(
        source: Context?,
        parameters: Map<String, String>?,
        data: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        action.invoke(source, parameters, Callback(successCallback, errorCallback))
    }

    class Callback(
        private val successCallback: (JsonObject?) -> Unit,
        private val errorCallback: (Exception) -> Unit
    ) : ResponseCallback<JsonObject> {
        override fun onResponse(data: JsonObject?) {
            successCallback(data)
        }

        /**
         * A null message becomes an empty string, and the code and data are kept in the
         * ApiException given to errorCallback.
         */
        override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
            errorCallback(ApiException(code, msg ?: "", data))
        }
    }

}

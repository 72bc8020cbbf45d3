/*
 * Registers a local plugin named "dailyrecords" and hands each default invocation to a
 * LocalOperationAction. The action's ResponseCallback is adapted to the success and error lambdas,
 * so callers never see the callback interface.
 */
package com.quaralia.dailyrecords.plugin.fast

import android.content.Context
import com.quaralia.dailyrecords.plugin.LocalOperationAction
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import app.net.exception.ApiException
import plugin.operation.PluginOperation

open class RecordLocalPluginOperation : PluginOperation<Context> {

    /**
     * The action is built on the first invoke and then reused by later calls on this operation.
     */
    private val action by lazy { LocalOperationAction() }

    override fun providePluginName() = "dailyrecords"

    override fun defaultInvoke(
        actor: Context?,
        params: Map<String, String>?,
        rawParams: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        action.invoke(actor, params, object : ResponseCallback<JsonObject?> {
            override fun onFailure(code: Int, msg: String?, data: JsonObject?) {
                // A null message becomes an empty string before the ApiException is built, while
                // the code and data pass through unchanged.
                errorCallback(ApiException(code, msg ?: "", data))
            }
            override fun onResponse(data: JsonObject?) {
                successCallback(data)
            }
        })
    }

}

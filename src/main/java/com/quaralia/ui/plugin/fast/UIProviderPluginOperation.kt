/*
 * Plugin operation registered under the name "ui"; its default invocation ignores every argument
 * and never calls the success or error callback.
 */
package com.quaralia.ui.plugin.fast

import android.content.Context
import com.google.gson.JsonObject
import plugin.operation.PluginOperation

class UIProviderPluginOperation : PluginOperation<Context> {

    override fun providePluginName() = "ui"

    override fun defaultInvoke(
        sender: Context?,
        params: Map<String, String>?,
        extra: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        // 默认调用不做任何处理
    }
}

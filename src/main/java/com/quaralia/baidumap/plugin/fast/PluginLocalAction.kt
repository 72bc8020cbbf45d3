/*
 * Adapts LocationAction, which reports through a ResponseCallback, to the success and error
 * lambdas that PluginOperation's defaultInvoke expects. Context and args are passed on unchanged,
 * results go to successCallback, and failures go to errorCallback as an ApiError.
 */
package com.quaralia.baidumap.plugin.fast

import android.content.Context
import com.quaralia.baidumap.plugin.LocationAction
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import plugin.operation.PluginOperation

class PluginLocalAction : PluginOperation<Context> {
  /**
   * Created on the first invoke and reused by every later call on this instance.
   */
  private val operation by lazy { LocationAction() }

  override fun defaultInvoke(
    context: Context?, args: Map<String, String>?, params: Any?, successCallback: (JsonObject?) -> Unit, errorCallback: (java.lang.Exception) -> Unit
  ) {
    operation.invoke(context, args, object : ResponseCallback<JsonObject?> {
      override fun onFailure(code: Int, message: String?, data: JsonObject?) {
        // The failure's code and JSON data are kept in the ApiError, and a null message becomes an
        // empty string.
        errorCallback(ApiError(code, message ?: "", data))
      }

      override fun onResponse(t: JsonObject?) {
        successCallback(t)
      }

    })
  }

  override fun providePluginName(): String = "baidumap"

}

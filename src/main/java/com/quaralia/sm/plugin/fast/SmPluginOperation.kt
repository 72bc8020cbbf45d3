/*
 * Connects the plugin framework to SmOperation under the plugin name "sm". defaultInvoke passes
 * the context and params through unchanged and turns each ResponseCallback outcome into a call to
 * the success or error lambda.
 */
package com.quaralia.sm.plugin.fast

import android.content.Context
import app.net.exception.ApiException
import app.core.callback.ResponseCallback
import plugin.operation.PluginOperation
import app.base.sm.operation.SmOperation
import com.google.gson.JsonObject

open class SmPluginOperation: PluginOperation<Context> {

	/**
	 * Built on the first defaultInvoke call, then reused for every later call on this instance.
	 */
	private val operation by lazy {
		SmOperation()
	}

	override fun providePluginName(): String {
		return "sm"
	}

	override fun defaultInvoke(
		context: Context?,
		params: Map<String, String>?,
		extra: Any?,
		successCallback: (JsonObject?) -> Unit,
		errorCallback: (Exception) -> Unit
	) {
		operation.invoke(context, params, object : ResponseCallback<JsonObject> {
			override fun onFailure(code: Int, message: String?, data: JsonObject?) {
				// A null message becomes an empty string, so the error lambda gets an ApiException
				// with the code and any payload.
				errorCallback(ApiException(code, message ?: "", data))
			}

			override fun onResponse(data: JsonObject?) {
				successCallback(data)
			}
		})
	}
}

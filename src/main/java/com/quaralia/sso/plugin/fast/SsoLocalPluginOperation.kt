/*
 * Connects the plugin framework to SsoLocalOperation under the plugin name "sso". defaultInvoke
 * forwards the context and params and converts the callback result into the success or error
 * lambda.
 */
package com.quaralia.sso.plugin.fast

import android.content.Context
import app.core.callback.ResponseCallback
import app.net.exception.ApiException
import plugin.operation.PluginOperation
import app.base.sso.operation.SsoLocalOperation
import com.google.gson.JsonObject

open class SsoLocalPluginOperation: PluginOperation<Context> {

	private val operation by lazy {
		SsoLocalOperation()
	}

	/**
	 * SsoServerPluginOperation returns this same name, so the two classes share "sso".
	 */
	override fun providePluginName(): String {
		return "sso"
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
				// A null message is replaced by an empty string before it is wrapped in
				// ApiException.
				errorCallback(ApiException(code, message ?: "", data))
			}

			override fun onResponse(data: JsonObject?) {
				successCallback(data)
			}
		})
	}
}

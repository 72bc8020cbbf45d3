/*
 * Connects the plugin framework to SsoServerOperation under the plugin name "sso". defaultInvoke
 * forwards the context and params unchanged and maps the ResponseCallback failure or response onto
 * the error or success lambda.
 */
package com.quaralia.sso.plugin.fast

import android.content.Context
import app.core.callback.ResponseCallback
import app.net.exception.ApiException
import plugin.operation.PluginOperation
import app.base.sso.operation.SsoServerOperation
import com.google.gson.JsonObject

open class SsoServerPluginOperation: PluginOperation<Context> {

	private val operation by lazy {
		SsoServerOperation()
	}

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
				// The message is passed as received, null included, whereas
				// SsoLocalPluginOperation substitutes an empty string.
				errorCallback(ApiException(code,message,data))
			}

			override fun onResponse(data: JsonObject?) {
				successCallback(data)
			}
		})
	}
}

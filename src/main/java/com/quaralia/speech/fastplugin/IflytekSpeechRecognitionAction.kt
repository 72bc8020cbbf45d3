/*
 * Connects the plugin framework to RecognizeAction under the plugin name "speech". defaultInvoke
 * forwards the params with a guaranteed Context. It then maps the ResponseCallback's failure or
 * response onto the error or success lambda.
 */
package com.quaralia.speech.fastplugin

import android.content.Context
import app.common.AppContext
import app.core.callback.ResponseCallback
import app.net.exception.ApiException
import plugin.operation.PluginOperation
import app.speech.action.RecognizeAction
import com.google.gson.JsonObject

/**
 * @Description: 语音识别业务
 */
open class IflytekSpeechRecognitionAction() : PluginOperation<Context> {

    /**
     * Created lazily on first use and shared by all later invocations on this instance.
     */
    private val operation by lazy {
        RecognizeAction()
    }

    override fun providePluginName(): String {
        return "speech"
    }

    override fun defaultInvoke(
        context: Context?,
        params: Map<String, String>?,
        extra: Any?,
        successCallback: (JsonObject?) -> Unit,
        errorCallback: (Exception) -> Unit
    ) {
        // A null context falls back to AppContext.application, so RecognizeAction always receives
        // a Context. The callback is typed with a nullable JsonObject.
        operation.invoke(context ?: AppContext.application, params, object : ResponseCallback<JsonObject?> {
            override fun onFailure(code: Int, message: String?, data: JsonObject?) {
                // The failure code and data are kept, and a missing message is replaced by an
                // empty string.
                errorCallback(ApiException(code, message ?: "", data))
            }

            override fun onResponse(data: JsonObject?) {
                successCallback(data)
            }
        })
    }
}

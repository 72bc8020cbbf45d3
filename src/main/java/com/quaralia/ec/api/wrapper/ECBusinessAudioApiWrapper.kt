/*
 * Exposes five audio recording and playback operations to the JavaScript bridge under the name
 * "audio" and forwards each by method name to a lazily created ECBusinessAudioApi along with the
 * stored lifecycle owner. injectLifecycleOwner must run first, because every branch reads that
 * owner. All five methods get "h5" in the check set, "mp" and "weex" in the white set, and an
 * empty black set. Only startPlay checks a parameter before forwarding.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.business.businessapi.ECBusinessAudioApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class ECBusinessAudioApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * All five invoke branches read this, so accessing it before injectLifecycleOwner throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    val api: ECBusinessAudioApi by lazy { ECBusinessAudioApi() }

    override fun invoke(apiName: String?, methodName: String?, params: JsonObject?, invokeCallback: ((JsonObject?) -> Unit)?, emitCallbackFuncMap: HashMap<String, (JsonObject?) -> Unit>?) {
        // Null, empty or unknown names return silently without calling invokeCallback.
        if (methodName.isNullOrEmpty()) return
        when (methodName) {
            "startRecord" -> api.startRecord(lifecycleOwner, params, invokeCallback)
            "cancelRecord" -> api.cancelRecord(lifecycleOwner, params, invokeCallback)
            "stopRecord" -> api.stopRecord(lifecycleOwner, params, invokeCallback)
            "startPlay" -> {
                try {
                    // Rejects a null params, an absent or JSON-null "path", or an empty string
                    // such as {"path": ""}. A non-primitive value makes asString throw, and the
                    // catch then reports that exception's text instead.
                    val requiredParamMissing = (params?.get("path")?.isJsonNull ?: true) ||
                            params?.get("path")?.asString.isNullOrEmpty()
                    if (requiredParamMissing) {
                        invokeCallback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                } catch (t: Exception) {
                    invokeCallback?.invoke(JsResponseBuilder.error(t.toString()))
                    return
                }
                // Reached only once path holds a non-empty string; errors thrown inside startPlay
                // fall outside the try.
                api.startPlay(lifecycleOwner, params, invokeCallback)
            }
            "stopPlay" -> api.stopPlay(lifecycleOwner, params, invokeCallback)
        }
    }

    /**
     * Each lookup builds a new set per call; names outside the five get an empty set.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "startRecord" -> hashSetOf("h5")
            "cancelRecord" -> hashSetOf("h5")
            "stopRecord" -> hashSetOf("h5")
            "startPlay" -> hashSetOf("h5")
            "stopPlay" -> hashSetOf("h5")
            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "startRecord" -> hashSetOf()
            "cancelRecord" -> hashSetOf()
            "stopRecord" -> hashSetOf()
            "startPlay" -> hashSetOf()
            "stopPlay" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "startRecord" -> hashSetOf("mp", "weex")
            "cancelRecord" -> hashSetOf("mp", "weex")
            "stopRecord" -> hashSetOf("mp", "weex")
            "startPlay" -> hashSetOf("mp", "weex")
            "stopPlay" -> hashSetOf("mp", "weex")
            else -> hashSetOf()
        }
    }

    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    override fun provideApi(): ECBusinessAudioApi = api

    /**
     * Holds the same five names as invoke, listed in a different order.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
                "startRecord",
                "stopRecord",
                "cancelRecord",
                "startPlay",
                "stopPlay",
        )
    }

    override fun provideApiName(): String {
        return "audio"
    }

    override fun provideApiLevel(): Int {
        return 2
    }

}

/*
 * Exposes six page methods under the bridge name "page" and forwards each one to a lazily created
 * ECWplPageApi. Only replace has a non-empty black set ({"weex"}); every check and white set is
 * empty. invoke checks a required field for showError, open and replace and, if the check fails,
 * answers with an error through the callback instead of forwarding. open, close, replace and
 * openLocal read lifecycleOwner, so injectLifecycleOwner must run before them.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.valvirio.api.ECWplPageApi
import com.google.gson.JsonNull
import com.google.gson.JsonObject

@Keep
class ECWplPageApiWrapper : JsBridge<LifecycleOwner> {

    override fun provideApiName(): String {
        return "page"
    }

    override fun provideApiLevel(): Int {
        return 3
    }

    override fun provideApi(): ECWplPageApi {
        return api
    }

    val api: ECWplPageApi by lazy { ECWplPageApi() }

    override fun provideMethodNames(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("openLocal")
            add("open")
            add("close")
            add("reload")
            add("showError")
            add("replace")
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "openLocal" -> hashSetOf()
            "open" -> hashSetOf()
            "close" -> hashSetOf()
            "reload" -> hashSetOf()
            "showError" -> hashSetOf()
            "replace" -> hashSetOf("weex")
            else -> hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "openLocal" -> hashSetOf()
            "open" -> hashSetOf()
            "close" -> hashSetOf()
            "reload" -> hashSetOf()
            "showError" -> hashSetOf()
            "replace" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "openLocal" -> hashSetOf()
            "open" -> hashSetOf()
            "close" -> hashSetOf()
            "reload" -> hashSetOf()
            "showError" -> hashSetOf()
            "replace" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    /**
     * Reading this before injectLifecycleOwner throws UninitializedPropertyAccessException in the
     * four branches that pass it on; showError and reload work without it.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        extras: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // No reply is sent for a null or empty name. The when below has no else, so an unlisted
        // name is ignored in the same way.
        if (methodName.isNullOrEmpty()) {
            return
        }
        when (methodName) {
            "showError" -> {
                val type: Int?
                try {
                    // asInt accepts a JSON number or a numeric string, so {"type": "2"} passes as
                    // 2. {"type": null} or {"type": "x"} throws inside try and the exception text
                    // is sent instead, while a missing key leaves type null.
                    type = params?.get("type")?.asInt;
                    if (type == null) {
                        callback?.invoke(JsResponseBuilder.error("required int param: type"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // Only presence is checked here; the parsed type is discarded and ECWplPageApi
                // receives the unmodified params object.
                api.showError(params, callback)
            }
            "reload" -> {
                api.reload(params, callback)
            }
            "open" -> {
                var value: String? = null
                try {
                    // A missing or JSON-null pageUrl becomes null and an empty string fails the
                    // check, so {"pageUrl": ""} answers "required string param: pageUrl". An
                    // object value makes asString throw into the catch.
                    value = (params?.get("pageUrl") ?: JsonNull.INSTANCE).let { if (it.isJsonNull) null else it.asString }
                    if (value == null || value.isEmpty()){
                        callback?.invoke(JsResponseBuilder.error("required string param: pageUrl"))
                        return
                    }
                }catch (e:Exception){
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.open(lifecycleOwner, params, callback)
            }
            "close" -> {
                api.close(lifecycleOwner, params, callback)
            }

            "replace" -> {
                try {
                    // Same rule as open, but on the key url. The value is only validated, and
                    // params is passed on whole.
                    val url: String? = (params?.get("url") ?: JsonNull.INSTANCE).let { if (it.isJsonNull) null else it.asString }
                    if (url == null || url.isEmpty()){
                        callback?.invoke(JsResponseBuilder.error("required string param: url"))
                        return
                    }
                }catch (e:Exception){
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.replace(lifecycleOwner, params, callback)
            }
            "openLocal" -> {
                api.openLocal(lifecycleOwner, params, callback)
            }
        }
    }
}

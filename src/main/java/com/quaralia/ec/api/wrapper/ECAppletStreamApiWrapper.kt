/*
 * Exposes the JavaScript-callable stream operations fetch and uploadMultipartFile by checking
 * their JSON arguments and forwarding them to a lazily created ECAppletStreamApi. The bridge host
 * reads the name, level, method names and per-method string sets from the provide functions, gives
 * a LifecycleOwner through injectLifecycleOwner, then calls invoke with a method name, a
 * JsonObject and a callback. invoke reports the first missing required string through the
 * callback, otherwise passes owner, object and callback to the matching api method.
 * injectLifecycleOwner must run first, because both branches read the lateinit owner.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletStreamApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class ECAppletStreamApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * StreamApiFactory is itself a function returning a new ECAppletStreamApi, so lazy builds one
     * instance on the first read of api and provideApi hands out that same instance afterwards.
     */
    val api: ECAppletStreamApi by lazy(StreamApiFactory)

    lateinit var lifecycleOwner: LifecycleOwner

    override fun provideApiName(): String = "stream"

    override fun provideApiLevel(): Int = 0

    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
            "fetch",
            "uploadMultipartFile",
        )
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        // Both methods share the same set and unknown names get an empty one; each call builds a
        // fresh set, so changing a returned set does not affect later calls.
        return when (methodName) {
            "fetch" -> hashSetOf(
                "h5",
            )
            "uploadMultipartFile" -> hashSetOf(
                "h5",
            )
            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "fetch" -> hashSetOf()
            "uploadMultipartFile" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "fetch" -> hashSetOf(
                "mp",
                "weex",
            )
            "uploadMultipartFile" -> hashSetOf(
                "mp",
                "weex",
            )
            else -> hashSetOf()
        }
    }

    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    override fun provideApi(): ECAppletStreamApi {
        return api
    }

    override fun invoke(
        type: String?,
        method: String?,
        obj: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        methodListeners: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty method name returns without calling the callback, as does an unknown
        // name through the else branch below.
        if (method.isNullOrEmpty()) {
            return
        }
        when (method) {
            "fetch" -> {
                // url
                try {
                    // True when obj is null, the key is absent (null != false) or the value is
                    // JSON null; otherwise asString runs and an empty string fails too, while a
                    // number such as 5 passes as "5". A value Gson cannot read as a string, such
                    // as a nested object, throws and the catch turns it into an error response.
                    if (obj?.get("url")?.isJsonNull != false || obj?.get("url")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: url"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // method
                try {
                    // Checked only after url passes, so {"url":"a","method":""} gets the error
                    // naming method.
                    if (obj?.get("method")?.isJsonNull != false || obj?.get("method")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: method"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.fetch(lifecycleOwner, obj, callback)
            }
            "uploadMultipartFile" -> {
                // url
                try {
                    if (obj?.get("url")?.isJsonNull != false || obj?.get("url")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: url"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.uploadMultipartFile(lifecycleOwner, obj, callback)
            }
            else -> Unit
        }
    }
}

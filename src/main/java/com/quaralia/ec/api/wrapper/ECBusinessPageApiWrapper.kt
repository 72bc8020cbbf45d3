/*
 * Exposes page operations to the JavaScript bridge. invoke routes each method name to a lazily
 * built ECBusinessPageApi and checks the required parameter of open, showError and replace before
 * forwarding. reload and showError are the only calls that do not pass lifecycleOwner, so only
 * they work before injectLifecycleOwner has run. Among the list methods, only the blacklist for
 * replace is non-empty.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.ec.business.businessapi.ECBusinessPageApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

/**
 * page
 *
 * @Keep 防止class被混淆
 */
@Keep
class ECBusinessPageApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Created on first access through PageApiFactory and then shared by invoke and provideApi.
     */
    val api: ECBusinessPageApi by lazy(PageApiFactory)
    lateinit var lifecycleOwner: LifecycleOwner

    override fun invoke(callbackId: String?, methodName: String?, params: JsonObject?, callback: ((JsonObject?) -> Unit)?, callbacks: HashMap<String, (JsonObject?) -> Unit>?) {
        // Null or empty names, and names matching no branch, end without answering callback.
        if (methodName.isNullOrEmpty()) return
        when (methodName) {
            "openLocal" -> api.openLocal(lifecycleOwner, params, callback)
            "open" -> {
                try {
                    // A missing key, {"pageUrl": null} and "" all give the required-param error. A
                    // value Gson cannot read as a string throws, and the catch sends back its
                    // text.
                    val pageUrl = params?.get("pageUrl")?.takeIf { !it.isJsonNull }?.asString
                    if (pageUrl.isNullOrEmpty()) {
                        callback?.invoke(app.jsbridge2.JsResponseBuilder.error("required string param: pageUrl"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(app.jsbridge2.JsResponseBuilder.error(e.toString()))
                    return
                }
                api.open(lifecycleOwner, params, callback)
            }
            "close" -> api.close(lifecycleOwner, params, callback)
            "reload" -> api.reload(params, callback)
            "showError" -> {
                try {
                    // There is no JSON-null filter here. A missing type gives the required-int
                    // error, but {"type": null} or {"type": "abc"} throws inside asInt, and the
                    // catch replies with the exception text instead. A numeric string such as "3"
                    // parses to 3 and passes.
                    val type = params?.get("type")?.asInt
                    if (type == null) {
                        callback?.invoke(app.jsbridge2.JsResponseBuilder.error("required int param: type"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(app.jsbridge2.JsResponseBuilder.error(e.toString()))
                    return
                }
                // Only the presence of an int is checked; its value is not limited here, and
                // params is passed on whole.
                api.showError(params, callback)
            }
            "replace" -> {
                try {
                    // Same string check as open, applied to url; an empty or missing url never
                    // reaches api.replace.
                    val url = params?.get("url")?.takeIf { !it.isJsonNull }?.asString
                    if (url.isNullOrEmpty()) {
                        callback?.invoke(app.jsbridge2.JsResponseBuilder.error("required string param: url"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(app.jsbridge2.JsResponseBuilder.error(e.toString()))
                    return
                }
                api.replace(lifecycleOwner, params, callback)
            }
        }
    }

    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
            "openLocal",
            "open",
            "close",
            "reload",
            "showError",
            "replace"
        )
    }

    /**
     * replace is the only name mapped to "weex". All other names, null included, get an empty set
     * that is built fresh on each call.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "openLocal" -> {
                hashSetOf()
            }
            "open" -> {
                hashSetOf()
            }
            "close" -> {
                hashSetOf()
            }
            "reload" -> {
                hashSetOf()
            }
            "showError" -> {
                hashSetOf()
            }
            "replace" -> {
                hashSetOf("weex")
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Empty for every name, listed or not.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "openLocal" -> {
                hashSetOf()
            }
            "open" -> {
                hashSetOf()
            }
            "close" -> {
                hashSetOf()
            }
            "reload" -> {
                hashSetOf()
            }
            "showError" -> {
                hashSetOf()
            }
            "replace" -> {
                hashSetOf()
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Empty for every name, listed or not.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "openLocal" -> {
                hashSetOf()
            }
            "open" -> {
                hashSetOf()
            }
            "close" -> {
                hashSetOf()
            }
            "reload" -> {
                hashSetOf()
            }
            "showError" -> {
                hashSetOf()
            }
            "replace" -> {
                hashSetOf()
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Needed before openLocal, open, close or replace is invoked, because each of those reads
     * lifecycleOwner.
     */
    override fun injectLifecycleOwner(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    override fun provideApi(): ECBusinessPageApi {
        return api
    }

    override fun provideApiName(): String {
        return "page"
    }

    override fun provideApiLevel(): Int {
        return 2
    }

    /**
     * Initializer handed to lazy, so a wrapper builds at most one ECBusinessPageApi.
     */
    private object PageApiFactory : () -> ECBusinessPageApi {
        override fun invoke(): ECBusinessPageApi = ECBusinessPageApi()
    }
}

/*
 * Exposes the page API to a JavaScript bridge under the name "page". The bridge framework reads
 * the method names and three per-method tag sets, injects a LifecycleOwner, then calls invoke.
 * Invoke checks the required parameters of showError, open and replace before forwarding each call
 * to the lazily built ECAppletPageApi. A failed check sends an error response through the callback
 * and returns before the API is reached.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.ec.api.ECAppletPageApi
import com.google.gson.JsonObject

import androidx.lifecycle.LifecycleOwner

import app.bridge.api.JsBridge

import app.jsbridge2.JsResponseBuilder

/**
 * JsBridge包装类，包含：
 * - 方法中必输属性的校验
 * - 提供api可用性列表（白名单/检查列表/黑名单）
 */
@Keep
class ECAppletPageApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Built on first access rather than with the wrapper; provideApi and invoke share this single
     * instance.
     */
    val api: ECAppletPageApi by lazy { ECAppletPageApi() }
    override fun provideApiLevel() = 0
    override fun provideApiName() = "page"
    /**
     * Each name here also has a branch in invoke and in the three list methods below; a name added
     * here but not to invoke is silently ignored when called.
     */
    override fun provideMethodNames() = ArrayList<String>().apply {
        
        add("open")
        add("openLocal")
        add("close")
        add("reload")
        add("showError")
        add("replace")
    }
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "open" -> hashSetOf()
        "openLocal" -> hashSetOf()
        "close" -> hashSetOf()
        "reload" -> hashSetOf()
        "showError" -> hashSetOf()
        "replace" -> hashSetOf()
        else -> { hashSetOf() }
    }
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "open" -> hashSetOf()
        "openLocal" -> hashSetOf()
        "close" -> hashSetOf()
        "reload" -> hashSetOf()
        "showError" -> hashSetOf()
        "replace" -> hashSetOf()
        else -> { hashSetOf() }
    }
    /**
     * Only replace carries a tag, "weex", in its blacklist; every other method and any unknown
     * name get an empty set.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "open" -> hashSetOf()
        "openLocal" -> hashSetOf()
        "close" -> hashSetOf()
        "reload" -> hashSetOf()
        "showError" -> hashSetOf()
        "replace" -> hashSetOf("weex")
        else -> { hashSetOf() }
    }
    /**
     * Must be set through injectLifecycleOwner before invoke handles open, close, replace or
     * openLocal, otherwise reading it throws UninitializedPropertyAccessException; showError and
     * reload never read it.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    override fun injectLifecycleOwner(l: LifecycleOwner) {
        apply { lifecycleOwner = l }
    }
    override fun provideApi() = api

    override fun invoke(namespace: String?, method: String?, params: JsonObject?, callback: ((JsonObject?) -> Unit)?, callbacks: HashMap<String, (JsonObject?) -> Unit>?){
        // A null method or a name with no branch falls through without calling callback, so the
        // caller gets no response.
        when (method) {
            "" -> return
            
            "showError" -> {
                try {
                    // Gson's asInt returns a non-null Int, so this is true only when params is
                    // null or has no type key; a JSON null or a non-numeric string makes asInt
                    // throw, and the catch below reports that.
                    if(params?.get("type")?.asInt == null) {
                        callback?.invoke(JsResponseBuilder.error("required int param: type"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // Reached only once type is present and readable as an int, e.g. 2 or "2".
                api.showError(params, callback)
            }
            "reload" -> api.reload(params, callback)
            "open" -> {
                try {
                    // True when params is null, pageUrl is absent (null != false holds) or JSON
                    // null, or its string form is empty; {"pageUrl": ""} is rejected, while
                    // {"pageUrl": 5} passes as "5".
                    if(params?.get("pageUrl")?.isJsonNull != false || params?.get("pageUrl")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: pageUrl"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.open(lifecycleOwner, params, callback)
            }
            "close" -> api.close(lifecycleOwner, params, callback)
            "replace" -> {
                try {
                    // Same required-string rule as open, applied to url.
                    if(params?.get("url")?.isJsonNull != false || params?.get("url")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: url"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.replace(lifecycleOwner, params, callback)
            }
            "openLocal" -> api.openLocal(lifecycleOwner, params, callback)
        }
    }
}

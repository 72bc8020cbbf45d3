/*
 * Routes five storage calls under the name "storage" to a lazily built ECAppletStorageApi, with no
 * parameter checks. Each call gets the params and callback as received, plus the LifecycleOwner
 * injected beforehand. All five methods share the same tag sets: "mp" and "weex" in the whitelist,
 * "h5" in the check list, and nothing in the blacklist.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.ec.api.ECAppletStorageApi
import com.google.gson.JsonObject

import androidx.lifecycle.LifecycleOwner

import app.bridge.api.JsBridge

/**
 * JsBridge包装类，包含：
 * - 提供api可用性列表（白名单/检查列表/黑名单）
 */
@Keep
class ECAppletStorageApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Built on first access and shared by provideApi and invoke.
     */
    val api: ECAppletStorageApi by lazy { ECAppletStorageApi() }
    override fun provideApiLevel() = 0
    override fun provideApiName() = "storage"
    override fun provideMethodNames() = ArrayList<String>().apply {
        
        add("setItem")
        add("getItem")
        add("removeItem")
        add("clear")
        add("setLongCache")
    }
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "setItem" -> hashSetOf("mp", "weex")
        "getItem" -> hashSetOf("mp", "weex")
        "removeItem" -> hashSetOf("mp", "weex")
        "clear" -> hashSetOf("mp", "weex")
        "setLongCache" -> hashSetOf("mp", "weex")
        else -> { hashSetOf() }
    }
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "setItem" -> hashSetOf("h5")
        "getItem" -> hashSetOf("h5")
        "removeItem" -> hashSetOf("h5")
        "clear" -> hashSetOf("h5")
        "setLongCache" -> hashSetOf("h5")
        else -> { hashSetOf() }
    }
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "setItem" -> hashSetOf()
        "getItem" -> hashSetOf()
        "removeItem" -> hashSetOf()
        "clear" -> hashSetOf()
        "setLongCache" -> hashSetOf()
        else -> { hashSetOf() }
    }
    /**
     * All five routed calls read this, so injectLifecycleOwner must run before invoke, or invoke
     * throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    override fun injectLifecycleOwner(l: LifecycleOwner) {
        apply { lifecycleOwner = l }
    }
    override fun provideApi() = api

    override fun invoke(namespace: String?, method: String?, params: JsonObject?, callback: ((JsonObject?) -> Unit)?, callbacks: HashMap<String, (JsonObject?) -> Unit>?){
        // No parameter is checked here, so params may reach the API as null; a null or unknown
        // method returns without invoking the callback.
        when (method) {
            "" -> return
            
            "setItem" -> api.setItem(lifecycleOwner, params, callback)
            "getItem" -> api.getItem(lifecycleOwner, params, callback)
            "removeItem" -> api.removeItem(lifecycleOwner, params, callback)
            "clear" -> api.clear(lifecycleOwner, params, callback)
            "setLongCache" -> api.setLongCache(lifecycleOwner, params, callback)
        }
    }
}

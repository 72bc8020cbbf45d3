/*
 * Routes twelve bridge calls under the name "runtime" to a lazily built ECAppletRuntimeApi. The
 * framework reads the method names and three per-method tag sets, injects a LifecycleOwner, then
 * calls invoke. Invoke checks required parameters for clipboard, openUrl, isApplicationExist and
 * updateGPSSignals and forwards the rest unchecked. A failed check, including an exception thrown
 * while reading a parameter, goes back through the callback as an error response, and the API is
 * then not called.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.ec.api.ECAppletRuntimeApi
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
class ECAppletRuntimeApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Built on first access and shared by provideApi and invoke.
     */
    val api: ECAppletRuntimeApi by lazy { ECAppletRuntimeApi() }
    override fun provideApiLevel() = 0
    override fun provideApiName() = "runtime"
    override fun provideMethodNames() = ArrayList<String>().apply {
        
        add("launchApp")
        add("clearCache")
        add("clipboard")
        add("openUrl")
        add("isApplicationExist")
        add("openSetting")
        add("canIUse")
        add("getGeolocation")
        add("startLocationUpdate")
        add("stopLocationUpdate")
        add("updateGPSSignals")
        add("closeGPSSignals")
    }
    /**
     * isApplicationExist and openSetting list "mp" and "weex", getGeolocation and
     * startLocationUpdate list "h5", the two GPS-signal methods list "mp", and every other name
     * gets an empty set.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "launchApp" -> hashSetOf()
        "clearCache" -> hashSetOf()
        "clipboard" -> hashSetOf()
        "openUrl" -> hashSetOf()
        "isApplicationExist" -> hashSetOf("mp", "weex")
        "openSetting" -> hashSetOf("mp", "weex")
        "canIUse" -> hashSetOf()
        "getGeolocation" -> hashSetOf("h5")
        "startLocationUpdate" -> hashSetOf("h5")
        "stopLocationUpdate" -> hashSetOf()
        "updateGPSSignals" -> hashSetOf("mp")
        "closeGPSSignals" -> hashSetOf("mp")
        else -> { hashSetOf() }
    }
    /**
     * For four methods this complements the whitelist: isApplicationExist and openSetting have
     * "h5" here, while getGeolocation and startLocationUpdate have "mp" and "weex"; all others are
     * empty.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "launchApp" -> hashSetOf()
        "clearCache" -> hashSetOf()
        "clipboard" -> hashSetOf()
        "openUrl" -> hashSetOf()
        "isApplicationExist" -> hashSetOf("h5")
        "openSetting" -> hashSetOf("h5")
        "canIUse" -> hashSetOf()
        "getGeolocation" -> hashSetOf("mp", "weex")
        "startLocationUpdate" -> hashSetOf("mp", "weex")
        "stopLocationUpdate" -> hashSetOf()
        "updateGPSSignals" -> hashSetOf()
        "closeGPSSignals" -> hashSetOf()
        else -> { hashSetOf() }
    }
    /**
     * Every method, and any unknown name, gets an empty blacklist.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        
        "launchApp" -> hashSetOf()
        "clearCache" -> hashSetOf()
        "clipboard" -> hashSetOf()
        "openUrl" -> hashSetOf()
        "isApplicationExist" -> hashSetOf()
        "openSetting" -> hashSetOf()
        "canIUse" -> hashSetOf()
        "getGeolocation" -> hashSetOf()
        "startLocationUpdate" -> hashSetOf()
        "stopLocationUpdate" -> hashSetOf()
        "updateGPSSignals" -> hashSetOf()
        "closeGPSSignals" -> hashSetOf()
        else -> { hashSetOf() }
    }
    /**
     * Read when invoke routes clearCache, canIUse or any location or GPS method; launchApp,
     * clipboard, openUrl, isApplicationExist and openSetting never touch it, so they work even
     * before injectLifecycleOwner runs.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    override fun injectLifecycleOwner(l: LifecycleOwner) {
        apply { lifecycleOwner = l }
    }
    override fun provideApi() = api

    override fun invoke(namespace: String?, method: String?, params: JsonObject?, callback: ((JsonObject?) -> Unit)?, callbacks: HashMap<String, (JsonObject?) -> Unit>?){
        // A null or unmatched method name falls through with no callback.
        when (method) {
            "" -> return
            
            "launchApp" -> api.launchApp(params, callback)
            "clearCache" -> api.clearCache(lifecycleOwner, params, callback)
            "clipboard" -> {
                try {
                    // Rejects null params, a missing or JSON-null text, and an empty string; a
                    // number such as 42 passes because Gson's asString turns it into "42".
                    if(params?.get("text")?.isJsonNull != false || params?.get("text")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: text"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.clipboard(params, callback)
            }
            "openUrl" -> {
                try {
                    // Same required-string rule as text, applied to url.
                    if(params?.get("url")?.isJsonNull != false || params?.get("url")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: url"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.openUrl(params, callback)
            }
            "isApplicationExist" -> {
                try {
                    // Same required-string rule for packageName; an object value makes asString
                    // throw, and the catch returns the exception text as the error.
                    if(params?.get("packageName")?.isJsonNull != false || params?.get("packageName")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: packageName"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.isApplicationExist(params, callback)
            }
            "openSetting" -> api.openSetting(params, callback)
            "canIUse" -> api.canIUse(lifecycleOwner, params, callback)
            "getGeolocation" -> api.getGeolocation(lifecycleOwner, params, callback)
            "startLocationUpdate" -> api.startLocationUpdate(lifecycleOwner, params, callback)
            "stopLocationUpdate" -> api.stopLocationUpdate(lifecycleOwner, params, callback)
            "updateGPSSignals" -> {
                try {
                    // Only null params or a missing strength key produce this message;
                    // {"strength": null} or {"strength": "high"} throw in asInt and come back as
                    // the exception's toString, while the string "5" passes as 5.
                    if(params?.get("strength")?.asInt == null) {
                        callback?.invoke(JsResponseBuilder.error("required int param: strength"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.updateGPSSignals(lifecycleOwner, params, callback)
            }
            "closeGPSSignals" -> api.closeGPSSignals(lifecycleOwner, params, callback)
        }
    }
}

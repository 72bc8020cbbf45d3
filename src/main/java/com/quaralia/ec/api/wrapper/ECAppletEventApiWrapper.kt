/*
 * Exposes an event API to the JavaScript bridge under the name "event" and routes each call by
 * method name to a lazily created ECAppletEventApi. The host injects its HostActivity through
 * injectLifecycleOwner. invoke then checks the incoming JSON params and hands them, with that
 * activity and the JS callback, to the matching api method. A failure found here is reported once
 * through the callback as a JsResponseBuilder error, and the call stops there. invoke reads
 * lifecycleOwner for every method except isRegisterEvent, so injection has to happen before those
 * calls.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletEventApi
import com.google.gson.JsonObject
import app.host.HostActivity

@Keep
class ECAppletEventApiWrapper : JsBridge<HostActivity> {
    /**
     * Created on first access, from either provideApi or invoke, and then reused, so every call
     * through this wrapper reaches one ECAppletEventApi instance.
     */
    val api: ECAppletEventApi by lazy { ECAppletEventApi() }
    /**
     * Unset until injectLifecycleOwner runs, and reading it earlier throws
     * UninitializedPropertyAccessException, as invoke does for most methods.
     */
    lateinit var lifecycleOwner: HostActivity

    override fun provideApiName(): String {
        return "event"
    }

    /**
     * Each of these nine names matches one branch of the when in invoke.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
            "registerEvent",
            "unRegisterEvent",
            "isRegisterEvent",
            "dispatchEventToNative",
            "config",
            "on",
            "once",
            "emit",
            "off"
        )
    }

    override fun provideApiLevel(): Int = 0

    /**
     * Every method name maps to a new empty set, whether it is listed, unlisted or null, and the
     * check list and black list below do the same.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        "registerEvent" -> hashSetOf()
        "config" -> hashSetOf()
        "dispatchEventToNative" -> hashSetOf()
        "unRegisterEvent" -> hashSetOf()
        "on" -> hashSetOf()
        "off" -> hashSetOf()
        "emit" -> hashSetOf()
        "once" -> hashSetOf()
        "isRegisterEvent" -> hashSetOf()
        else -> hashSetOf()
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        "registerEvent" -> hashSetOf()
        "config" -> hashSetOf()
        "dispatchEventToNative" -> hashSetOf()
        "unRegisterEvent" -> hashSetOf()
        "on" -> hashSetOf()
        "off" -> hashSetOf()
        "emit" -> hashSetOf()
        "once" -> hashSetOf()
        "isRegisterEvent" -> hashSetOf()
        else -> hashSetOf()
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> = when (methodName) {
        "registerEvent" -> hashSetOf()
        "config" -> hashSetOf()
        "dispatchEventToNative" -> hashSetOf()
        "unRegisterEvent" -> hashSetOf()
        "on" -> hashSetOf()
        "off" -> hashSetOf()
        "emit" -> hashSetOf()
        "once" -> hashSetOf()
        "isRegisterEvent" -> hashSetOf()
        else -> hashSetOf()
    }

    /**
     * Returns the same lazy instance that invoke forwards to, creating it here if invoke has not
     * run yet.
     */
    override fun provideApi(): ECAppletEventApi {
        return api
    }

    /**
     * Replaces any earlier owner, and later invoke calls pass the latest one to the api.
     */
    override fun injectLifecycleOwner(lifecycleOwner: HostActivity) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * A null or empty method returns without calling jsCallback. A name that matches no branch
     * falls through the when with nothing done. In both cases the JS side gets no response. If
     * jsCallback itself is null, error responses are dropped as well.
     */
    override fun invoke(
        namespace: String?,
        method: String?,
        params: JsonObject?,
        jsCallback: ((JsonObject?) -> Unit)?,
        jsCallbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        if (method.isNullOrEmpty()) {
            return
        }
        when (method) {
            "registerEvent" -> {
                try {
                    // The key check fails for null params, a missing key, a JSON null key or an
                    // empty string. A number such as 5 passes, because asString gives "5". An
                    // object value makes asString throw, and the catch turns that into an error
                    // built from the exception text. The same check guards every branch below
                    // except config.
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // Only registerEvent receives namespace. The try covers the key check alone, so an
                // exception thrown inside the api call is not caught here.
                api.registerEvent(lifecycleOwner, namespace, params, jsCallback)
            }
            "config" -> api.config(lifecycleOwner, params, jsCallback)
            "dispatchEventToNative" -> {
                try {
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.dispatchEventToNative(lifecycleOwner, params, jsCallback)
            }
            "unRegisterEvent" -> {
                try {
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.unRegisterEvent(lifecycleOwner, params, jsCallback)
            }
            "on" -> {
                try {
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.on(lifecycleOwner, params, jsCallback)
            }
            "off" -> {
                try {
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.off(lifecycleOwner, params, jsCallback)
            }
            "emit" -> {
                try {
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.emit(lifecycleOwner, params, jsCallback)
            }
            "once" -> {
                try {
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.once(lifecycleOwner, params, jsCallback)
            }
            "isRegisterEvent" -> {
                try {
                    if (params?.get("key")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        jsCallback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    jsCallback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // This is the only call that takes no lifecycleOwner, so it does not depend on
                // injectLifecycleOwner having run.
                api.isRegisterEvent(params, jsCallback)
            }
        }
    }
}

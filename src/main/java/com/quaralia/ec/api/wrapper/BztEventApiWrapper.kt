/*
 * Exposes an event API to the JavaScript bridge under the name "event" at level 3, describing
 * itself through the provide* methods and routing each call in invoke to one lazily created
 * BztEventApi. Every method except config first requires a non-empty "key" in params; when it is
 * missing the callback gets an error and the API is not called. The LifecycleOwner must be
 * injected before invoke reaches any branch that passes it on.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.workarea.bzt.ecapi.BztEventApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class BztEventApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Set only through injectLifecycleOwner; every invoke branch except isRegisterEvent reads it,
     * so calling those before injection throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Built on first access and then reused, so provideApi and every invoke call reach the same
     * BztEventApi instance and whatever state it keeps.
     */
    val api: BztEventApi by lazy { BztEventApi() }

    override fun injectLifecycleOwner(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    override fun provideApi(): BztEventApi {
        return api
    }

    /**
     * These nine names match the nine branches of invoke one for one.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
            "config",
            "registerEvent",
            "unRegisterEvent",
            "isRegisterEvent",
            "dispatchEventToNative",
            "on",
            "once",
            "emit",
            "off"
        )
    }

    /**
     * Every name, known or not, gets an empty set here, and the black list and check list below do
     * the same.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        when (methodName) {
            "registerEvent" -> return hashSetOf()
            "config" -> return hashSetOf()
            "dispatchEventToNative" -> return hashSetOf()
            "unRegisterEvent" -> return hashSetOf()
            "on" -> return hashSetOf()
            "off" -> return hashSetOf()
            "emit" -> return hashSetOf()
            "once" -> return hashSetOf()
            "isRegisterEvent" -> return hashSetOf()
            else -> return hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        when (methodName) {
            "registerEvent" -> return hashSetOf()
            "config" -> return hashSetOf()
            "dispatchEventToNative" -> return hashSetOf()
            "unRegisterEvent" -> return hashSetOf()
            "on" -> return hashSetOf()
            "off" -> return hashSetOf()
            "emit" -> return hashSetOf()
            "once" -> return hashSetOf()
            "isRegisterEvent" -> return hashSetOf()
            else -> return hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        when (methodName) {
            "registerEvent" -> return hashSetOf()
            "config" -> return hashSetOf()
            "dispatchEventToNative" -> return hashSetOf()
            "unRegisterEvent" -> return hashSetOf()
            "on" -> return hashSetOf()
            "off" -> return hashSetOf()
            "emit" -> return hashSetOf()
            "once" -> return hashSetOf()
            "isRegisterEvent" -> return hashSetOf()
            else -> return hashSetOf()
        }
    }

    override fun provideApiLevel(): Int {
        return 3
    }

    override fun provideApiName(): String {
        return "event"
    }

    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty method name returns without invoking the callback, so the caller gets no
        // reply; a name not matched by the when below also ends with no reply.
        if (methodName.isNullOrEmpty()) {
            return
        }
        when (methodName) {
            "registerEvent" -> {
                // "key" must be a non-empty string
                try {
                    // The left side is true when params is null, lacks "key" or holds JSON null;
                    // otherwise asString runs, so {"key": ""} gets the error below while {"key":
                    // 5} passes as "5". An object value makes asString throw, and the catch turns
                    // that into an error response carrying the exception text.
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // The request is forwarded only after the check passes, and registerEvent is the
                // only call that also receives apiName.
                api.registerEvent(lifecycleOwner, apiName, params, callback)
            }
            "config" -> {
                // config alone skips the key check and hands params to the API unchanged, null
                // included.
                api.config(lifecycleOwner, params, callback)
            }
            "dispatchEventToNative" -> {
                try {
                    // The same key check is repeated in each of the eight keyed branches, so a
                    // change to the rule must be made in every copy.
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.dispatchEventToNative(lifecycleOwner, params, callback)
            }
            "unRegisterEvent" -> {
                try {
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.unRegisterEvent(lifecycleOwner, params, callback)
            }
            "on" -> {
                try {
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.on(lifecycleOwner, params, callback)
            }
            "off" -> {
                try {
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.off(lifecycleOwner, params, callback)
            }
            "emit" -> {
                try {
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.emit(lifecycleOwner, params, callback)
            }
            "once" -> {
                try {
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.once(lifecycleOwner, params, callback)
            }
            "isRegisterEvent" -> {
                try {
                    if ((params?.get("key")?.isJsonNull ?: true) || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: key"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // Unlike the other branches, this call receives no lifecycleOwner, so it does not
                // depend on injectLifecycleOwner having run.
                api.isRegisterEvent(params, callback)
            }
        }
    }
}

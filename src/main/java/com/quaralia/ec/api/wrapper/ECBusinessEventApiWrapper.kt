/*
 * Publishes ECBusinessEventApi to the JS bridge under the name "event" at level 2, and routes each
 * call by method name to the matching api method. Every name gets an empty set from all three list
 * methods. invoke sends config straight through, but first checks that params holds a usable "key"
 * for the other eight names. When that check fails, it answers the callback with an error built by
 * JsResponseBuilder and never calls the api. The lifecycle owner must be injected before any
 * routed call except isRegisterEvent, the only branch that does not read it.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner

import com.quaralia.ec.business.businessapi.ECBusinessEventApi
import com.google.gson.JsonObject

import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder

@Keep
class ECBusinessEventApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * lateinit: reading it before injectLifecycleOwner throws
     * UninitializedPropertyAccessException, which happens in every branch of invoke except
     * isRegisterEvent.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Created on the first provideApi or invoke call and shared by all later calls; Kotlin's
     * default lazy is synchronized.
     */
    val api: ECBusinessEventApi by lazy { ECBusinessEventApi() }

    override fun provideApi(): ECBusinessEventApi {
        return api
    }

    override fun provideApiName(): String {
        return "event"
    }

    override fun provideApiLevel(): Int {
        return 2
    }

    /**
     * Nine names; each one needs a matching branch in invoke, or the call is accepted here but
     * does nothing.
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
            "off",
        )
    }

    /**
     * Every name, listed or not, yields a new empty set; the branches exist per name, so a
     * non-empty set can be given to one method later without touching the others.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        if (methodName.isNullOrEmpty()) {
            return hashSetOf()
        }
        return when (methodName) {
            "config" -> {
                hashSetOf()
            }
            "registerEvent" -> {
                hashSetOf()
            }
            "unRegisterEvent" -> {
                hashSetOf()
            }
            "isRegisterEvent" -> {
                hashSetOf()
            }
            "dispatchEventToNative" -> {
                hashSetOf()
            }
            "on" -> {
                hashSetOf()
            }
            "once" -> {
                hashSetOf()
            }
            "emit" -> {
                hashSetOf()
            }
            "off" -> {
                hashSetOf()
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Same shape as the white list: every name, and any unknown name, gets a new empty set.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        if (methodName.isNullOrEmpty()) {
            return hashSetOf()
        }
        return when (methodName) {
            "config" -> {
                hashSetOf()
            }
            "registerEvent" -> {
                hashSetOf()
            }
            "unRegisterEvent" -> {
                hashSetOf()
            }
            "isRegisterEvent" -> {
                hashSetOf()
            }
            "dispatchEventToNative" -> {
                hashSetOf()
            }
            "on" -> {
                hashSetOf()
            }
            "once" -> {
                hashSetOf()
            }
            "emit" -> {
                hashSetOf()
            }
            "off" -> {
                hashSetOf()
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Likewise empty for every name.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        if (methodName.isNullOrEmpty()) {
            return hashSetOf()
        }
        return when (methodName) {
            "config" -> {
                hashSetOf()
            }
            "registerEvent" -> {
                hashSetOf()
            }
            "unRegisterEvent" -> {
                hashSetOf()
            }
            "isRegisterEvent" -> {
                hashSetOf()
            }
            "dispatchEventToNative" -> {
                hashSetOf()
            }
            "on" -> {
                hashSetOf()
            }
            "once" -> {
                hashSetOf()
            }
            "emit" -> {
                hashSetOf()
            }
            "off" -> {
                hashSetOf()
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Replaces any earlier owner; calls made afterwards use the new one.
     */
    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * callbacks is never used, and apiName reaches only registerEvent. A null or empty methodName
     * returns at once, and an unknown name matches no branch, so in both cases callback is never
     * answered.
     */
    override operator fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        if (methodName.isNullOrEmpty()) {
            return
        }
        // Every method except config requires a non-empty string "key" param
        when (methodName) {
            "config" -> {
                // No key check here: params, even if null, goes to config as received.
                api.config(lifecycleOwner, params, callback)
            }
            "registerEvent" -> {
                // Shared check used in eight branches. {"key":"a"} passes. A missing params or key
                // fails the key == null test, {"key":null} fails isJsonNull, and {"key":""} fails
                // the empty test; each failure returns the error "required string param: key". A
                // number such as {"key":5} passes because asString gives "5", and "  " passes
                // because only emptiness is tested.
                try {
                    val key = params?.get("key")
                    // Gson's asString throws for a JSON object and for an array that does not hold
                    // exactly one element; that exception goes to the catch below rather than out
                    // of invoke.
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    // e.toString() gives the exception class name followed by its message, and
                    // that text is sent as the error; the return skips the api call.
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // registerEvent is the only api call that also receives apiName, the bridge name
                // passed to invoke.
                api.registerEvent(lifecycleOwner, apiName, params, callback)
            }
            "unRegisterEvent" -> {
                try {
                    val key = params?.get("key")
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // Runs only when the key check passed; otherwise the branch has already returned.
                api.unRegisterEvent(lifecycleOwner, params, callback)
            }
            "dispatchEventToNative" -> {
                try {
                    val key = params?.get("key")
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // Reached only with a non-null, non-empty string key in params.
                api.dispatchEventToNative(lifecycleOwner, params, callback)
            }
            "on" -> {
                try {
                    val key = params?.get("key")
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // Same gate as above; a null callback means any validation error is dropped
                // silently, since it is sent with callback?.invoke.
                api.on(lifecycleOwner, params, callback)
            }
            "once" -> {
                try {
                    val key = params?.get("key")
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // Forwarded only after the same key check.
                api.once(lifecycleOwner, params, callback)
            }
            "emit" -> {
                try {
                    val key = params?.get("key")
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // Forwarded only after the same key check; params reaches the api unchanged, key
                // included.
                api.emit(lifecycleOwner, params, callback)
            }
            "off" -> {
                try {
                    val key = params?.get("key")
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // Forwarded only after the same key check.
                api.off(lifecycleOwner, params, callback)
            }
            "isRegisterEvent" -> {
                try {
                    val key = params?.get("key")
                    if (key == null || key.isJsonNull || params?.get("key")?.asString.isNullOrEmpty()) {
                        callback?.invoke(
                            JsResponseBuilder.error(
                                "required string param: key"
                            )
                        )
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(
                        JsResponseBuilder.error(
                            e.toString()
                        )
                    )
                    return
                }
                // The only call that takes no lifecycle owner, so this branch works even before
                // injectLifecycleOwner.
                api.isRegisterEvent(params, callback)
            }
        }
    }
}

/*
 * Exposes the personal module's operations to a JS bridge under the name "personal" at level 1.
 * The provide functions return fixed metadata: nine method names, plus per-method white, check and
 * black lists. invoke routes each known method name, with its JSON data and callback, to the
 * matching ECPersonalApi call. Only jumpPrivacy is validated here; the other branches pass data
 * through unchanged. The lifecycle owner is shared state set by injectLifecycleOwner and must be
 * set before checkAppUpdate or jumpPrivacy is invoked.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import com.quaralia.valvirio.api.ECPersonalApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner
import app.jsbridge2.JsResponseBuilder
import app.bridge.api.JsBridge

/**
 * personal模块API接口包装类
 */
@Keep
class ECPersonalApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Created on first access from either provideApi or invoke, so one ECPersonalApi instance
     * serves every call on this wrapper; Kotlin's default lazy is synchronized, so concurrent
     * first calls still create only one.
     */
    val api: ECPersonalApi by lazy { ECPersonalApi() }

    override fun provideApiName(): String {
        return "personal"
    }
    override fun provideApiLevel(): Int {
        return 1
    }

    /**
     * Builds a new list on each call; keep it in step with the branches of invoke, because a name
     * here with no branch there falls into the else case and its callback is never called.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add("providePersonalInfo")
        list.add("changeMessageNotificationOn")
        list.add("clearCache")
        list.add("changeLanguage")
        list.add("checkAppUpdate")
        list.add("jumpPrivacy")
        list.add("logout")
        list.add("changeRole")
        list.add("cancel")
        return list
    }

    /**
     * Every name, listed or not, gets a new empty set, so no method has entries here; the check
     * and black lists below have the same shape.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "changeRole" -> {
                hashSetOf()
            }
            "changeLanguage" -> {
                hashSetOf()
            }
            "providePersonalInfo" -> {
                hashSetOf()
            }
            "cancel" -> {
                hashSetOf()
            }
            "logout" -> {
                hashSetOf()
            }
            "checkAppUpdate" -> {
                hashSetOf()
            }
            "changeMessageNotificationOn" -> {
                hashSetOf()
            }
            "clearCache" -> {
                hashSetOf()
            }
            "jumpPrivacy" -> {
                hashSetOf()
            }
            else -> hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "changeRole" -> {
                hashSetOf()
            }
            "changeLanguage" -> {
                hashSetOf()
            }
            "providePersonalInfo" -> {
                hashSetOf()
            }
            "cancel" -> {
                hashSetOf()
            }
            "logout" -> {
                hashSetOf()
            }
            "checkAppUpdate" -> {
                hashSetOf()
            }
            "changeMessageNotificationOn" -> {
                hashSetOf()
            }
            "clearCache" -> {
                hashSetOf()
            }
            "jumpPrivacy" -> {
                hashSetOf()
            }
            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "changeRole" -> {
                hashSetOf()
            }
            "changeLanguage" -> {
                hashSetOf()
            }
            "providePersonalInfo" -> {
                hashSetOf()
            }
            "cancel" -> {
                hashSetOf()
            }
            "logout" -> {
                hashSetOf()
            }
            "checkAppUpdate" -> {
                hashSetOf()
            }
            "changeMessageNotificationOn" -> {
                hashSetOf()
            }
            "clearCache" -> {
                hashSetOf()
            }
            "jumpPrivacy" -> {
                hashSetOf()
            }
            else -> hashSetOf()
        }
    }

    override fun provideApi(): ECPersonalApi {
        return api
    }

    /**
     * Stores the owner later passed to checkAppUpdate and jumpPrivacy; invoking either before this
     * runs reads the lateinit field and throws UninitializedPropertyAccessException.
     */
    override fun injectLifecycleOwner(l : LifecycleOwner) {
        lifecycleOwner = l
    }

    lateinit var lifecycleOwner : LifecycleOwner

    /**
     * Returns without calling the callback when methodName is null, empty or not one of the
     * handled names, so the JS side gets no reply in those cases.
     */
    override operator fun invoke(actionName: String?, methodName: String?, data: JsonObject?, callback: ((JsonObject?) -> Unit)?, anyMap : HashMap<String, (JsonObject?) -> Unit>?) {
        if (methodName.isNullOrEmpty()) {
            return
        }

        when (methodName) {
            "changeRole" -> {
                api.changeRole(data, callback)
            }
            "changeLanguage" -> {
                api.changeLanguage(data, callback)
            }
            "providePersonalInfo" -> {
                api.providePersonalInfo(data, callback)
            }
            "cancel" -> {
                api.cancel(data, callback)
            }
            "logout" -> {
                api.logout(data, callback)
            }
            "checkAppUpdate" -> {
                api.checkAppUpdate(lifecycleOwner, data, callback)
            }
            "changeMessageNotificationOn" -> {
                api.changeMessageNotificationOn(data, callback)
            }
            "clearCache" -> {
                api.clearCache(data, callback)
            }
            "jumpPrivacy" -> {
                // Null data or a missing key makes has(...) != true, so {} and {"type":""} both
                // get the required-param error and stop here, while {"type":5} passes because Gson
                // reads the number as "5".
                try {
                    if (data?.has("type") != true || data["type"].isJsonNull || data["type"].asString.isEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: type"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.jumpPrivacy(lifecycleOwner, data, callback)
            }
            else -> {
                // do nothing
            }
        }
    }
}

/*
 * Exposes utility operations to the JS bridge under the name "wplutil" at level 0, mapping seven
 * method names to ECToolApi calls. invoke forwards the JSON data and callback; enableShotScreen
 * and bannerToast first require a non-empty "type" string. Those two and showNotice also receive
 * the lifecycle owner stored by injectLifecycleOwner. The other four need no owner, so they work
 * even before injection.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import com.quaralia.valvirio.api.ECToolApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner
import app.jsbridge2.JsResponseBuilder
import app.bridge.api.JsBridge

/**
 * wplutil模块API接口包装类
 */
@Keep
class ECToolApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Created lazily on first use by provideApi or invoke, and then shared by every call on this
     * wrapper.
     */
    val api: ECToolApi by lazy { ECToolApi() }

    override fun provideApiName(): String {
        return "wplutil"
    }
    override fun provideApiLevel(): Int {
        return 0
    }

    /**
     * Each name needs a matching branch in invoke; a name with no branch falls into the else case
     * and its callback is never called.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add("getAppParams")
        list.add("getLanguageType")
        list.add("getAppInfo")
        list.add("bannerToast")
        list.add("showNotice")
        list.add("enableShotScreen")
        list.add("cleanCookie")
        return list
    }

    /**
     * Every case, including else, yields a new empty set, so the named branches give no different
     * result; the check and black lists below are built the same way.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "enableShotScreen" -> { hashSetOf() }
            "bannerToast" -> { hashSetOf() }
            "cleanCookie" -> { hashSetOf() }
            "getLanguageType" -> { hashSetOf() }
            "getAppInfo" -> { hashSetOf() }
            "showNotice" -> { hashSetOf() }
            "getAppParams" -> { hashSetOf() }
            else -> hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "enableShotScreen" -> { hashSetOf() }
            "bannerToast" -> { hashSetOf() }
            "cleanCookie" -> { hashSetOf() }
            "getLanguageType" -> { hashSetOf() }
            "getAppInfo" -> { hashSetOf() }
            "showNotice" -> { hashSetOf() }
            "getAppParams" -> { hashSetOf() }

            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "enableShotScreen" -> { hashSetOf() }
            "bannerToast" -> { hashSetOf() }
            "cleanCookie" -> { hashSetOf() }
            "getLanguageType" -> { hashSetOf() }
            "getAppInfo" -> { hashSetOf() }
            "showNotice" -> { hashSetOf() }
            "getAppParams" -> { hashSetOf() }

            else -> hashSetOf()
        }
    }

    override fun provideApi(): ECToolApi {
        return api
    }

    override fun injectLifecycleOwner(l : LifecycleOwner) {
        lifecycleOwner = l
    }

    /**
     * Read by the enableShotScreen, bannerToast and showNotice branches; any of them throws
     * UninitializedPropertyAccessException if it runs before injectLifecycleOwner.
     */
    lateinit var lifecycleOwner : LifecycleOwner

    /**
     * Null, empty or unknown method names return without calling the callback.
     */
    override operator fun invoke(actionName: String?, methodName: String?, data: JsonObject?, callback: ((JsonObject?) -> Unit)?, anyMap : HashMap<String, (JsonObject?) -> Unit>?) {
        if (methodName.isNullOrEmpty()) {
            return
        }

        when (methodName) {
            "enableShotScreen" -> {
                // Null data, a missing or JSON-null "type", or "" gets the required-param error;
                // {"type":1} passes as "1". A value asString can't read throws, and the catch
                // reports the exception text.
                try {
                    if (data?.has("type") != true || data["type"].isJsonNull || data["type"].asString.isEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: type"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.enableShotScreen(lifecycleOwner, data, callback)
            }
            "bannerToast" -> {
                // Repeats the same "type" check as enableShotScreen; the two copies are
                // independent, so editing one leaves the other unchanged.
                try {
                    if (data?.has("type") != true || data["type"].isJsonNull || data["type"].asString.isEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: type"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.bannerToast(lifecycleOwner, data, callback)
            }
            "cleanCookie" -> {
                api.cleanCookie(data, callback)
            }
            "getLanguageType" -> {
                api.getLanguageType(data, callback)
            }
            "getAppInfo" -> {
                api.getAppInfo(data, callback)
            }
            "showNotice" -> {
                // Receives no parameter check here but does need the injected owner.
                api.showNotice(lifecycleOwner, data, callback)
            }
            "getAppParams" -> {
                api.getAppParams(data, callback)
            }
            else -> {
                // do nothing
            }
        }
    }
}

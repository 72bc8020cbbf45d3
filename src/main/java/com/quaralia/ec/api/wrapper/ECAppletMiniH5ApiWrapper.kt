/*
 * Exposes the "miniH5" method group to a JS bridge by implementing JsBridge over a LifecycleOwner.
 * The provide methods report the group's name, level, method names, one ECAppletMiniH5Api
 * instance, and per-method sets of tags such as "mp", "weex" and "h5". The bridge must call
 * injectLifecycleOwner before invoke, because every handled branch of invoke passes that owner to
 * the api. invoke routes a call by method name, checks that any required string params are
 * present, and then forwards the params and callback to the matching ECAppletMiniH5Api method.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletMiniH5Api
import com.google.gson.JsonObject

/**
 * 小程序MiniH5 相关api
 */
@Keep
class ECAppletMiniH5ApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Only injectLifecycleOwner assigns this. If invoke reaches a known method before injection,
     * reading it throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Built on first read, whether by provideApi or invoke, and then shared, so both hand out the
     * same instance.
     */
    val api: ECAppletMiniH5Api by lazy { ECAppletMiniH5Api() }

    override fun provideApiName(): String {
        return "miniH5"
    }

    override fun provideApiLevel(): Int {
        return 0
    }

    /**
     * Every branch, including else, returns a new empty set, so no method name gets a check-list
     * tag.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        val blackList = HashSet<String>()
        when (methodName) {
            "navigateTo" -> {
                return blackList
            }
            "close" -> {
                return blackList
            }
            "navigateBack" -> {
                return blackList
            }
            "onNavigateBack" -> {
                return blackList
            }
            "setNavigationBarColor" -> {
                return blackList
            }
            "setNavigationBarTitle" -> {
                return blackList
            }
            "getEpointCodeInfo" -> {
                return blackList
            }
            "checkForUpdate" -> {
                return blackList
            }
            "applyUpdate" -> {
                return blackList
            }
            "applyCard" -> {
                return blackList
            }
            else -> {
                return blackList
            }
        }
    }

    /**
     * Builds a new set on each call, so a caller that changes the returned set does not affect
     * later calls. Unknown or null names get an empty set.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        val whiteList = HashSet<String>()
        when (methodName) {
            "navigateTo" -> {
                return whiteList
            }
            "close" -> {
                return whiteList
            }
            "navigateBack" -> {
                return whiteList
            }
            "onNavigateBack" -> {
                return whiteList
            }
            "setNavigationBarColor" -> {
                return whiteList
            }
            "setNavigationBarTitle" -> {
                return whiteList
            }
            "getEpointCodeInfo" -> {
                // getEpointCodeInfo, checkForUpdate and applyUpdate all get the same two tags.
                // None of the three has a black-list entry.
                whiteList.add("mp")
                whiteList.add("weex")
                return whiteList
            }
            "checkForUpdate" -> {
                whiteList.add("mp")
                whiteList.add("weex")
                return whiteList
            }
            "applyUpdate" -> {
                whiteList.add("mp")
                whiteList.add("weex")
                return whiteList
            }
            "applyCard" -> {
                // Only "mp" is listed here, while the black list names "h5" and "weex" for
                // applyCard. For each method in this class, no tag appears in both sets.
                whiteList.add("mp")
                return whiteList
            }
            else -> {
                return whiteList
            }
        }
    }

    /**
     * Also builds a new set on each call. "weex" is added for the four navigation and title-bar
     * methods, "h5" and "weex" for applyCard, and nothing for the rest or for unknown names.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        val blackList = HashSet<String>()
        when (methodName) {
            "navigateTo" -> {
                return blackList
            }
            "close" -> {
                return blackList
            }
            "navigateBack" -> {
                blackList.add("weex")
                return blackList
            }
            "onNavigateBack" -> {
                blackList.add("weex")
                return blackList
            }
            "setNavigationBarColor" -> {
                blackList.add("weex")
                return blackList
            }
            "setNavigationBarTitle" -> {
                blackList.add("weex")
                return blackList
            }
            "getEpointCodeInfo" -> {
                return blackList
            }
            "checkForUpdate" -> {
                return blackList
            }
            "applyUpdate" -> {
                return blackList
            }
            "applyCard" -> {
                blackList.add("h5")
                blackList.add("weex")
                return blackList
            }
            else -> {
                return blackList
            }
        }
    }


    override fun provideApi(): ECAppletMiniH5Api {
        return api
    }

    /**
     * Has the same names, in the same order, as the branches of invoke and of the three tag-set
     * methods. A name added here without an invoke branch would reach the empty else and do
     * nothing.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("navigateTo")
            add("close")
            add("navigateBack")
            add("onNavigateBack")
            add("setNavigationBarColor")
            add("setNavigationBarTitle")
            add("getEpointCodeInfo")
            add("checkForUpdate")
            add("applyUpdate")
            add("applyCard")
        }
    }

    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    /**
     * Returns early on a null or empty name, which means the callback is never called. Validation
     * failures report through the callback and skip the api. An unknown name matches the empty
     * else, so nothing runs and no response is sent.
     */
    override fun invoke(
        groupId: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        channelStore: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        if (methodName.isNullOrEmpty()) return
        when (methodName) {
            "navigateTo" -> {
                try {
                    // Takes the value of "appId" as a string only to test it; the result is
                    // discarded. A missing key, a JSON null or "" all end in the error response. A
                    // number such as 5 reads as "5" and passes.
                    params?.get("appId")?.takeUnless { it.isJsonNull }?.asString.takeIf { !it.isNullOrEmpty() }
                        ?: return callback?.invoke(
                            JsResponseBuilder.error("required string param: appId")
                        ) ?: Unit
                } catch (e: Exception) {
                    // Catches a value Gson cannot read as a string, such as a nested object. The
                    // exception text becomes the error response, and the api is not called.
                    return callback?.invoke(JsResponseBuilder.error(e.toString())) ?: Unit
                }
                // Forwards the whole params object unchanged, not just the checked appId.
                api.navigateTo(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "close" -> {
                api.close(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "navigateBack" -> {
                api.navigateBack(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "onNavigateBack" -> {
                // Of the methods in this group, only onNavigateBack also receives groupId.
                api.onNavigateBack(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "setNavigationBarColor" -> {
                api.setNavigationBarColor(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "setNavigationBarTitle" -> {
                // Same check as navigateTo, applied to "title". For example, {"title": ""}
                // produces "required string param: title".
                try {
                    params?.get("title")?.takeUnless { it.isJsonNull }?.asString.takeIf { !it.isNullOrEmpty() }
                        ?: return callback?.invoke(
                            JsResponseBuilder.error("required string param: title")
                        ) ?: Unit
                } catch (e: Exception) {
                    return callback?.invoke(JsResponseBuilder.error(e.toString())) ?: Unit
                }
                api.setNavigationBarTitle(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "getEpointCodeInfo" -> {
                api.getEpointCodeInfo(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "checkForUpdate" -> {
                api.checkForUpdate(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "applyUpdate" -> {
                api.applyUpdate(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "applyCard" -> {
                try {
                    // Checks run in order (appkey, then cardguid, then version), and the first
                    // failure returns. For example, {"appkey":"a","version":"1"} gets "required
                    // string param: cardguid", and version is never checked.
                    params?.get("appkey")?.takeUnless { it.isJsonNull }?.asString.takeIf { !it.isNullOrEmpty() }
                        ?: return callback?.invoke(
                            JsResponseBuilder.error("required string param: appkey")
                        ) ?: Unit
                    params?.get("cardguid")?.takeUnless { it.isJsonNull }?.asString.takeIf { !it.isNullOrEmpty() }
                        ?: return callback?.invoke(
                            JsResponseBuilder.error("required string param: cardguid")
                        ) ?: Unit
                    params?.get("version")?.takeUnless { it.isJsonNull }?.asString.takeIf { !it.isNullOrEmpty() }
                        ?: return callback?.invoke(
                            JsResponseBuilder.error("required string param: version")
                        ) ?: Unit
                } catch (e: Exception) {
                    return callback?.invoke(JsResponseBuilder.error(e.toString())) ?: Unit
                }
                api.applyCard(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            else -> {

            }
        }
    }
}

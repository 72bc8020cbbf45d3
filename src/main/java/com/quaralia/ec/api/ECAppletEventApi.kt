/*
 * Carries event and config calls between applet pages (web or Weex) and native code. Each instance
 * keeps page events as a map from key to port and callback. It also keeps a set of page-lifecycle
 * events that fired before any listener existed, and `registerEvent` replays those. The shared
 * global pools are keyed by event name and then appId, and they back `on`, `once` and `emit`
 * across applets; once-listeners are dropped after an emit. `config` turns requested JS APIs into
 * wrapper class names and loads them by reflection into the host's registry, while
 * `dispatchEventToNative` posts lifecycle codes to `eventLiveData`.
 */
package com.quaralia.ec.api

import androidx.lifecycle.LifecycleOwner
import app.applet.AppletHost
import app.api.registry.ApiRegistry
import app.bridge.api.BridgeApi
import app.bridge.api.JsBridge
import app.download.AppTimingRecord
import app.jsbridge2.invokeEmptyResult
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.delegate.DelegatorHub
import app.core.applet.event.ecGlobalEventPool
import app.core.applet.event.ecOnceGlobalEventPool
import com.quaralia.base.mvvm.event.SingleLiveData
import com.quaralia.ec.view.ECWebFragment
import com.quaralia.ec.weex.ECWeexCardView
import com.google.gson.JsonObject

open class ECAppletEventApi : BridgeApi {

    /**
     * Maps an event key to its port and callback; `callEvent` sends the port back to the page as
     * "ecLongTermPort" in the params.
     */
    val eventPool = HashMap<String, Pair<String, ((JsonObject) -> Unit)?>?>()

    val eventLiveData = SingleLiveData<Int>()

    /**
     * Holds lifecycle event names that fired with no listener; `registerEvent` delivers each one
     * and then removes it.
     */
    private val pendingEventPool = HashSet<String>()

    /**
     * Returns true when the event was delivered or queued, and false for a null or empty name or
     * an unregistered non-lifecycle name. For example, "OnPageInit" before registration is queued
     * and returns true, while an unknown "foo" returns false.
     */
    open fun callEvent(name: String?, params: JsonObject? = null): Boolean {
        //分发给监听该事件名的回调，未注册的页面事件先暂存
        name ?: return false
        if (name.isEmpty()) {
            return false
        }
        if (eventPool[name] == null) {
            when (name) {
                "OnPageStart",
                "OnMiniPageResume",
                "OnPageCreated",
                "OnPageInit" -> {
                    pendingEventPool.add(name)
                    return true
                }
            }
            return false
        }
        // A caller-supplied params object is changed in place, so the caller's object also gains
        // "ecLongTermPort".
        val eventParams = params ?: JsonObject()
        eventParams.addProperty("ecLongTermPort", eventPool[name]?.first)
        eventPool[name]?.second?.invokeSuccess(eventParams)
        return true
    }

    /**
     * For a value like "a.b.Scan" under key K, K maps to com.quaralia.ec.api.wrapper.ScanWrapper
     * and K_rename maps to com.quaralia.ec.api.wrapper.rename.ScanWrapper. A value already in that
     * package that ends in Wrapper is used as given. Non-object entries add to the error text, but
     * the valid ones are still registered before the callback gets the error.
     */
    open fun config(lifecycleOwner: LifecycleOwner, inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val appId = if (lifecycleOwner is AppletHost) {
            lifecycleOwner.provideAppId()
        } else {
            null
        }
        val jsApis = inArgs?.get("jsApiList")?.asJsonArray
        var errorMsg = StringBuilder()
        val wrapperMaps: HashMap<String, String> = hashMapOf()
        if (jsApis != null && jsApis.size() != 0) {
            for (api in jsApis) {
                if (api !is JsonObject) {
                    errorMsg.append(api.toString() + " " + "invalid for applet " + appId + "\r")
                } else {
                    api.keySet().forEach {
                        val scheme = api[it].asString
                        if (scheme.isNullOrEmpty()) {
                            return@forEach
                        }
                        if (scheme.endsWith("Wrapper") && scheme.startsWith("com.quaralia.ec.api.wrapper.")) {
                            wrapperMaps.put(it, scheme)
                        } else {
                            val targetPlugin: String = scheme.substringAfterLast(".")
                            val targetClassname = "com.quaralia.ec.api.wrapper." + targetPlugin + "Wrapper"
                            wrapperMaps.put(it, targetClassname)
                            val renameClassname = "com.quaralia.ec.api.wrapper.rename.${targetPlugin}Wrapper"
                            wrapperMaps.put(it + "_rename", renameClassname)
                        }
                    }
                }
            }
            // Any other owner type registers nothing, yet the callback still reports success when
            // there were no invalid entries.
            when (lifecycleOwner) {
                is ECWebFragment -> {
                    lifecycleOwner.wrapperPackage?.registerWrappers(wrapperMaps, lifecycleOwner)
                }
                is ECWeexCardView -> {
                    lifecycleOwner.messageCenter?.apiWrapperPackage?.registerWrappers(wrapperMaps, lifecycleOwner)
                }
            }
            if (errorMsg.isEmpty()) {
                callback?.invokeEmptyResult()
            } else {
                callback?.invokeError(errorMsg.toString())
            }
        } else {
            callback?.invokeEmptyResult()
        }
    }

    /**
     * Turns a page signal into one of the companion codes on `eventLiveData`. Unknown keys post
     * nothing, but the callback still gets an empty result.
     */
    open fun dispatchEventToNative(lifecycleOwner: LifecycleOwner, inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        when (inArgs?.get("key")?.asString) {
            "EC_LONGEVENT_OnTabBarViewDidLoaded_KEY" -> {
                eventLiveData.postValue(TABBAR_VIEW_LOADED)
            }
            "DOMContentLoaded" -> {
                if (lifecycleOwner is AppletHost) {
                    if (lifecycleOwner.provideAppId()?.isNotEmpty() == true) {
                        // Ends the timing session for this applet before the loaded code is
                        // posted, and only when the appId is non-empty.
                        AppTimingRecord.getInstance().endSession(
                            lifecycleOwner.provideAppId()!!,
                            System.currentTimeMillis()
                        )
                    }
                }
                eventLiveData.postValue(DOM_CONTENT_LOADED)
            }
            "DOMContentUnLoaded" -> {
                eventLiveData.postValue(DOM_CONTENT_UNLOADED)
            }
        }
        callback?.invokeEmptyResult()
    }

    /**
     * Removes only this applet's listener for the key from both global pools. An owner with no
     * appId shares the "h5" slot.
     */
    open fun off(lifecycleOwner: LifecycleOwner, inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val key = inArgs!!.get("key").asString
        val appId = if (lifecycleOwner is AppletHost) {
            lifecycleOwner.provideAppId() ?: "h5"
        } else {
            "h5"
        }
        if (appId.isNotEmpty()) {
            ecGlobalEventPool[key]?.remove(appId)
            ecOnceGlobalEventPool[key]?.remove(appId)
        }
        callback?.invokeEmptyResult()
    }

    /**
     * Registering twice from the same appId replaces the earlier callback. The callback is not
     * answered here; it fires only on a later `emit`.
     */
    open fun on(lifecycleOwner: LifecycleOwner, inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val key = inArgs!!.get("key").asString
        val appId = if (lifecycleOwner is AppletHost) {
            lifecycleOwner.provideAppId() ?: "h5"
        } else {
            "h5"
        }
        if (ecGlobalEventPool[key] == null) {
            ecGlobalEventPool[key] = HashMap()
        }
        // The false flag marks a persistent listener, and `once` stores true.
        ecGlobalEventPool[key]!![appId] = Pair(false, callback)
    }

    open fun once(lifecycleOwner: LifecycleOwner, inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val key = inArgs!!.get("key").asString
        val appId = if (lifecycleOwner is AppletHost) {
            lifecycleOwner.provideAppId() ?: "h5"
        } else {
            "h5"
        }
        if (ecOnceGlobalEventPool[key] == null) {
            ecOnceGlobalEventPool[key] = HashMap()
        }
        ecOnceGlobalEventPool[key]!![appId] = Pair(true, callback)
    }

    /**
     * Non-object data, such as a string or array, reaches listeners as null. Persistent listeners
     * are called first, then once-listeners.
     */
    open fun emit(lifecycleOwner: LifecycleOwner, inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val inArgs = inArgs!!
        val key = inArgs.get("key").asString
        val data = inArgs.get("data")
        val dataObject = if (data != null && data.isJsonObject) data else null
        ecGlobalEventPool[key]?.forEach {
            it.value.second?.invokeSuccess(dataObject)
        }
        ecOnceGlobalEventPool[key]?.forEach {
            it.value.second?.invokeSuccess(dataObject)
        }
        // Drops every once-listener for the key after delivery, so each one fires at most once.
        ecOnceGlobalEventPool.remove(key)
        callback?.invokeEmptyResult()
    }

    /**
     * Reports 1 or 0 from this instance's page `eventPool` only, not from the global pools.
     */
    open fun isRegisterEvent(inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val inArgs = inArgs!!
        val key = inArgs.get("key").asString
        val registered = eventPool[key]
        callback?.invokeSuccess(JsonObject().apply {
            addProperty("isRegister", if (registered != null) 1 else 0)
        })
    }

    open fun registerEvent(
        lifecycleOwner: LifecycleOwner,
        port: String?,
        inArgs: JsonObject?,
        callback: ((JsonObject) -> Unit)?
    ) {
        // A "port" value in the args takes precedence over the `port` parameter, which is used
        // only when the args have no port.
        val eventPort = inArgs?.get("port")?.asString ?: port!!
        val key = inArgs!!.get("key").asString
        // With no callback nothing is stored, so a queued lifecycle event stays pending.
        if (callback == null) {
            return
        }
        eventPool[key] = Pair(eventPort, callback)
        if (pendingEventPool.contains(key)) {
            // A queued "OnMiniPageResume" is removed from the pending set even when it is not
            // replayed because the appId is missing or empty.
            if (key == "OnMiniPageResume") {
                //仅在AppletHost已有appId时补发
                if (lifecycleOwner is AppletHost) {
                    val appId = lifecycleOwner.provideAppId()
                    if (appId?.isNotEmpty() == true) {
                        callEvent(key)
                    }
                }
            } else {
                // Replays the queued event with empty params plus the port.
                callEvent(key)
            }
            pendingEventPool.remove(key)
        }
        // Location updates start only for an applet host with a non-empty appId, and they reuse
        // this callback.
        if (key == "onLocationChange" && lifecycleOwner is AppletHost) {
            val appId = lifecycleOwner.provideAppId()
            if (appId?.isNotEmpty() == true) {
                DelegatorHub.locationDelegator?.startLocation(lifecycleOwner, inArgs, callback)
            }
        }
    }

    /**
     * Removing the listener does not touch `pendingEventPool`, so a later lifecycle event with no
     * listener is queued again.
     */
    open fun unRegisterEvent(lifecycleOwner: LifecycleOwner, inArgs: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val key = inArgs!!.get("key").asString
        eventPool.remove(key)
        //解绑、回调关闭定位
        if (key == "onLocationChange" && lifecycleOwner is AppletHost) {
            val appId = lifecycleOwner.provideAppId()
            if (appId?.isNotEmpty() == true) {
                DelegatorHub.locationDelegator?.stopLocation(lifecycleOwner, inArgs, callback)
            }
        }
        callback?.invokeEmptyResult()
    }

    /**
     * Codes posted to `eventLiveData` by `dispatchEventToNative`.
     */
    companion object {
        const val DOM_CONTENT_LOADED = 1
        const val DOM_CONTENT_UNLOADED = 2
        const val TABBAR_VIEW_LOADED = 3
    }
}

/**
 * Registers each wrapper class named in [wrappers] under its key, bound to [owner]. A class that
 * cannot be loaded or is no JsBridge is left out; the others are still registered.
 */
@Suppress("UNCHECKED_CAST")
private fun ApiRegistry.registerWrappers(wrappers: Map<String, String>, owner: LifecycleOwner) {
    // Each class needs a no-argument constructor. Any failure in loading, construction or the cast
    // is swallowed by `runCatching`, and an existing registry entry under the same name is
    // replaced.
    wrappers.forEach { (name, className) ->
        runCatching {
            val bridge = Class.forName(className).getDeclaredConstructor().newInstance() as JsBridge<Any>
            bridge.injectLifecycleOwner(owner)
            apis[name] = bridge
        }
    }
}

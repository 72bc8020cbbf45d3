/*
 * Routes calls from a JavaScript bridge, picked by a method-name string, to the matching method of
 * one lazily built BJMEJSApi. Each call gets the injected LifecycleOwner, the JSON parameters and
 * the single callback. The host has to call injectLifecycleOwner before any recognised name
 * reaches invoke, because every dispatch branch reads the lateinit lifecycleOwner. The three list
 * providers return a fresh empty HashSet for any name, and provideMethodNames reports the same ten
 * names that invoke dispatches. provideApi hands out the very instance that invoke uses, so any
 * state held inside that object is shared between both paths.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.workarea.bzt.ecapi.plugin.BJMEJSApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

/**
 * The androidx Keep annotation tells code shrinking such as R8 to leave this class and its members
 * in place under their current names.
 */
@Keep
class BJMEJSApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Created on first access, from either invoke or provideApi, and reused after that; Kotlin's
     * default lazy mode synchronises that first creation, so two concurrent first calls still end
     * up with one instance.
     */
    val api by lazy {
        BJMEJSApi()
    }
    
    /**
     * Set only through injectLifecycleOwner. Reading it before that throws
     * UninitializedPropertyAccessException, which is what any dispatch branch below would do if
     * invoke ran first. A second injection replaces the owner for all later calls.
     */
    lateinit var lifecycleOwner : LifecycleOwner
    
    /**
     * Dispatches on methodName and returns nothing itself; a result reaches JavaScript only if the
     * called api method invokes callback, which may be null.
     */
    override fun invoke(
        apiName : String?,
        methodName : String?,
        params : JsonObject?,
        callback : ((JsonObject?) -> Unit)?,
        callbacks : HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // Null and empty names stop here before lifecycleOwner or the lazy api is touched, so such
        // a call creates nothing and fires no callback.
        if (methodName.isNullOrEmpty()){
            return
        }
        // Matching is exact and case-sensitive: "goHome" or "gohome " matches no branch, so the
        // call falls through silently and the callback is never invoked. Every branch passes the
        // same three arguments in the same order.
        when (methodName) {
            "gohome" -> {
                // Whichever recognised call comes first is the one that constructs api through the
                // lazy delegate.
                api.gohome(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "checkLocationPre" -> {
                api.checkLocationPre(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "getCurrentRowguid" -> {
                api.getCurrentRowguid(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "startMqttService" -> {
                api.startMqttService(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "hidePlayer" -> {
                api.hidePlayer(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "startMQEJSWebLoader" -> {
                api.startMQEJSWebLoader(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "showPlayer" -> {
                api.showPlayer(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "stopMqttService" -> {
                api.stopMqttService(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "stopPlay" -> {
                api.stopPlay(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "openMobileshield" -> {
                api.openMobileshield(lifecycleOwner, params, callback)
                                                                                                                                                                }
                                                                }
    }
    
    /**
     * The when lists every dispatched name, but no branch adds an entry, so the result is a new
     * empty set for listed names, unknown names and null alike. Because a fresh set is built on
     * each call, a caller that changes it cannot affect later lookups.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        val blackList = HashSet<String>()
        when (methodName) {
            "gohome" -> {
                                                                                                                            }
            "checkLocationPre" -> {
                                                                                                                            }
            "getCurrentRowguid" -> {
                                                                                                                            }
            "startMqttService" -> {
                                                                                                                            }
            "hidePlayer" -> {
                                                                                                                            }
            "startMQEJSWebLoader" -> {
                                                                                                                            }
            "showPlayer" -> {
                                                                                                                            }
            "stopMqttService" -> {
                                                                                                                            }
            "stopPlay" -> {
                                                                                                                            }
            "openMobileshield" -> {
                                                                                                                            }
                                            }
        return blackList
    }
    
    /**
     * Same shape as the black-list provider: a new, empty check list comes back for every
     * methodName.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        val checkList = HashSet<String>()
        when (methodName) {
            "gohome" -> {
                                                                                                                            }
            "checkLocationPre" -> {
                                                                                                                            }
            "getCurrentRowguid" -> {
                                                                                                                            }
            "startMqttService" -> {
                                                                                                                            }
            "hidePlayer" -> {
                                                                                                                            }
            "startMQEJSWebLoader" -> {
                                                                                                                            }
            "showPlayer" -> {
                                                                                                                            }
            "stopMqttService" -> {
                                                                                                                            }
            "stopPlay" -> {
                                                                                                                            }
            "openMobileshield" -> {
                                                                                                                            }
                                            }
        return checkList
    }
    
    /**
     * Likewise builds a new, empty white list whatever methodName is passed, including null.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        val whiteList = HashSet<String>()
        when (methodName) {
            "gohome" -> {
                                                                                                                            }
            "checkLocationPre" -> {
                                                                                                                            }
            "getCurrentRowguid" -> {
                                                                                                                            }
            "startMqttService" -> {
                                                                                                                            }
            "hidePlayer" -> {
                                                                                                                            }
            "startMQEJSWebLoader" -> {
                                                                                                                            }
            "showPlayer" -> {
                                                                                                                            }
            "stopMqttService" -> {
                                                                                                                            }
            "stopPlay" -> {
                                                                                                                            }
            "openMobileshield" -> {
                                                                                                                            }
                                            }
        return whiteList
    }
    
    /**
     * Has to run before invoke dispatches any recognised name. It simply overwrites the stored
     * owner, so repeated injection is allowed and the latest owner wins.
     */
    override fun injectLifecycleOwner(l: LifecycleOwner) {
        lifecycleOwner = l
    }
    
    /**
     * Returns the same lazily built instance that invoke calls into, and creates it here if no
     * call has done so yet.
     */
    override fun provideApi(): BJMEJSApi {
        return api
    }
    
    /**
     * Returned exactly as written, in this letter case.
     */
    override fun provideApiName(): String {
        return "bjmEjsApi";
    }
    
    /**
     * Fixed at 3 whatever method is involved; nothing in this class varies it.
     */
    override fun provideApiLevel(): Int {
         return 3
    }
    
    /**
     * Builds a new list on each call holding the ten names that invoke dispatches, in a different
     * order from the when branches. A name added to invoke but not here, or the reverse, leaves
     * the two out of step.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val methodNames = ArrayList<String>()
                methodNames.add("startMqttService")
        		methodNames.add("stopMqttService")
        		methodNames.add("startMQEJSWebLoader")
        		methodNames.add("openMobileshield")
        		methodNames.add("gohome")
        		methodNames.add("checkLocationPre")
        		methodNames.add("stopPlay")
        		methodNames.add("getCurrentRowguid")
        		methodNames.add("hidePlayer")
        		methodNames.add("showPlayer")
                                return methodNames
    }
}

/*
 * Publishes a BZTEJSApi instance to a JS bridge under the name "BZTEJSApi" at API level 3, and
 * routes calls for its three advertised methods to that instance. The bridge must call
 * injectLifecycleOwner before invoke, because every dispatched call passes the stored owner along
 * with the caller's params and single callback. All three access lists return empty sets for every
 * method name.
 */
package com.quaralia.ec.api.wrapper.rename

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.quaralia.workarea.bzt.ecapi.plugin.BZTEJSApi
import com.google.gson.JsonObject
import app.bridge.api.JsBridge

@Keep
class BZTEJSApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Created on first access, from provideApi or invoke, and then reused for every later call.
     */
    val api: BZTEJSApi by lazy { BZTEJSApi() }

    /**
     * Set only by injectLifecycleOwner; invoke reads it, so invoking before injection throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    override fun provideApiLevel(): Int = 3

    override fun provideApiName(): String = "BZTEJSApi"

    override fun provideApi() = api

    //----------------------------------接口聚合------------------------------------
    override fun provideMethodNames(): ArrayList<String> {
        val arrayList = arrayListOf<String>()
        // method = openBYTRegion
        arrayList.add("openBYTRegion")
        // method = getDeviceInfo
        arrayList.add("getDeviceInfo")
        // method = closeBYTRegion
        arrayList.add("closeBYTRegion")
        return arrayList
    }

    /**
     * Each known name returns a new empty set, the same result as the fallback for null or unknown
     * names.
     */
    override fun provideWhiteListByMethodName(method: String?): HashSet<String> {
        when (method) {
            "openBYTRegion" -> {
                return hashSetOf()
            }
            "getDeviceInfo" -> {
                return hashSetOf()
            }
            "closeBYTRegion" -> {
                return hashSetOf()
            }
        }
        return hashSetOf()
    }

    /**
     * Like the white list, every case, including null or unknown names, yields a new empty set.
     */
    override fun provideBlackListByMethodName(method: String?): HashSet<String> {
        when (method) {
            "openBYTRegion" -> {
                return hashSetOf()
            }
            "getDeviceInfo" -> {
                return hashSetOf()
            }
            "closeBYTRegion" -> {
                return hashSetOf()
            }
        }
        return hashSetOf()
    }

    /**
     * Every branch and the fallback return a new empty set.
     */
    override fun provideCheckListByMethodName(method: String?): HashSet<String> {
        when (method) {
            "openBYTRegion" -> {
                return hashSetOf()
            }
            "getDeviceInfo" -> {
                return hashSetOf()
            }
            "closeBYTRegion" -> {
                return hashSetOf()
            }
        }
        return hashSetOf()
    }

    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    override fun invoke(
        name: String?,
        method: String?,
        param: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?,
    ) {
        // A null or empty method returns without calling back; an unknown non-empty name also
        // matches no branch and never calls back.
        if (method.isNullOrEmpty()) return
        when (method) {
            "openBYTRegion" -> {
                api.openBYTRegion(lifecycleOwner, param, callback)
            }

            "getDeviceInfo" -> {
                api.getDeviceInfo(lifecycleOwner, param, callback)
            }

            "closeBYTRegion" -> {
                api.closeBYTRegion(lifecycleOwner, param, callback)
            }
        }
    }
}

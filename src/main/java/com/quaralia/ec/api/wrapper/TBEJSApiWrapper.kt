/*
 * Routes string-named calls to a lazily created TBEJSApi for a JsBridge registered as "tbejsapi"
 * at level 3. The host must call injectLifecycleOwner before invoke, because each dispatched call
 * passes that owner along with params and firstCallback. The six names returned by
 * provideMethodNames are the same six that invoke matches. The three list providers return a new
 * empty set for every name, null included.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.workarea.bzt.ecapi.TBEJSApi
import com.google.gson.JsonObject

import java.util.HashMap
import java.util.HashSet

import androidx.lifecycle.LifecycleOwner

import app.bridge.api.JsBridge

@Keep
class TBEJSApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * 外部注入
     */
    lateinit var lifecycleOwner: LifecycleOwner

    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    override fun provideMethodNames() = arrayListOf(
        "getToken",
        "getCollections",
        "saveCollections",
        "delCollection",
        "delAllCollections",
        "isCollection"
    )

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
                    "saveCollections" -> hashSetOf()
                    "delCollection" -> hashSetOf()
                    "isCollection" -> hashSetOf()
                    "getCollections" -> hashSetOf()
                    "delAllCollections" -> hashSetOf()
                    "getToken" -> hashSetOf()
                    else -> hashSetOf()
                }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
                    "saveCollections" -> hashSetOf()
                    "delCollection" -> hashSetOf()
                    "isCollection" -> hashSetOf()
                    "getCollections" -> hashSetOf()
                    "delAllCollections" -> hashSetOf()
                    "getToken" -> hashSetOf()
                    else -> hashSetOf()
                }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
                    "saveCollections" -> hashSetOf()
                    "delCollection" -> hashSetOf()
                    "isCollection" -> hashSetOf()
                    "getCollections" -> hashSetOf()
                    "delAllCollections" -> hashSetOf()
                    "getToken" -> hashSetOf()
                    else -> hashSetOf()
                }
    }

    override fun provideApiLevel() = 3

    override fun provideApiName() = "tbejsapi"

    /**
     * Built on first access from provideApi or invoke and kept afterwards, so every call reaches
     * the same TBEJSApi instance.
     */
    val api: TBEJSApi by lazy { TBEJSApi() }

    override fun provideApi() = api

    override fun invoke(
        api: String?,
        method: String?,
        params: JsonObject?,
        firstCallback: ((JsonObject?) -> Unit)?,
        otherCallbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty name returns before the owner is read, so no callback runs and no
        // injection is needed for this path.
        if (method.isNullOrEmpty()) {
            return
        }

        // The String parameter named api shadows the property, so this.api is needed to reach
        // TBEJSApi. Names match case-sensitively: "getToken" calls api.getToken(lifecycleOwner,
        // params, firstCallback), while "gettoken" falls to the empty else and no callback fires.
        when (method) {
                    "saveCollections" -> this.api.saveCollections(lifecycleOwner, params, firstCallback)
                    "delCollection" -> this.api.delCollection(lifecycleOwner, params, firstCallback)
                    "isCollection" -> this.api.isCollection(lifecycleOwner, params, firstCallback)
                    "getCollections" -> this.api.getCollections(lifecycleOwner, params, firstCallback)
                    "delAllCollections" -> this.api.delAllCollections(lifecycleOwner, params, firstCallback)
                    "getToken" -> this.api.getToken(lifecycleOwner, params, firstCallback)
            else -> {
            }
        }
    }
}

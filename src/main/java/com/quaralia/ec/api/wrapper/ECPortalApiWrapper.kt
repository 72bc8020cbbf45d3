/*
 * Exposes the portal module to the JS bridge under the name "portal" with a single method,
 * portalSelectResult. invoke checks that method's "portal" parameter and then forwards the call to
 * ECPortalApi along with the injected lifecycle owner. injectLifecycleOwner must run before invoke
 * reaches that branch.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import com.quaralia.valvirio.api.ECPortalApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner
import app.jsbridge2.JsResponseBuilder
import app.bridge.api.JsBridge

/**
 * portal模块API接口包装类
 */
@Keep
class ECPortalApiWrapper : JsBridge<LifecycleOwner> {

    val api: ECPortalApi by lazy { ECPortalApi() }

    override fun provideApiName(): String {
        return "portal"
    }
    override fun provideApiLevel(): Int {
        return 1
    }

    override fun provideMethodNames(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add("portalSelectResult")
        return list
    }

    /**
     * The one named case returns the same new empty set as every other name; the check and black
     * lists repeat this shape.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "portalSelectResult" -> {
                hashSetOf()
            }
            else -> hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "portalSelectResult" -> {
                hashSetOf()
            }
            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "portalSelectResult" -> {
                hashSetOf()
            }
            else -> hashSetOf()
        }
    }

    override fun provideApi(): ECPortalApi {
        return api
    }

    override fun injectLifecycleOwner(l : LifecycleOwner) {
        lifecycleOwner = l
    }

    /**
     * Read only by the portalSelectResult branch; it throws UninitializedPropertyAccessException
     * if that branch runs before injection.
     */
    lateinit var lifecycleOwner : LifecycleOwner

    /**
     * A null, empty or unknown method name returns without calling the callback.
     */
    override operator fun invoke(actionName: String?, methodName: String?, data: JsonObject?, callback: ((JsonObject?) -> Unit)?, anyMap : HashMap<String, (JsonObject?) -> Unit>?) {
        if (methodName.isNullOrEmpty()) {
            return
        }

        when (methodName) {
            "portalSelectResult" -> {
                // data must hold a non-null, non-empty "portal" value: {"portal":"a"} is
                // forwarded, while {"portal":null} or a missing key gets the required-param error.
                // A value asString can't read throws, and the catch reports the exception text.
                try {
                    if (data?.has("portal") != true || data["portal"].isJsonNull || data["portal"].asString.isEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: portal"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.portalSelectResult(lifecycleOwner, data, callback)
            }
            else -> {
                // do nothing
            }
        }
    }
}

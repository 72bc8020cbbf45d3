/*
 * Publishes ECBusinessAuthApi to the JS bridge under the name "auth" at level 2, and routes each
 * bridge call by method name to the matching api method. The provide* methods report the eight
 * callable names and, for each name, three fixed string sets. invoke passes params and callback
 * through unchanged, along with the stored lifecycle owner. injectLifecycleOwner must run before
 * invoke, because every forwarding branch reads that lateinit field.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner

import com.quaralia.ec.business.businessapi.ECBusinessAuthApi
import com.google.gson.JsonObject

import app.bridge.api.JsBridge

@Keep
class ECBusinessAuthApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Set only through injectLifecycleOwner; reading it before then throws
     * UninitializedPropertyAccessException, so any listed method called too early fails inside
     * invoke.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Built on first access from provideApi or invoke and reused for every later call on this
     * wrapper; Kotlin's default lazy is synchronized, so concurrent first calls still share one
     * instance.
     */
    val api: ECBusinessAuthApi by lazy { ECBusinessAuthApi() }

    override fun provideApi(): ECBusinessAuthApi {
        return api
    }

    override fun provideApiName(): String {
        return "auth"
    }

    override fun provideApiLevel(): Int {
        return 2
    }

    /**
     * Each name here has its own branch in invoke and in each of the three list methods, so adding
     * a method means updating all five places.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
            "getToken",
            "refreshUserInfo",
            "refreshToken",
            "getUserInfo",
            "getAuthCode",
            "getUserAuthCode",
            "logoutUserWithAlert",
            "logout",
        )
    }

    /**
     * All eight listed methods map to the same two entries; a null, empty or unlisted name gets a
     * fresh empty set, and every call returns a new set, so changing one result never affects
     * another.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        if (methodName.isNullOrEmpty()) {
            return hashSetOf()
        }
        return when (methodName) {
            "getToken" -> {
                hashSetOf("mp", "weex")
            }
            "refreshUserInfo" -> {
                hashSetOf("mp", "weex")
            }
            "refreshToken" -> {
                hashSetOf("mp", "weex")
            }
            "getUserInfo" -> {
                hashSetOf("mp", "weex")
            }
            "getAuthCode" -> {
                hashSetOf("mp", "weex")
            }
            "getUserAuthCode" -> {
                hashSetOf("mp", "weex")
            }
            "logoutUserWithAlert" -> {
                hashSetOf("mp", "weex")
            }
            "logout" -> {
                hashSetOf("mp", "weex")
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * getAuthCode and getUserAuthCode are the only listed methods with an empty set here; the
     * other six each return the single entry "isv".
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        if (methodName.isNullOrEmpty()) {
            return hashSetOf()
        }
        return when (methodName) {
            "getToken" -> {
                hashSetOf("isv")
            }
            "refreshUserInfo" -> {
                hashSetOf("isv")
            }
            "refreshToken" -> {
                hashSetOf("isv")
            }
            "getUserInfo" -> {
                hashSetOf("isv")
            }
            "getAuthCode" -> {
                hashSetOf()
            }
            "getUserAuthCode" -> {
                hashSetOf()
            }
            "logoutUserWithAlert" -> {
                hashSetOf("isv")
            }
            "logout" -> {
                hashSetOf("isv")
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Unlike the other two lists, this one gives every listed method the same single entry, "h5".
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        if (methodName.isNullOrEmpty()) {
            return hashSetOf()
        }
        return when (methodName) {
            "getToken" -> {
                hashSetOf("h5")
            }
            "refreshUserInfo" -> {
                hashSetOf("h5")
            }
            "refreshToken" -> {
                hashSetOf("h5")
            }
            "getUserInfo" -> {
                hashSetOf("h5")
            }
            "getAuthCode" -> {
                hashSetOf("h5")
            }
            "getUserAuthCode" -> {
                hashSetOf("h5")
            }
            "logoutUserWithAlert" -> {
                hashSetOf("h5")
            }
            "logout" -> {
                hashSetOf("h5")
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Overwrites any earlier owner, so calls made after this use the newest one.
     */
    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * apiName and callbacks are ignored here; a name that matches no branch falls through the when
     * without an else, so nothing runs and callback is never invoked.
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
        when (methodName) {
            "getToken" -> {
                api.getToken(lifecycleOwner, params, callback)
            }
            "refreshUserInfo" -> {
                api.refreshUserInfo(lifecycleOwner, params, callback)
            }
            "refreshToken" -> {
                api.refreshToken(lifecycleOwner, params, callback)
            }
            "getUserInfo" -> {
                api.getUserInfo(lifecycleOwner, params, callback)
            }
            "getAuthCode" -> {
                api.getAuthCode(lifecycleOwner, params, callback)
            }
            "getUserAuthCode" -> {
                api.getUserAuthCode(lifecycleOwner, params, callback)
            }
            "logoutUserWithAlert" -> {
                api.logoutUserWithAlert(lifecycleOwner, params, callback)
            }
            "logout" -> {
                api.logout(lifecycleOwner, params, callback)
            }
        }
    }
}

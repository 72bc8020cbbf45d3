/*
 * Exposes a navigator API to a JavaScript bridge. invoke maps each incoming method name to the
 * matching call on a lazily built ECBusinessNavigatorApi and passes along the params and the
 * callback that carries the JSON reply. Every handled name passes lifecycleOwner on, so
 * injectLifecycleOwner has to run before invoke. setTitle and setSearchWord check their one
 * required string here and answer with an error response instead of forwarding bad input.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.ec.business.businessapi.ECBusinessNavigatorApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

/**
 * navigator
 *
 * @Keep 防止class被混淆
 */
@Keep
class ECBusinessNavigatorApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Built on first access by NavigatorApiFactory through Kotlin's lazy, which synchronizes that
     * first build by default, so invoke and provideApi share one instance.
     */
    val api: ECBusinessNavigatorApi by lazy(NavigatorApiFactory)
    /**
     * Set only by injectLifecycleOwner; reading it earlier throws
     * UninitializedPropertyAccessException, which any handled branch of invoke would do.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * The method name selects an api method, and params and callback are passed through unchanged.
     * callbackId goes only to the methods whose signature takes it. A name not listed below
     * matches no branch, so nothing runs and callback is never answered.
     */
    override fun invoke(callbackId: String?, methodName: String?, params: JsonObject?, callback: ((JsonObject?) -> Unit)?, callbacks: HashMap<String, (JsonObject?) -> Unit>?) {
        // A null or empty name returns before any lookup, also without calling callback.
        if (methodName.isNullOrEmpty()) return
        when (methodName) {
            "showSearchBar" -> api.showSearchBar(lifecycleOwner, callbackId, params, callback)
            "hideSearchBar" -> api.hideSearchBar(lifecycleOwner, callbackId, params, callback)
            "setLeftBtn" -> api.setLeftBtn(lifecycleOwner, callbackId, params, callback)
            "setRightBtn" -> api.setRightBtn(lifecycleOwner, callbackId, params, callback)
            "show" -> api.show(lifecycleOwner, params, callback)
            "hide" -> api.hide(lifecycleOwner, params, callback)
            "hideBackBtn" -> api.hideBackBtn(lifecycleOwner, params, callback)
            "setTitle" -> {
                try {
                    // A JSON null becomes null and so fails the check below. asString turns a
                    // number such as 5 into "5", which passes, while an element Gson cannot read
                    // as one string throws into the catch. A missing title and {"title": ""} both
                    // give the required-param error.
                    val title = params?.get("title")?.takeIf { !it.isJsonNull }?.asString
                    if (title.isNullOrEmpty()) {
                        callback?.invoke(app.jsbridge2.JsResponseBuilder.error("required string param: title"))
                        return
                    }
                } catch (e: Exception) {
                    // The reply carries the exception text, and returning here keeps api.setTitle
                    // from being called.
                    callback?.invoke(app.jsbridge2.JsResponseBuilder.error(e.toString()))
                    return
                }
                // Reached only with a non-empty title; the whole params object is forwarded, not
                // the extracted string.
                api.setTitle(lifecycleOwner, callbackId, params, callback)
            }
            "setMultiTitle" -> api.setMultiTitle(lifecycleOwner, callbackId, params, callback)
            "hookBackBtn" -> api.hookBackBtn(lifecycleOwner, callbackId, params, callback)
            "hookSysBack" -> api.hookSysBack(lifecycleOwner, callbackId, params, callback)
            "showStatusBar" -> api.showStatusBar(lifecycleOwner, params, callback)
            "hideStatusBar" -> api.hideStatusBar(lifecycleOwner, params, callback)
            "setSearchBar" -> api.setSearchBar(lifecycleOwner, callbackId, params, callback)
            "setSearchWord" -> {
                // Same check as setTitle, applied to keyword; a null, missing or empty keyword is
                // answered with an error and never reaches api.setSearchWord.
                try {
                    val keyword = params?.get("keyword")?.takeIf { !it.isJsonNull }?.asString
                    if (keyword.isNullOrEmpty()) {
                        callback?.invoke(app.jsbridge2.JsResponseBuilder.error("required string param: keyword"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(app.jsbridge2.JsResponseBuilder.error(e.toString()))
                    return
                }
                api.setSearchWord(lifecycleOwner, callbackId, params, callback)
            }
            "getSearchWord" -> api.getSearchWord(lifecycleOwner, callbackId, params, callback)
        }
    }

    /**
     * Holds the same sixteen names that invoke handles, so the two must be kept in step.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
            "showSearchBar",
            "hideSearchBar",
            "setLeftBtn",
            "setRightBtn",
            "show",
            "hide",
            "hideBackBtn",
            "setTitle",
            "setMultiTitle",
            "hookBackBtn",
            "hookSysBack",
            "showStatusBar",
            "hideStatusBar",
            "setSearchBar",
            "setSearchWord",
            "getSearchWord"
        )
    }

    /**
     * Each handled name maps to a set holding "weex", and setLeftBtn and setRightBtn also get
     * "mp". Any other name, null included, gets an empty set. Every call builds a new set, so a
     * caller that changes it affects no later result.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "showSearchBar" -> {
                hashSetOf("weex")
            }
            "hideSearchBar" -> {
                hashSetOf("weex")
            }
            "setLeftBtn" -> {
                hashSetOf("weex", "mp")
            }
            "setRightBtn" -> {
                hashSetOf("weex", "mp")
            }
            "show" -> {
                hashSetOf("weex")
            }
            "hide" -> {
                hashSetOf("weex")
            }
            "hideBackBtn" -> {
                hashSetOf("weex")
            }
            "setTitle" -> {
                hashSetOf("weex")
            }
            "setMultiTitle" -> {
                hashSetOf("weex")
            }
            "hookBackBtn" -> {
                hashSetOf("weex")
            }
            "hookSysBack" -> {
                hashSetOf("weex")
            }
            "showStatusBar" -> {
                hashSetOf("weex")
            }
            "hideStatusBar" -> {
                hashSetOf("weex")
            }
            "setSearchBar" -> {
                hashSetOf("weex")
            }
            "setSearchWord" -> {
                hashSetOf("weex")
            }
            "getSearchWord" -> {
                hashSetOf("weex")
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Only show, hide and hideBackBtn carry "h5"; every other name, listed or not, yields an empty
     * set.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "showSearchBar" -> {
                hashSetOf()
            }
            "hideSearchBar" -> {
                hashSetOf()
            }
            "setLeftBtn" -> {
                hashSetOf()
            }
            "setRightBtn" -> {
                hashSetOf()
            }
            "show" -> {
                hashSetOf("h5")
            }
            "hide" -> {
                hashSetOf("h5")
            }
            "hideBackBtn" -> {
                hashSetOf("h5")
            }
            "setTitle" -> {
                hashSetOf()
            }
            "setMultiTitle" -> {
                hashSetOf()
            }
            "hookBackBtn" -> {
                hashSetOf()
            }
            "hookSysBack" -> {
                hashSetOf()
            }
            "showStatusBar" -> {
                hashSetOf()
            }
            "hideStatusBar" -> {
                hashSetOf()
            }
            "setSearchBar" -> {
                hashSetOf()
            }
            "setSearchWord" -> {
                hashSetOf()
            }
            "getSearchWord" -> {
                hashSetOf()
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Returns an empty set for every name, listed or not.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "showSearchBar" -> {
                hashSetOf()
            }
            "hideSearchBar" -> {
                hashSetOf()
            }
            "setLeftBtn" -> {
                hashSetOf()
            }
            "setRightBtn" -> {
                hashSetOf()
            }
            "show" -> {
                hashSetOf()
            }
            "hide" -> {
                hashSetOf()
            }
            "hideBackBtn" -> {
                hashSetOf()
            }
            "setTitle" -> {
                hashSetOf()
            }
            "setMultiTitle" -> {
                hashSetOf()
            }
            "hookBackBtn" -> {
                hashSetOf()
            }
            "hookSysBack" -> {
                hashSetOf()
            }
            "showStatusBar" -> {
                hashSetOf()
            }
            "hideStatusBar" -> {
                hashSetOf()
            }
            "setSearchBar" -> {
                hashSetOf()
            }
            "setSearchWord" -> {
                hashSetOf()
            }
            "getSearchWord" -> {
                hashSetOf()
            }
            else -> {
                hashSetOf()
            }
        }
    }

    /**
     * Must run before invoke; a later call replaces the stored owner for all following calls.
     */
    override fun injectLifecycleOwner(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    override fun provideApi(): ECBusinessNavigatorApi {
        return api
    }

    override fun provideApiName(): String {
        return "navigator"
    }

    override fun provideApiLevel(): Int {
        return 2
    }

    /**
     * Stateless initializer handed to lazy, so each wrapper builds at most one
     * ECBusinessNavigatorApi.
     */
    private object NavigatorApiFactory : () -> ECBusinessNavigatorApi {
        override fun invoke(): ECBusinessNavigatorApi = ECBusinessNavigatorApi()
    }
}

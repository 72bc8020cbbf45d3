/*
 * Exposes the "navigator" method group to a JS bridge by implementing JsBridge over a
 * LifecycleOwner. It lists 14 method names, hands out one shared ECAppletNavigatorApi, and
 * supplies per-method tag sets. The white list adds "h5" for four methods, and the black list adds
 * "weex" for every listed method. injectLifecycleOwner has to run before invoke, since each
 * handled branch passes the owner on. invoke dispatches by name: it first checks the required
 * "title" or "keyword" params, then forwards params and callback (and, for most of the button,
 * title and search methods, groupId) to the api.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletNavigatorApi
import com.google.gson.JsonObject

/**
 * 小程序导航栏相关api
 */
@Keep
class ECAppletNavigatorApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Assigned only in injectLifecycleOwner. Any known branch of invoke reads it, so calling
     * invoke first throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Created on the first read by provideApi or invoke. After that, the same instance serves
     * both.
     */
    val api: ECAppletNavigatorApi by lazy { ECAppletNavigatorApi() }

    override fun provideApiName(): String {
        return "navigator"
    }

    override fun provideApiLevel(): Int {
        return 0
    }

    /**
     * Returns a new empty set for every name, including unknown and null ones.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        val blackList = HashSet<String>()
        when (methodName) {
            "show" -> {
                return blackList
            }
            "hide" -> {
                return blackList
            }
            "hideBackBtn" -> {
                return blackList
            }
            "setTitle" -> {
                return blackList
            }
            "setMultiTitle" -> {
                return blackList
            }
            "hookBackBtn" -> {
                return blackList
            }
            "hookSysBack" -> {
                return blackList
            }
            "setLeftBtn" -> {
                return blackList
            }
            "setRightBtn" -> {
                return blackList
            }
            "showStatusBar" -> {
                return blackList
            }
            "hideStatusBar" -> {
                return blackList
            }
            "setSearchBar" -> {
                return blackList
            }
            "setSearchWord" -> {
                return blackList
            }
            "getSearchWord" -> {
                return blackList
            }
            else -> {
                return blackList
            }
        }
    }

    /**
     * A new set per call. Only show, hide, hideBackBtn and setRightBtn get "h5"; every other name,
     * setLeftBtn included, gets an empty set.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        val whiteList = HashSet<String>()
        when (methodName) {
            "show" -> {
                whiteList.add("h5")
                return whiteList
            }
            "hide" -> {
                whiteList.add("h5")
                return whiteList
            }
            "hideBackBtn" -> {
                whiteList.add("h5")
                return whiteList
            }
            "setTitle" -> {
                return whiteList
            }
            "setMultiTitle" -> {
                return whiteList
            }
            "hookBackBtn" -> {
                return whiteList
            }
            "hookSysBack" -> {
                return whiteList
            }
            "setLeftBtn" -> {
                return whiteList
            }
            "setRightBtn" -> {
                whiteList.add("h5")
                return whiteList
            }
            "showStatusBar" -> {
                return whiteList
            }
            "hideStatusBar" -> {
                return whiteList
            }
            "setSearchBar" -> {
                return whiteList
            }
            "setSearchWord" -> {
                return whiteList
            }
            "getSearchWord" -> {
                return whiteList
            }
            else -> {
                return whiteList
            }
        }
    }

    /**
     * Every one of the 14 listed methods gets "weex", and only the else branch, for unknown or
     * null names, returns an empty set. For show, hide, hideBackBtn and setRightBtn, this "weex"
     * entry sits beside the white list's "h5".
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        val blackList = HashSet<String>()
        when (methodName) {
            "show" -> {
                blackList.add("weex")
                return blackList
            }
            "hide" -> {
                blackList.add("weex")
                return blackList
            }
            "hideBackBtn" -> {
                blackList.add("weex")
                return blackList
            }
            "setTitle" -> {
                blackList.add("weex")
                return blackList
            }
            "setMultiTitle" -> {
                blackList.add("weex")
                return blackList
            }
            "hookBackBtn" -> {
                blackList.add("weex")
                return blackList
            }
            "hookSysBack" -> {
                blackList.add("weex")
                return blackList
            }
            "setLeftBtn" -> {
                blackList.add("weex")
                return blackList
            }
            "setRightBtn" -> {
                blackList.add("weex")
                return blackList
            }
            "showStatusBar" -> {
                blackList.add("weex")
                return blackList
            }
            "hideStatusBar" -> {
                blackList.add("weex")
                return blackList
            }
            "setSearchBar" -> {
                blackList.add("weex")
                return blackList
            }
            "setSearchWord" -> {
                blackList.add("weex")
                return blackList
            }
            "getSearchWord" -> {
                blackList.add("weex")
                return blackList
            }
            else -> {
                return blackList
            }
        }
    }


    override fun provideApi(): ECAppletNavigatorApi {
        return api
    }

    /**
     * Must match the branches of invoke and of the three tag-set methods. A name added only here
     * falls through to invoke's empty else and never reaches the api.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("show")
            add("hide")
            add("hideBackBtn")
            add("setTitle")
            add("setMultiTitle")
            add("hookBackBtn")
            add("hookSysBack")
            add("setLeftBtn")
            add("setRightBtn")
            add("showStatusBar")
            add("hideStatusBar")
            add("setSearchBar")
            add("setSearchWord")
            add("getSearchWord")
        }
    }

    /**
     * Replaces any earlier owner, so later invoke calls use the most recent one.
     */
    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    /**
     * A null or empty methodName returns before any branch, with no callback. An unrecognised name
     * reaches the empty else, which also sends no response.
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
            "show" -> {
                // show, hide, hideBackBtn, showStatusBar and hideStatusBar are the only branches
                // that do not pass groupId.
                api.show(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "hide" -> {
                api.hide(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "hideBackBtn" -> {
                api.hideBackBtn(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "setTitle" -> {
                try {
                    // Reads "title" only to test that it is a non-empty string, then drops the
                    // value. A missing key, a JSON null or "" each send "required string param:
                    // title" and skip the api.
                    params?.get("title")?.takeUnless { it.isJsonNull }?.asString.takeIf { !it.isNullOrEmpty() }
                        ?: return callback?.invoke(
                            JsResponseBuilder.error("required string param: title")
                        ) ?: Unit
                } catch (e: Exception) {
                    // Catches Gson failing to read the value as a string, for example an array or
                    // object. The exception text is sent as the error.
                    return callback?.invoke(JsResponseBuilder.error(e.toString())) ?: Unit
                }
                // Forwards the full params object, not the extracted title, together with groupId.
                api.setTitle(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "setMultiTitle" -> {
                // setMultiTitle has no required-param check here, unlike setTitle, so whatever
                // params arrive go straight to the api.
                api.setMultiTitle(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "hookBackBtn" -> {
                // Both hooks, and the left and right button setters below, pass groupId as well as
                // params.
                api.hookBackBtn(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "hookSysBack" -> {
                api.hookSysBack(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "setLeftBtn" -> {
                api.setLeftBtn(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "setRightBtn" -> {
                api.setRightBtn(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "showStatusBar" -> {
                // The status-bar calls need only the owner, params and callback.
                api.showStatusBar(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "hideStatusBar" -> {
                api.hideStatusBar(
                    lifecycleOwner,
                    params,
                    callback
                )
            }
            "setSearchBar" -> {
                // setSearchBar is forwarded without a param check. Only setSearchWord requires a
                // field.
                api.setSearchBar(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "setSearchWord" -> {
                try {
                    // Same pattern as setTitle, applied to "keyword". For example,
                    // {"keyword":"abc"} passes, while {"keyword":null} sends "required string
                    // param: keyword".
                    params?.get("keyword")?.takeUnless { it.isJsonNull }?.asString.takeIf { !it.isNullOrEmpty() }
                        ?: return callback?.invoke(
                            JsResponseBuilder.error("required string param: keyword")
                        ) ?: Unit
                } catch (e: Exception) {
                    // A keyword that cannot be read as a string ends here with the exception text,
                    // and setSearchWord is not called.
                    return callback?.invoke(JsResponseBuilder.error(e.toString())) ?: Unit
                }
                api.setSearchWord(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            "getSearchWord" -> {
                // getSearchWord takes no required params, and the api decides whether and what to
                // answer through callback.
                api.getSearchWord(
                    lifecycleOwner,
                    groupId,
                    params,
                    callback
                )
            }
            else -> {

            }
        }
    }
}

/*
 * Exposes a UI api to a JavaScript bridge under the name "ui", routing each named call to one
 * lazily created ECBusinessUIApi. The host must call injectLifecycleOwner before invoke, because
 * most dispatch branches pass the lateinit lifecycleOwner along with the params and callback. The
 * method-name list, the three per-method list providers and the invoke branches all cover the same
 * nineteen names. Every list provider returns a new empty set for any name, known or not. A few
 * methods check required string params before dispatch and report a failure through the callback
 * instead of calling the api.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.business.businessapi.ECBusinessUIApi
import com.google.gson.JsonObject
import app.host.HostActivity

@Keep
class ECBusinessUIApiWrapper : JsBridge<HostActivity> {
    
    /**
     * The methods named in provideMethodNames are grouped under this name.
     */
    override fun provideApiName(): String {
        return "ui"
    }
    
    override fun provideApiLevel(): Int {
        return 2
    }
    
    /**
     * Keep this list in step with the branches in invoke: the when there has no else, so a name
     * listed here without a branch does nothing and never answers its callback.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
            "toastAndEvent",
            "addWaterMark",
            "removeWaterMark",
            "toast",
            "showDebugDialog",
            "confirm",
            "prompt",
            "showWaiting",
            "closeWaiting",
            "select",
            "selectMulti",
            "actionSheet",
            "popWindow",
            "pickDate",
            "pickDateTime",
            "pickTime",
            "pickMonth",
            "pullToRefreshEnable",
            "pullToRefreshStop"
        )
    }
    
    /**
     * Each branch and the fallback build a fresh empty HashSet, so a null or unknown name gets the
     * same result as a known one, and a caller that changes the returned set affects no later
     * call.
     */
    override fun provideWhiteListByMethodName(methodName: String?): java.util.HashSet<String> {
        when(methodName) {
            "toastAndEvent" -> return HashSet<String>()
            "addWaterMark" -> return HashSet<String>()
            "removeWaterMark" -> return HashSet<String>()
            "toast" -> return HashSet<String>()
            "showDebugDialog" -> return HashSet<String>()
            "confirm" -> return HashSet<String>()
            "prompt" -> return HashSet<String>()
            "showWaiting" -> return HashSet<String>()
            "closeWaiting" -> return HashSet<String>()
            "select" -> return HashSet<String>()
            "selectMulti" -> return HashSet<String>()
            "actionSheet" -> return HashSet<String>()
            "popWindow" -> return HashSet<String>()
            "pickDate" -> return HashSet<String>()
            "pickDateTime" -> return HashSet<String>()
            "pickTime" -> return HashSet<String>()
            "pickMonth" -> return HashSet<String>()
            "pullToRefreshEnable" -> return HashSet<String>()
            "pullToRefreshStop" -> return HashSet<String>()
        }
        return HashSet<String>()
    }
    
    /**
     * Like the white list, every name, including null, gets a new empty set.
     */
    override fun provideBlackListByMethodName(methodName: String?): java.util.HashSet<String> {
        when(methodName) {
            "toastAndEvent" -> return HashSet<String>()
            "addWaterMark" -> return HashSet<String>()
            "removeWaterMark" -> return HashSet<String>()
            "toast" -> return HashSet<String>()
            "showDebugDialog" -> return HashSet<String>()
            "confirm" -> return HashSet<String>()
            "prompt" -> return HashSet<String>()
            "showWaiting" -> return HashSet<String>()
            "closeWaiting" -> return HashSet<String>()
            "select" -> return HashSet<String>()
            "selectMulti" -> return HashSet<String>()
            "actionSheet" -> return HashSet<String>()
            "popWindow" -> return HashSet<String>()
            "pickDate" -> return HashSet<String>()
            "pickDateTime" -> return HashSet<String>()
            "pickTime" -> return HashSet<String>()
            "pickMonth" -> return HashSet<String>()
            "pullToRefreshEnable" -> return HashSet<String>()
            "pullToRefreshStop" -> return HashSet<String>()
        }
        return HashSet<String>()
    }
    
    /**
     * Every name, including null, gets a new empty set here too.
     */
    override fun provideCheckListByMethodName(methodName: String?): java.util.HashSet<String> {
        when(methodName) {
            "toastAndEvent" -> return HashSet<String>()
            "addWaterMark" -> return HashSet<String>()
            "removeWaterMark" -> return HashSet<String>()
            "toast" -> return HashSet<String>()
            "showDebugDialog" -> return HashSet<String>()
            "confirm" -> return HashSet<String>()
            "prompt" -> return HashSet<String>()
            "showWaiting" -> return HashSet<String>()
            "closeWaiting" -> return HashSet<String>()
            "select" -> return HashSet<String>()
            "selectMulti" -> return HashSet<String>()
            "actionSheet" -> return HashSet<String>()
            "popWindow" -> return HashSet<String>()
            "pickDate" -> return HashSet<String>()
            "pickDateTime" -> return HashSet<String>()
            "pickTime" -> return HashSet<String>()
            "pickMonth" -> return HashSet<String>()
            "pullToRefreshEnable" -> return HashSet<String>()
            "pullToRefreshStop" -> return HashSet<String>()
        }
        return HashSet<String>()
    }
    
    /**
     * Must run before invoke reaches any branch that reads lifecycleOwner. Otherwise the lateinit
     * property throws UninitializedPropertyAccessException.
     */
    override fun injectLifecycleOwner(lifecycleOwner: HostActivity) {
        this.lifecycleOwner = lifecycleOwner
    }
    
    /**
     * Built on first access by Kotlin's default synchronized lazy. provideApi and invoke then
     * share this one instance.
     */
    val api : ECBusinessUIApi by lazy { ECBusinessUIApi() }
    
    override fun provideApi(): ECBusinessUIApi {
        return api
    }
    
    /**
     * Set only by injectLifecycleOwner. toast and selectMulti are the only dispatched methods that
     * don't read it.
     */
    lateinit var lifecycleOwner: HostActivity
    
    // Dispatches a bridge call to the UI api; required string params are checked first
    // and a missing or empty one is reported through the callback instead.
    override fun invoke(
        pageId: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: java.util.HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty name returns at once without invoking the callback.
        if (methodName.isNullOrEmpty()) {
            return
        }
        // An unknown name matches no branch and falls through silently, with no error sent to the
        // callback.
        when (methodName) {
            "toastAndEvent" -> {
                // toastAndEvent gets params unchecked, so they may be null here.
                api.toastAndEvent(lifecycleOwner, params, callback)
            }
            "addWaterMark" -> {
                try {
                    // The value is missing when params is null or lacks the key. takeIf turns JSON
                    // null into Kotlin null. Both then fail isNullOrEmpty, as does "". For
                    // example, {"title": ""} and {"title": null} are both rejected, while
                    // {"title": 5} passes because Gson reads the number as "5".
                    if (params?.get("title")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: title"))
                        return
                    }
                } catch(e: Exception) {
                    // asString throws for elements Gson can't read as a string, such as a JSON
                    // object. toString carries the exception class and message into the error
                    // response.
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // Reached only when title read as a non-empty string.
                api.addWaterMark(lifecycleOwner, params, callback)
            }
            "removeWaterMark" -> {
                api.removeWaterMark(lifecycleOwner, params, callback)
            }
            "toast" -> {
                // toast never touches lifecycleOwner, so it still works if injectLifecycleOwner
                // was never called.
                api.toast(params, callback)
            }
            "showDebugDialog" -> {
                try {
                    // Same missing, null or empty test as for addWaterMark, applied to debugInfo.
                    if (params?.get("debugInfo")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: debugInfo"))
                        return
                    }
                } catch(e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.showDebugDialog(lifecycleOwner, params, callback)
            }
            "confirm" -> {
                try {
                    // confirm requires a non-empty message, checked like title above.
                    if (params?.get("message")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: message"))
                        return
                    }
                } catch(e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.confirm(lifecycleOwner, params, callback)
            }
            "prompt" -> {
                // prompt and the branches below, up to selectMulti, pass params through without
                // any required-field check.
                api.prompt(lifecycleOwner, params, callback)
            }
            "showWaiting" -> {
                api.showWaiting(lifecycleOwner, params, callback)
            }
            "closeWaiting" -> {
                api.closeWaiting(lifecycleOwner, params, callback)
            }
            "select" -> {
                api.select(lifecycleOwner, params, callback)
            }
            "selectMulti" -> {
                try {
                    // Checks run in order title, items, choiceState. Only the first failure is
                    // reported, so {"title": "", "items": ""} yields the title error alone.
                    if (params?.get("title")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: title"))
                        return
                    }
                    // items has to read as a string. A JSON value Gson can't convert makes
                    // asString throw, and the catch below reports it.
                    if (params?.get("items")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: items"))
                        return
                    }
                    if (params?.get("choiceState")?.takeIf { !it.isJsonNull }?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: choiceState"))
                        return
                    }
                } catch(e: Exception) {
                    // The single catch covers all three checks, so an exception on any field ends
                    // the call with one error response.
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // Like toast, selectMulti runs without lifecycleOwner.
                api.selectMulti(params, callback)
            }
            "actionSheet" -> {
                api.actionSheet(lifecycleOwner, params, callback)
            }
            "popWindow" -> {
                // popWindow, like the picker branches that follow, forwards params to the api
                // unchecked.
                api.popWindow(lifecycleOwner, params, callback)
            }
            "pickDate" -> {
                api.pickDate(lifecycleOwner, params, callback)
            }
            "pickDateTime" -> {
                api.pickDateTime(lifecycleOwner, params, callback)
            }
            "pickTime" -> {
                api.pickTime(lifecycleOwner, params, callback)
            }
            "pickMonth" -> {
                api.pickMonth(lifecycleOwner, params, callback)
            }
            "pullToRefreshEnable" -> {
                // The only branch that forwards pageId. It may be null, since invoke never checks
                // it.
                api.pullToRefreshEnable(lifecycleOwner, pageId, params, callback)
            }
            "pullToRefreshStop" -> {
                // pullToRefreshStop receives no pageId, unlike pullToRefreshEnable.
                api.pullToRefreshStop(lifecycleOwner, params, callback)
            }
        }
    }
}

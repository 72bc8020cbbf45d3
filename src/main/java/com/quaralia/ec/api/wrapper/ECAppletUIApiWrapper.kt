/*
 * Exposes UI operations such as dialogs, pickers, waiting indicators, watermarks and
 * pull-to-refresh control to JavaScript, forwarding each call to a lazily created ECAppletUIApi.
 * The host reads the name, level, method names and per-method string sets, injects a
 * LifecycleOwner, then calls invoke with a method name, JSON arguments and a callback. invoke
 * dispatches by name; four methods first check required string fields and answer through the
 * callback with an error naming the first one missing, while the rest pass obj on unchecked. Every
 * branch except toast and selectMulti reads the lateinit owner, so injectLifecycleOwner must run
 * before those calls.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletUIApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class ECAppletUIApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * UIApiFactory returns a new ECAppletUIApi, so lazy creates one on the first read of api and
     * provideApi returns that same instance afterwards.
     */
    val api: ECAppletUIApi by lazy(UIApiFactory)

    /**
     * Reading this before injectLifecycleOwner throws UninitializedPropertyAccessException; toast
     * and selectMulti never read it.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    override fun provideApiName(): String = "ui"

    override fun provideApiLevel(): Int = 0

    override fun provideMethodNames(): ArrayList<String> {
        // Each name has a matching branch in invoke; a name added here without a branch would be
        // accepted and silently do nothing.
        return arrayListOf(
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
            "pullToRefreshStop",
        )
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        // Every listed name maps to a new empty set, the same result as an unknown name.
        return when (methodName) {
            "popWindow" -> hashSetOf(
            )
            "pickMonth" -> hashSetOf(
            )
            "prompt" -> hashSetOf(
            )
            "select" -> hashSetOf(
            )
            "pickDate" -> hashSetOf(
            )
            "pickTime" -> hashSetOf(
            )
            "addWaterMark" -> hashSetOf(
            )
            "closeWaiting" -> hashSetOf(
            )
            "toast" -> hashSetOf(
            )
            "showDebugDialog" -> hashSetOf(
            )
            "selectMulti" -> hashSetOf(
            )
            "pullToRefreshEnable" -> hashSetOf(
            )
            "confirm" -> hashSetOf(
            )
            "pullToRefreshStop" -> hashSetOf(
            )
            "pickDateTime" -> hashSetOf(
            )
            "showWaiting" -> hashSetOf(
            )
            "actionSheet" -> hashSetOf(
            )
            "removeWaterMark" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        // As with the check sets, every name, known or not, yields a new empty set.
        return when (methodName) {
            "popWindow" -> hashSetOf(
            )
            "pickMonth" -> hashSetOf(
            )
            "prompt" -> hashSetOf(
            )
            "select" -> hashSetOf(
            )
            "pickDate" -> hashSetOf(
            )
            "pickTime" -> hashSetOf(
            )
            "addWaterMark" -> hashSetOf(
            )
            "closeWaiting" -> hashSetOf(
            )
            "toast" -> hashSetOf(
            )
            "showDebugDialog" -> hashSetOf(
            )
            "selectMulti" -> hashSetOf(
            )
            "pullToRefreshEnable" -> hashSetOf(
            )
            "confirm" -> hashSetOf(
            )
            "pullToRefreshStop" -> hashSetOf(
            )
            "pickDateTime" -> hashSetOf(
            )
            "showWaiting" -> hashSetOf(
            )
            "actionSheet" -> hashSetOf(
            )
            "removeWaterMark" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        // Every name yields a new empty set here as well.
        return when (methodName) {
            "popWindow" -> hashSetOf(
            )
            "pickMonth" -> hashSetOf(
            )
            "prompt" -> hashSetOf(
            )
            "select" -> hashSetOf(
            )
            "pickDate" -> hashSetOf(
            )
            "pickTime" -> hashSetOf(
            )
            "addWaterMark" -> hashSetOf(
            )
            "closeWaiting" -> hashSetOf(
            )
            "toast" -> hashSetOf(
            )
            "showDebugDialog" -> hashSetOf(
            )
            "selectMulti" -> hashSetOf(
            )
            "pullToRefreshEnable" -> hashSetOf(
            )
            "confirm" -> hashSetOf(
            )
            "pullToRefreshStop" -> hashSetOf(
            )
            "pickDateTime" -> hashSetOf(
            )
            "showWaiting" -> hashSetOf(
            )
            "actionSheet" -> hashSetOf(
            )
            "removeWaterMark" -> hashSetOf(
            )
            else -> hashSetOf()
        }
    }

    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    override fun provideApi(): ECAppletUIApi {
        return api
    }

    override fun invoke(
        type: String?,
        method: String?,
        obj: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        methodListeners: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // No callback is invoked for a null or empty name, nor for an unknown one reaching the
        // else branch.
        if (method.isNullOrEmpty()) {
            return
        }
        when (method) {
            "popWindow" -> {
                // Branches without checks forward obj as given, even when it is null, leaving
                // argument handling to the api method.
                api.popWindow(lifecycleOwner, obj, callback)
            }
            "pickMonth" -> {
                api.pickMonth(lifecycleOwner, obj, callback)
            }
            "prompt" -> {
                api.prompt(lifecycleOwner, obj, callback)
            }
            "select" -> {
                api.select(lifecycleOwner,obj, callback)
            }
            "pickDate" -> {
                api.pickDate(lifecycleOwner, obj, callback)
            }
            "pickTime" -> {
                api.pickTime(lifecycleOwner, obj, callback)
            }
            "addWaterMark" -> {
                // title
                try {
                    // Fails when obj is null, title is absent, JSON null or an empty string; a
                    // value Gson cannot turn into a string throws and the catch reports the
                    // exception text instead, for example {"title":{}}.
                    if (obj?.get("title")?.isJsonNull != false || obj?.get("title")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: title"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.addWaterMark(lifecycleOwner, obj, callback)
            }
            "closeWaiting" -> {
                api.closeWaiting(lifecycleOwner, obj, callback)
            }
            "toast" -> {
                // Takes no owner, so this branch works even if injectLifecycleOwner was never
                // called.
                api.toast(obj, callback)
            }
            "showDebugDialog" -> {
                // debugInfo
                try {
                    // Same rule as the other required strings, applied to debugInfo.
                    if (obj?.get("debugInfo")?.isJsonNull != false || obj?.get("debugInfo")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: debugInfo"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.showDebugDialog(lifecycleOwner, obj, callback)
            }
            "selectMulti" -> {
                // title
                try {
                    // The three checks run in the order title, items, choiceState and the first
                    // failure returns, so {"title":"t"} gets the error naming items and
                    // choiceState is never examined.
                    if (obj?.get("title")?.isJsonNull != false || obj?.get("title")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: title"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // items
                try {
                    // items is read through asString like the others, so only a value Gson can
                    // turn into a non-empty string passes.
                    if (obj?.get("items")?.isJsonNull != false || obj?.get("items")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: items"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // choiceState
                try {
                    if (obj?.get("choiceState")?.isJsonNull != false || obj?.get("choiceState")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: choiceState"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // Like toast, this call takes no owner.
                api.selectMulti(obj, callback)
            }
            "pullToRefreshEnable" -> {
                // The only branch that passes the caller's type on to the api.
                api.pullToRefreshEnable(lifecycleOwner, type, obj, callback)
            }
            "confirm" -> {
                // message
                try {
                    // confirm needs a non-empty message; other fields are left to the api.
                    if (obj?.get("message")?.isJsonNull != false || obj?.get("message")?.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: message"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.confirm(lifecycleOwner, obj, callback)
            }
            "pullToRefreshStop" -> {
                api.pullToRefreshStop(lifecycleOwner, obj, callback)
            }
            "pickDateTime" -> {
                api.pickDateTime(lifecycleOwner, obj, callback)
            }
            "showWaiting" -> {
                api.showWaiting(lifecycleOwner, obj, callback)
            }
            "actionSheet" -> {
                api.actionSheet(lifecycleOwner, obj, callback)
            }
            "removeWaterMark" -> {
                api.removeWaterMark(lifecycleOwner, obj, callback)
            }
            else -> Unit
        }
    }
}

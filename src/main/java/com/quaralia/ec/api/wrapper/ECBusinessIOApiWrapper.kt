/*
 * Routes JavaScript bridge calls to an ECBusinessIOApi instance, first checking that each method's
 * required string parameters are present and non-empty. A failed check answers through callback
 * with a JsResponseBuilder.error message and never reaches api. The host must call
 * injectLifecycleOwner before invoke, because every forwarding branch except getFileSize reads
 * lifecycleOwner. The provide* methods describe the bridge to its host: its name, level and method
 * list, and the check, white and black sets for each method.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.business.businessapi.ECBusinessIOApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class ECBusinessIOApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * ApiFactory builds this on first access, and Kotlin's default lazy mode synchronizes that
     * construction, so concurrent callers share one instance.
     */
    val api: ECBusinessIOApi by lazy(ApiFactory)
    /**
     * Reading this before injectLifecycleOwner throws UninitializedPropertyAccessException, and
     * because the forwarding calls sit outside the try blocks, that exception leaves invoke
     * instead of becoming an error callback.
     */
    lateinit var lifecycleOwner: LifecycleOwner
    
    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbackMap: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty method name returns without invoking callback, so the JavaScript side
        // gets no response at all.
        if (methodName.isNullOrEmpty()) {
            return
        }
        
        // Matching is exact and case-sensitive, and an unlisted name falls to the empty else
        // branch, which also leaves callback uncalled.
        when (methodName) {
            "report" -> {
                // A required key is rejected when it is absent, JSON null or an empty string; the
                // checks run in order, so only the first failing key is reported.
                try {
                    // asString accepts primitives, so a numeric url such as 5 passes as "5", while
                    // an object value makes Gson throw, and the catch below turns that into an
                    // error response.
                    if (params?.get("url") == null || params.get("url").isJsonNull || params.get("url").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: url"))
                        return
                    }
                    if (params.get("responsetime") == null || params.get("responsetime").isJsonNull || params.get("responsetime").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: responsetime"))
                        return
                    }
                    if (params.get("successorfail") == null || params.get("successorfail").isJsonNull || params.get("successorfail").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: successorfail"))
                        return
                    }
                } catch (e: Exception) {
                    // e.toString() includes the exception class name as well as its message.
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // This runs only when all three keys passed, and the whole params object, extra
                // keys included, is forwarded.
                return api.report(lifecycleOwner, params, callback)
            }
            "selectFile" -> {
                // selectFile and screenShot forward without validation, so params may still be
                // null when api receives it.
                return api.selectFile(lifecycleOwner, params, callback)
            }
            "downloadFile" -> {
                try {
                    if (params?.get("url") == null || params.get("url").isJsonNull || params.get("url").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: url"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                return api.downloadFile(lifecycleOwner, params, callback)
            }
            "openFile" -> {
                try {
                    if (params?.get("path") == null || params.get("path").isJsonNull || params.get("path").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                return api.openFile(lifecycleOwner, params, callback)
            }
            "deleteFile" -> {
                try {
                    if (params?.get("path") == null || params.get("path").isJsonNull || params.get("path").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                return api.deleteFile(lifecycleOwner, params, callback)
            }
            "renameFile" -> {
                try {
                    if (params?.get("path") == null || params.get("path").isJsonNull || params.get("path").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                    // The keys are checked as path, then newName, so a request missing both
                    // reports only path.
                    if (params?.get("newName") == null || params.get("newName").isJsonNull || params.get("newName").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: newName"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                return api.renameFile(lifecycleOwner, params, callback)
            }
            "copyFile" -> {
                try {
                    if (params?.get("path") == null || params.get("path").isJsonNull || params.get("path").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                    if (params?.get("newPath") == null || params.get("newPath").isJsonNull || params.get("newPath").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: newPath"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                return api.copyFile(lifecycleOwner, params, callback)
            }
            "getFileSize" -> {
                try {
                    if (params?.get("path") == null || params.get("path").isJsonNull || params.get("path").asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // This is the only call made without lifecycleOwner, so getFileSize works even if
                // injectLifecycleOwner never ran.
                return api.getFileSize(params, callback)
            }
            "screenShot" -> {
                return api.screenShot(lifecycleOwner, params, callback)
            }
            else -> {
            }
        }
    }

    /**
     * This must run before any invoke that forwards lifecycleOwner, and a later call replaces the
     * stored owner.
     */
    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    override fun provideApi(): ECBusinessIOApi = api

    /**
     * invoke receives apiName as a parameter but never compares it with this value.
     */
    override fun provideApiName(): String = "io"

    override fun provideApiLevel(): Int = 2

    /**
     * These are the same nine names handled by invoke's when, so a new method must be added in
     * both places, and also in the list providers below if it needs entries there.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
			"report",
			"selectFile",
			"downloadFile",
			"openFile",
			"deleteFile",
			"renameFile",
			"copyFile",
			"getFileSize",
			"screenShot"
        )
    }

    /**
     * Six methods return {"h5"}, while report, openFile, getFileSize and a null name fall to else
     * and get an empty set.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "selectFile" -> hashSetOf("h5")
            "downloadFile" -> hashSetOf("h5")
            "deleteFile" -> hashSetOf("h5")
            "renameFile" -> hashSetOf("h5")
            "copyFile" -> hashSetOf("h5")
            "screenShot" -> hashSetOf("h5")
			else -> hashSetOf()
        }
    }

    /**
     * Every method that has a check set also has a white set here, and screenShot is the only one
     * that omits "weex", which it lists in its black set instead.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "selectFile" -> hashSetOf("mp", "weex")
            "downloadFile" -> hashSetOf("mp", "weex")
            "deleteFile" -> hashSetOf("mp", "weex")
            "renameFile" -> hashSetOf("mp", "weex")
            "copyFile" -> hashSetOf("mp", "weex")
            "screenShot" -> hashSetOf("mp")
			else -> hashSetOf()
        }
    }

    /**
     * Only screenShot gets a non-empty set, and each call builds a new HashSet, so a caller can
     * modify the result without affecting later calls.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return  when (methodName) {
            "screenShot" -> hashSetOf("weex")
			else -> hashSetOf()
        }
    }
}

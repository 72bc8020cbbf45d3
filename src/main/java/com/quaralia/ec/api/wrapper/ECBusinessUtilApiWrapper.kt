/*
 * Exposes a set of utility operations to a JavaScript bridge under the name "util", forwarding
 * each call to one lazily created ECBusinessUtilApi. The bridge reads the name, level, method list
 * and per-method string sets through the provide methods, then calls invoke with a method name, a
 * JSON params object and an optional callback. For playVideo, encrypt, invokePluginApi and
 * decrypt, invoke first checks one required string param and reports a failure through the
 * callback without reaching the delegate; the other methods are forwarded untouched. Most forwards
 * read lifecycleOwner, so injectLifecycleOwner has to run before them.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.business.businessapi.ECBusinessUtilApi
import com.google.gson.JsonObject
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder

@Keep
class ECBusinessUtilApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Created on first access, from provideApi or the first forwarding branch of invoke, and
     * reused for every later call; Kotlin's default lazy synchronizes that first creation.
     */
    val api by
    lazy { ECBusinessUtilApi() }

    /**
     * Reading this before injectLifecycleOwner has run throws
     * UninitializedPropertyAccessException. Only the getPreviewUrl, createQRCode, encrypt and
     * decrypt branches of invoke never read it.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * A later call replaces the stored owner, so every forward after it uses the newest one.
     */
    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    override fun provideApiName(): String {
        return "util"
    }

    override fun provideApiLevel(): Int {
        return 2
    }

    override fun provideApi(): ECBusinessUtilApi {
        return api
    }

    /**
     * Builds a new 13-entry list on each call, naming exactly the methods that invoke dispatches.
     * A name added here without a matching branch in invoke falls into its ignored else case.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val names = ArrayList<String>()
        names.add("getPreviewUrl")
        names.add("invokePluginApi")
        names.add("goSearch")
        names.add("scan")
        names.add("createQRCode")
        names.add("recognizeQRCode")
        names.add("playVideo")
        names.add("selectImage")
        names.add("selectVideo")
        names.add("prevImage")
        names.add("cameraImage")
        names.add("encrypt")
        names.add("decrypt")
        return names
    }

    /**
     * Returns a new set on each call, so callers may change it. getPreviewUrl, invokePluginApi,
     * goSearch, selectImage, selectVideo, cameraImage, encrypt and decrypt get {"mp", "weex"}.
     * scan, createQRCode, recognizeQRCode, playVideo and prevImage get an empty set, as do unknown
     * names and null.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        if (methodName == null) {
            return HashSet()
        }

        return when (methodName) {
            "getPreviewUrl" -> {
                hashSetOf("mp", "weex")
            }
            "invokePluginApi" -> {
                hashSetOf("mp", "weex")
            }
            "goSearch" -> {
                hashSetOf("mp", "weex")
            }
            "scan" -> {
                HashSet()
            }
            "createQRCode" -> {
                HashSet()
            }
            "recognizeQRCode" -> {
                HashSet()
            }
            "playVideo" -> {
                HashSet()
            }
            "selectImage" -> {
                hashSetOf("mp", "weex")
            }
            "selectVideo" -> {
                hashSetOf("mp", "weex")
            }
            "prevImage" -> {
                HashSet()
            }
            "cameraImage" -> {
                hashSetOf("mp", "weex")
            }
            "encrypt" -> {
                hashSetOf("mp", "weex")
            }
            "decrypt" -> {
                hashSetOf("mp", "weex")
            }

            else -> HashSet()
        }
    }

    /**
     * Every name, whether known or unknown, and null all yield a fresh empty set.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        if (methodName == null) {
            return HashSet()
        }

        return when (methodName) {
            "getPreviewUrl" -> {
                HashSet()
            }
            "invokePluginApi" -> {
                HashSet()
            }
            "goSearch" -> {
                HashSet()
            }
            "scan" -> {
                HashSet()
            }
            "createQRCode" -> {
                HashSet()
            }
            "recognizeQRCode" -> {
                HashSet()
            }
            "playVideo" -> {
                HashSet()
            }
            "selectImage" -> {
                HashSet()
            }
            "selectVideo" -> {
                HashSet()
            }
            "prevImage" -> {
                HashSet()
            }
            "cameraImage" -> {
                HashSet()
            }
            "encrypt" -> {
                HashSet()
            }
            "decrypt" -> {
                HashSet()
            }

            else -> HashSet()
        }
    }

    /**
     * The same eight methods that get {"mp", "weex"} in the whitelist get {"h5"} here; the other
     * five, unknown names and null get an empty set.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        if (methodName == null) {
            return HashSet()
        }

        return when (methodName) {
            "getPreviewUrl" -> {
                hashSetOf("h5")
            }
            "invokePluginApi" -> {
                hashSetOf("h5")
            }
            "goSearch" -> {
                hashSetOf("h5")
            }
            "scan" -> {
                HashSet()
            }
            "createQRCode" -> {
                HashSet()
            }
            "recognizeQRCode" -> {
                HashSet()
            }
            "playVideo" -> {
                HashSet()
            }
            "selectImage" -> {
                hashSetOf("h5")
            }
            "selectVideo" -> {
                hashSetOf("h5")
            }
            "prevImage" -> {
                HashSet()
            }
            "cameraImage" -> {
                hashSetOf("h5")
            }
            "encrypt" -> {
                hashSetOf("h5")
            }
            "decrypt" -> {
                hashSetOf("h5")
            }

            else -> HashSet()
        }
    }

    /**
     * A null or empty method, or an unknown name, returns without calling back, so the caller gets
     * no response. A failed param check calls back with JsResponseBuilder.error and skips the
     * delegate. When callback is null, that error is silently dropped.
     */
    override fun invoke(
        module: String?,
        method: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        val methodName = method ?: return
        if (methodName.isEmpty()) {
            return
        }

        when (method) {
            "playVideo" -> {
                // The param must be present, not JSON null, and give a non-empty asString.
                // Example: {"videoUrl":""} is rejected, while {"videoUrl":5} passes as "5". With
                // {"videoUrl":{}}, asString throws, and the catch reports e.toString(). Only the
                // empty string is rejected, so "  " passes.
                try {
                    val videoUrl = params?.get("videoUrl")
                    if (videoUrl == null || videoUrl.isJsonNull || videoUrl.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: videoUrl"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // The whole params object is forwarded, not the checked value, so the delegate
                // reads videoUrl again itself.
                api.playVideo(lifecycleOwner, params, callback)
            }

            "encrypt" -> {
                // Applies the same text check as the decrypt branch.
                try {
                    val text = params?.get("text")
                    if (text == null || text.isJsonNull || text.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: text"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // Neither encrypt nor decrypt passes lifecycleOwner, so both work before
                // injection.
                api.encrypt(params, callback)
            }
            "prevImage" -> {
                // Forwarded without any param check, so the delegate also receives null params.
                api.prevImage(lifecycleOwner, params, callback)
            }
            "invokePluginApi" -> {
                // Only path is required here; any other fields are left for the delegate to read.
                try {
                    val path = params?.get("path")
                    if (path == null || path.isJsonNull || path.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                // Only this branch and goSearch forward the module argument.
                api.invokePluginApi(lifecycleOwner, module, params, callback)
            }
            "getPreviewUrl" -> {
                // Has no param check and doesn't read lifecycleOwner.
                api.getPreviewUrl(params, callback)
            }
            "scan" -> {
                api.scan(lifecycleOwner, params, callback)
            }
            "selectImage" -> {
                api.selectImage(lifecycleOwner, params, callback)
            }
            "selectVideo" -> {
                api.selectVideo(lifecycleOwner, params, callback)
            }
            "goSearch" -> {
                api.goSearch(lifecycleOwner, module, params, callback)
            }
            "recognizeQRCode" -> {
                api.recognizeQRCode(lifecycleOwner, params, callback)
            }
            "createQRCode" -> {
                api.createQRCode(params, callback)
            }
            "decrypt" -> {
                try {
                    val text = params?.get("text")
                    if (text == null || text.isJsonNull || text.asString.isNullOrEmpty()) {
                        callback?.invoke(JsResponseBuilder.error("required string param: text"))
                        return
                    }
                } catch (e: Exception) {
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }

                api.decrypt(params, callback)
            }
            "cameraImage" -> {
                // Reads lifecycleOwner, so this branch needs injection to have happened first.
                api.cameraImage(lifecycleOwner, params, callback)
            }
            else -> {
                // ignored
            }
        }

    }
}

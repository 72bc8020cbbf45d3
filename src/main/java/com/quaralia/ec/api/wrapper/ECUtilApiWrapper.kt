/*
 * Exposes 13 utility methods under the bridge name "util" and forwards each call to one lazily
 * created ECUtilApi. The check lookup gives "h5" and the white lookup gives "mp"/"weex" to the
 * same eight methods. invoke dispatches on the method name. For four methods it first checks one
 * required string field and, if that check fails, answers through the callback with an error
 * instead of forwarding. injectLifecycleOwner has to run before any method that passes
 * lifecycleOwner on.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import androidx.lifecycle.LifecycleOwner
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.valvirio.api.ECUtilApi
import com.google.gson.JsonNull
import com.google.gson.JsonObject

@Keep
class ECUtilApiWrapper : JsBridge<LifecycleOwner> {

    override fun provideApiName(): String {
        return "util"
    }

    override fun provideApiLevel(): Int {
        return 3
    }

    /**
     * Returns the same lazy instance that invoke uses, so the first call to either one constructs
     * it.
     */
    override fun provideApi(): ECUtilApi {
        return api
    }

    /**
     * by lazy uses synchronized initialization by default, so concurrent first access still yields
     * a single ECUtilApi.
     */
    val api: ECUtilApi by lazy { ECUtilApi() }

    /**
     * A new list is built on each call. The names must match the string cases in invoke exactly,
     * because an unmatched name falls into the empty else branch.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return ArrayList<String>().apply {
            add("getPreviewUrl")
            add("invokePluginApi")
            add("goSearch")
            add("scan")
            add("createQRCode")
            add("recognizeQRCode")
            add("playVideo")
            add("selectImage")
            add("selectVideo")
            add("prevImage")
            add("cameraImage")
            add("encrypt")
            add("decrypt")
        }
    }

    /**
     * Every listed name, and any unknown one, maps to an empty set, so the result never depends on
     * methodName.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getPreviewUrl" -> hashSetOf()
            "invokePluginApi" -> hashSetOf()
            "goSearch" -> hashSetOf()
            "scan" -> hashSetOf()
            "createQRCode" -> hashSetOf()
            "recognizeQRCode" -> hashSetOf()
            "playVideo" -> hashSetOf()
            "selectImage" -> hashSetOf()
            "selectVideo" -> hashSetOf()
            "prevImage" -> hashSetOf()
            "cameraImage" -> hashSetOf()
            "encrypt" -> hashSetOf()
            "decrypt" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    /**
     * Eight methods get {"h5"}. scan, createQRCode, recognizeQRCode, playVideo, prevImage and
     * unknown names get an empty set. Keep this in step with the white list below, which covers
     * the same eight.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getPreviewUrl" -> hashSetOf("h5")
            "invokePluginApi" -> hashSetOf("h5")
            "goSearch" -> hashSetOf("h5")
            "scan" -> hashSetOf()
            "createQRCode" -> hashSetOf()
            "recognizeQRCode" -> hashSetOf()
            "playVideo" -> hashSetOf()
            "selectImage" -> hashSetOf("h5")
            "selectVideo" -> hashSetOf("h5")
            "prevImage" -> hashSetOf()
            "cameraImage" -> hashSetOf("h5")
            "encrypt" -> hashSetOf("h5")
            "decrypt" -> hashSetOf("h5")
            else -> hashSetOf()
        }
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getPreviewUrl" -> hashSetOf("mp", "weex")
            "invokePluginApi" -> hashSetOf("mp", "weex")
            "goSearch" -> hashSetOf("mp", "weex")
            "scan" -> hashSetOf()
            "createQRCode" -> hashSetOf()
            "recognizeQRCode" -> hashSetOf()
            "playVideo" -> hashSetOf()
            "selectImage" -> hashSetOf("mp", "weex")
            "selectVideo" -> hashSetOf("mp", "weex")
            "prevImage" -> hashSetOf()
            "cameraImage" -> hashSetOf("mp", "weex")
            "encrypt" -> hashSetOf("mp", "weex")
            "decrypt" -> hashSetOf("mp", "weex")
            else -> hashSetOf()
        }
    }

    /**
     * Reading this before injectLifecycleOwner has run throws
     * UninitializedPropertyAccessException. That affects every branch of invoke except
     * getPreviewUrl, createQRCode, encrypt and decrypt.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        extras: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty name returns without invoking callback, so the caller gets no reply at
        // all; an unmatched name does the same through the else branch.
        if (methodName.isNullOrEmpty()) {
            return
        }
        when (methodName) {
            "getPreviewUrl" -> {
                api.getPreviewUrl(params, callback)
            }
            "invokePluginApi" -> {
                try {
                     // A missing key gives null from get, which becomes JsonNull and is then
                     // filtered to null. A JSON string or number passes as text, so {"path": 5}
                     // yields "5" and is accepted, while an object value makes asString throw into
                     // the catch below.
                     val path = (params?.get("path") ?: JsonNull.INSTANCE).takeIf { !it.isJsonNull }?.asString;
                    if (path.isNullOrEmpty()){
                        // return exits invoke itself, so ECUtilApi is not called. When callback is
                        // null, the error is simply dropped.
                        callback?.invoke(JsResponseBuilder.error("required string param: path"))
                        return
                    }
                }catch (e:Exception){
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // The checked path is not passed on separately; ECUtilApi receives the whole
                // params object plus the bridge apiName.
                api.invokePluginApi(lifecycleOwner,apiName, params, callback)
            }
            "goSearch" -> {
                api.goSearch(lifecycleOwner,apiName, params, callback)
            }
            "scan" -> {
                api.scan(lifecycleOwner,params, callback)
            }
            "createQRCode" -> {
                api.createQRCode(params, callback)
            }
            "recognizeQRCode" -> {
                api.recognizeQRCode(lifecycleOwner,params, callback)
            }
            "playVideo" -> {
                try {
                    val videoUrl = (params?.get("videoUrl") ?: JsonNull.INSTANCE).takeIf { !it.isJsonNull }
                        ?.asString;
                    if (videoUrl.isNullOrEmpty()){
                        callback?.invoke(JsResponseBuilder.error("required string param: videoUrl"))
                        return
                    }
                }catch (e:Exception){
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                 api.playVideo(lifecycleOwner,params, callback)
            }
            "selectImage" -> {
                api.selectImage(lifecycleOwner,params, callback)
            }
            "selectVideo" -> {
                api.selectVideo(lifecycleOwner,params, callback)
            }
            "prevImage" -> {
                api.prevImage(lifecycleOwner,params, callback)
            }
            "cameraImage" -> {
                api.cameraImage(lifecycleOwner,params, callback)
            }
            "encrypt" -> {
                try {
                    val text = (params?.get("text") ?: JsonNull.INSTANCE).takeIf { !it.isJsonNull }
                        ?.asString;
                    if (text.isNullOrEmpty()){
                        callback?.invoke(JsResponseBuilder.error("required string param: text"))
                        return
                    }
                }catch (e:Exception){
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                // encrypt and decrypt share the same text check, so {"text": null} and {} both
                // answer "required string param: text" without calling ECUtilApi.
                api.encrypt(params, callback)
            }
            "decrypt" -> {
                try {
                    val text = (params?.get("text") ?: JsonNull.INSTANCE).takeIf { !it.isJsonNull }
                        ?.asString;
                    if (text.isNullOrEmpty()){
                        callback?.invoke(JsResponseBuilder.error("required string param: text"))
                        return
                    }
                }catch (e:Exception){
                    callback?.invoke(JsResponseBuilder.error(e.toString()))
                    return
                }
                api.decrypt(params, callback)
            }
            else -> {}
        }
    }
}

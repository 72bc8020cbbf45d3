/*
 * Exposes ten utility operations to the JavaScript bridge under the name "util" and forwards each
 * call by method name to a lazily created ECAppletUtilApi. injectLifecycleOwner must run before
 * invoke, because most branches pass the stored owner on to the api. The three per-method lookups
 * give five methods (selectImage, selectVideo, cameraImage, encrypt, decrypt) "h5" in the check
 * set and "mp", "weex" in the white set, and every black set is empty. playVideo, encrypt and
 * decrypt check their one required string parameter before forwarding and report any failure
 * through invokeCallback.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletUtilApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class ECAppletUtilApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Only injectLifecycleOwner sets this. Reading it earlier throws
     * UninitializedPropertyAccessException, which affects every invoke branch except createQRCode,
     * encrypt and decrypt.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Built on first use by either invoke or provideApi through Kotlin's default synchronized
     * lazy, so both return the same instance.
     */
    val api: ECAppletUtilApi by lazy { ECAppletUtilApi() }

    override fun invoke(apiName: String?, methodName: String?, params: JsonObject?, invokeCallback: ((JsonObject?) -> Unit)?, emitCallbackFuncMap: HashMap<String, (JsonObject?) -> Unit>?) {
        // A null or empty name returns without calling invokeCallback. So does any name not
        // matched below, because the when has no else branch.
        if (methodName.isNullOrEmpty()) return
        when (methodName) {
            "scan" -> api.scan(lifecycleOwner, params, invokeCallback)
            "createQRCode" -> api.createQRCode(params, invokeCallback)
            "recognizeQRCode" -> api.recognizeQRCode(lifecycleOwner, params, invokeCallback)
            "playVideo" -> {
                try {
                    // The parameter counts as missing when params is null, the key is absent or
                    // JSON null, or the value reads as an empty string; for example {"videoUrl":
                    // ""} produces the error below. The second operand runs only when the key
                    // holds a non-null element, and asString on an object or a multi-element array
                    // throws, which the catch turns into an error response.
                    val requiredParamMissing = (params?.get("videoUrl")?.isJsonNull ?: true) ||
                            params?.get("videoUrl")?.asString.isNullOrEmpty()
                    if (requiredParamMissing) {
                        invokeCallback?.invoke(JsResponseBuilder.error("required string param: videoUrl"))
                        return
                    }
                } catch (t: Exception) {
                    invokeCallback?.invoke(JsResponseBuilder.error(t.toString()))
                    return
                }
                // This call sits outside the try, so exceptions thrown by playVideo itself are not
                // turned into an error response here.
                api.playVideo(lifecycleOwner, params, invokeCallback)
            }
            "selectImage" -> api.selectImage(lifecycleOwner, params, invokeCallback)
            "selectVideo" -> api.selectVideo(lifecycleOwner, params, invokeCallback)
            "prevImage" -> api.prevImage(lifecycleOwner, params, invokeCallback)
            "cameraImage" -> api.cameraImage(lifecycleOwner, params, invokeCallback)
            "encrypt" -> {
                try {
                    // Same required-string check as playVideo, applied to "text"; the decrypt
                    // branch repeats it unchanged.
                    val requiredParamMissing = (params?.get("text")?.isJsonNull ?: true) ||
                            params?.get("text")?.asString.isNullOrEmpty()
                    if (requiredParamMissing) {
                        invokeCallback?.invoke(JsResponseBuilder.error("required string param: text"))
                        return
                    }
                } catch (t: Exception) {
                    invokeCallback?.invoke(JsResponseBuilder.error(t.toString()))
                    return
                }
                api.encrypt(params, invokeCallback)
            }
            "decrypt" -> {
                try {
                    val requiredParamMissing = (params?.get("text")?.isJsonNull ?: true) ||
                            params?.get("text")?.asString.isNullOrEmpty()
                    if (requiredParamMissing) {
                        invokeCallback?.invoke(JsResponseBuilder.error("required string param: text"))
                        return
                    }
                } catch (t: Exception) {
                    invokeCallback?.invoke(JsResponseBuilder.error(t.toString()))
                    return
                }
                api.decrypt(params, invokeCallback)
            }
        }
    }

    /**
     * Builds a new set on every call, so a caller can change it without affecting later lookups;
     * unknown or null names get an empty set.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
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

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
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

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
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
     * Must run before invoke for any branch that uses lifecycleOwner. Calling it again replaces
     * the owner used by later calls.
     */
    override fun injectLifecycleOwner(l: LifecycleOwner) {
        this.lifecycleOwner = l
    }

    override fun provideApi(): ECAppletUtilApi = api

    /**
     * Lists exactly the ten names that invoke dispatches. A name added to one must also be added
     * to the other and to the three set lookups.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf(
                "scan",
                "createQRCode",
                "recognizeQRCode",
                "playVideo",
                "selectImage",
                "selectVideo",
                "prevImage",
                "cameraImage",
                "encrypt",
                "decrypt",
        )
    }

    override fun provideApiName(): String {
        return "util"
    }

    override fun provideApiLevel(): Int {
        return 0
    }

}

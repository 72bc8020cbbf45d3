/*
 * Exposes recording and playback calls to the JavaScript bridge as "audio" at level 1. invoke
 * forwards each of its five method names straight to a lazily created ECAppletAudioApi, along with
 * the injected LifecycleOwner and the caller's params and callback. Unlike the event wrapper,
 * invoke does no parameter checks here. Each method carries the same whitelist entry "mp" and
 * check-list entry "h5".
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.ec.api.ECAppletAudioApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

@Keep
class ECAppletAudioApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * Must be injected before invoke runs, because every branch reads it; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: LifecycleOwner

    val api: ECAppletAudioApi by lazy { ECAppletAudioApi() }

    override fun injectLifecycleOwner(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    override fun provideApi(): ECAppletAudioApi {
        return api
    }

    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf("startRecord", "stopRecord", "cancelRecord", "startPlay", "stopPlay")
    }

    /**
     * All five names share the single entry "mp" and any other name gets an empty set; the black
     * list below is empty for every name.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        when (methodName) {
            "startPlay" -> return hashSetOf("mp")
            "startRecord" -> return hashSetOf("mp")
            "cancelRecord" -> return hashSetOf("mp")
            "stopRecord" -> return hashSetOf("mp")
            "stopPlay" -> return hashSetOf("mp")
            else -> return hashSetOf()
        }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        when (methodName) {
            "startPlay" -> return hashSetOf()
            "startRecord" -> return hashSetOf()
            "cancelRecord" -> return hashSetOf()
            "stopRecord" -> return hashSetOf()
            "stopPlay" -> return hashSetOf()
            else -> return hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        when (methodName) {
            "startPlay" -> return hashSetOf("h5")
            "startRecord" -> return hashSetOf("h5")
            "cancelRecord" -> return hashSetOf("h5")
            "stopRecord" -> return hashSetOf("h5")
            "stopPlay" -> return hashSetOf("h5")
            else -> return hashSetOf()
        }
    }

    override fun provideApiLevel(): Int {
        return 1
    }

    override fun provideApiName(): String {
        return "audio"
    }

    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty name, like any name outside the five below, ends without invoking the
        // callback.
        if (methodName.isNullOrEmpty()) {
            return
        }
        when (methodName) {
            "startPlay" -> api.startPlay(lifecycleOwner, params, callback)
            "startRecord" -> api.startRecord(lifecycleOwner, params, callback)
            "cancelRecord" -> api.cancelRecord(lifecycleOwner, params, callback)
            "stopRecord" -> api.stopRecord(lifecycleOwner, params, callback)
            "stopPlay" -> api.stopPlay(lifecycleOwner, params, callback)
        }
    }
}

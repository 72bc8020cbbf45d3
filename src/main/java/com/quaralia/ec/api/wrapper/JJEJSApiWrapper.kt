/*
 * Forwards three JS bridge calls (getToken, startMqttService, stopMqttService) to JJEJSApi,
 * together with the injected HostActivity, the params and the callback. injectLifecycleOwner must
 * run before any matching invoke. The name list and the three when blocks use the same three
 * strings, and every list provider returns an empty set.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.workarea.bzt.ecapi.plugin.JJEJSApi
import com.google.gson.JsonObject
import app.host.HostActivity

/**
 * Routes JS bridge calls of the "jjEjsApi" plugin to [JJEJSApi].
 */
@Keep
class JJEJSApiWrapper : JsBridge<HostActivity> {
    val api by lazy { JJEJSApi() }
    /**
     * Only injectLifecycleOwner sets this. If invoke reads it before then, it throws
     * UninitializedPropertyAccessException. Names that match no branch never read it.
     */
    lateinit var lifecycleOwner: HostActivity

    override fun injectLifecycleOwner(l: HostActivity) {
        lifecycleOwner = l
    }

    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty name returns here without calling callback, so that request gets no
        // answer. Names that match no branch below also get no answer.
        if (methodName.isNullOrEmpty()) return

        // Each branch runs with api as the implicit receiver and calls the method on
        // lifecycleOwner, passing params and callback through unchanged.
        when (methodName) {
            "getToken" -> with(api) { lifecycleOwner.getToken(params, callback) }
            "stopMqttService" -> with(api) { lifecycleOwner.stopMqttService(params, callback) }
            "startMqttService" -> with(api) { lifecycleOwner.startMqttService(params, callback) }
        }
    }

    override fun provideApi(): JJEJSApi {
        return api
    }

    override fun provideApiName(): String {
        return "jjEjsApi"
    }

    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf("getToken","startMqttService","stopMqttService")
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getToken" -> hashSetOf()
            "stopMqttService" -> hashSetOf()
            "startMqttService" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getToken" -> hashSetOf()
            "stopMqttService" -> hashSetOf()
            "startMqttService" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getToken" -> hashSetOf()
            "stopMqttService" -> hashSetOf()
            "startMqttService" -> hashSetOf()
            else -> hashSetOf()
        }
    }

    override fun provideApiLevel(): Int {
        return 3
    }
}

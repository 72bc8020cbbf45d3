/*
 * Exposes three JavaScript bridge methods that web pages call through callMethod, which forwards
 * each to an extension on the page's fragment and sends its Gson result back to the page as
 * org.json. One returns the default auth token, and the other two start or stop the binding MQTT
 * service with connection values taken from the page's params.
 */
package com.quaralia.workarea.bzt.ecapi.plugin

import com.quaralia.app.project.binding.service.BindingMqttService
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import com.google.gson.JsonObject

import androidx.lifecycle.LifecycleOwner

import app.auth.token.AuthTokenUtil
import app.bridge.api.BridgeApi
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.util2.LifecycleContexts
import platform.module.web.bridge.JsBridgeRequest

import org.json.JSONObject

open class JJEJSApi : BridgeApi, IBridgeImpl {

    override fun callMethod(
        methodName: String?,
        request: JsBridgeRequest?,
        view: EJSWebView?,
        params: JSONObject?,
        callback: Callback?
    ) {
        // A null method name returns at once, and any name not listed below matches no branch, so
        // in both cases the callback is never called.
        when (methodName ?: return) {
            "getToken" -> {
                // If the request, its page control or its fragment is null, the safe calls skip
                // the extension entirely and the page gets no reply.
                request?.pageControl?.fragment?.getToken(params?.toJsonObject()){
                    callback?.apply(it?.toJSONObject())
                }
            }
            "startMqttService" -> {
                request?.pageControl?.fragment?.startMqttService(params?.toJsonObject()){
                    callback?.apply(it?.toJSONObject())
                }
            }
            "stopMqttService" -> {
                request?.pageControl?.fragment?.stopMqttService(params?.toJsonObject()){
                    callback?.apply(it?.toJSONObject())
                }
            }
        }
    }

    /**
     * The params are ignored, and the reply always has the single field "token" holding the
     * default token.
     */
    open fun LifecycleOwner?.getToken(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        val result = JsonObject().apply {
            addProperty("token", AuthTokenUtil.getDefaultToken())
        }
        callback?.invokeSuccess(result)
    }

    open fun LifecycleOwner?.startMqttService(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // Only reached with a non-null fragment when called from callMethod, since the safe call
        // there skips null receivers.
        val context = LifecycleContexts.findContext(this!!)
        val uuid = params?.get("biaodiguid")?.asString
        val mqttServer = params?.get("uri")?.asString
        val username = params?.get("username")?.asString
        val password = params?.get("pwd")?.asString

        // If any of the four values is missing or empty, the page gets the localized error and the
        // service is not started.
        if (
            uuid.isNullOrEmpty()       ||
            mqttServer.isNullOrEmpty() ||
            username.isNullOrEmpty()   ||
            password.isNullOrEmpty()
        ) {
            callback?.invokeError(context.getString(R.string.bjm_value_error))
            return
        }

        BindingMqttService.start(context, uuid, mqttServer, username, password)
        callback?.invokeSuccess()
    }

    open fun LifecycleOwner?.stopMqttService(params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        BindingMqttService.stop(LifecycleContexts.findContext(this!!))
        callback?.invokeSuccess()
    }

    /**
     * These names match the three branches in callMethod, so each listed name reaches a handler.
     */
    override fun provideMethodNames() = arrayListOf(
        "getToken",
        "startMqttService",
        "stopMqttService"
    )
}

/*
 * Exposes an authorization-code method to web pages through JSBridge. The register method looks up
 * method d by reflection and passes it to exposeMethod. exposeMethod stores it in JSBridge's
 * per-module method map and records its restrictions through JsApiConfig. When a page calls it, d
 * checks sign-in state, requests a code with the page's appkey, and answers through the bridge
 * callback.
 */
package jsapi

import app.network.callback.ResultCallback
import app.network.rx.RxSchedulers
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.JSBridge
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import org.json.JSONObject
import service.locator.ServiceLocator
import platform.module.web.bridge.JsBridgeRequest
import java.lang.reflect.Method

object JsAuthApi {

    /**
     * 注册获取授权API
     */
    @JvmStatic
    fun register() {
        try {
            // The lookup depends on the exact name and four parameter types of d. If either
            // changes, the NoSuchMethodException is printed and nothing is registered.
            val methodAuth = JsAuthApi::class.java.getDeclaredMethod(
                "d",
                JsBridgeRequest::class.java,
                EJSWebView::class.java,
                JSONObject::class.java,
                Callback::class.java
            )
            exposeMethod("auth", methodAuth)
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

    }

    /**
     * 注册api
     */
    @JvmStatic
    fun exposeMethod(
        moduleName: String, method: Method,
        apiEnableConfig: JsApiConfig.ApiEnableConfig = JsApiConfig.ApiEnableConfig()
    ) {
        // Gets or creates the module's method map, keyed by method name. A later method with the
        // same name replaces the earlier one, and the map is written back so a new map is stored.
        var map = JSBridge.exposedMethods[moduleName]
        if (map == null) {
            map = HashMap()
        }

        map[method.getName()] = method

        JSBridge.exposedMethods[moduleName] = map
        JsApiConfig.registerApiConfig(moduleName, apiEnableConfig)
    }

    /**
     * 获取授权码；register() 通过反射按方法名 "d" 获取本方法
     */
    @JvmStatic
    fun d(
        webLoader: JsBridgeRequest, webView: EJSWebView?, param: JSONObject, callback: Callback
    ) {
        val isSignedIn =
            ServiceLocator.getService(ICommonInfoProvider::class.java).isLogin()
        if (isSignedIn) {
            // A null from getUserAuthCode makes the whole safe-call chain null, so the elvis
            // branch reports failure instead of subscribing. Otherwise the result arrives later
            // through onSuccess or onError.
            SystemApiCall.getUserAuthCode(param.optString("appkey"))?.compose(RxSchedulers.applySchedulers())
                ?.subscribe(object : ResultCallback<Map<String?, Any?>?>() {
                    override fun onSuccess(data: Map<String?, Any?>?) {
                        callback.applySuccess(data)
                    }

                    override fun onError(code: Int, s: String, jsonObject: JsonObject) {
                        callback.applyFail(s)
                    }
                }) ?: callback.applyFail("获取失败")
        } else {
            callback.applyFail("未登录")
        }
    }
}

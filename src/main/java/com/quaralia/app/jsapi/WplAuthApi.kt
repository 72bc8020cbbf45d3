package com.quaralia.app.jsapi

import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.ejs.api.AuthApi
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.platform.service.providers.ICommonInfoProvider
import app.network.rx.RxSchedulers
import service.locator.ServiceLocator
import platform.module.web.bridge.JsBridgeRequest
import org.json.JSONObject

class WplAuthApi : AuthApi() {
    override fun getUserAuthCode(webLoader: JsBridgeRequest, view: EJSWebView?, param: JSONObject, callback: Callback) {
        // Without a login, fails with "未登录" and sends no request.
        if (ServiceLocator.getService(ICommonInfoProvider::class.java).isLogin) {
            // A missing appkey is sent as an empty string. A null loader reports "获取失败" to the JS
            // side.
            SystemApiCall.getUserAuthCode(param.optString("appkey"))?.let { loader ->
                loader.n(RxSchedulers.mainThread())?.a(WplAuthCallback(callback))
            } ?: callback.applyFail("获取失败")
        } else callback.applyFail("未登录")
    }
}

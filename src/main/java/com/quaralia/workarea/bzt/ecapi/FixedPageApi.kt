/*
 * Handles the EJS open call through the EC business page API. The fragment comes from the
 * request's page control, and the org.json argument is converted to Gson for the call. A non-null
 * result is converted back for the JS callback. With no fragment or a null result, the callback is
 * never called.
 */
package com.quaralia.workarea.bzt.ecapi

import com.quaralia.ec.business.businessapi.ECBusinessPageApi
import com.quaralia.ejs.api.PageApi
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.workarea.bzt.ecapi.fixed.toJSONObject
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import platform.module.web.bridge.JsBridgeRequest
import org.json.JSONObject

/**
 * 兼容在EC页面下使用EJS的open方法进行跳转
 */
class FixedPageApi : PageApi() {
    override fun open(request: JsBridgeRequest?, view: EJSWebView?, json: JSONObject?, callback: Callback?) {
        request?.getPageControl()?.getFragment()?.let {
            ECBusinessPageApi().open(it, json?.toJsonObject()) { result ->
                if (result != null) {
                    callback?.apply(result.toJSONObject())
                }
            }
        }
    }

}

/*
 * Handles the JS navigateTo call for mini H5 apps, failing at once without an appId. For a
 * BaseFragment request, the extraData JSON object is flattened into a query string, and the page
 * opens through PageJumper with the fragment as lifecycle owner. Any other request goes to the
 * base MiniH5Api.
 */
package com.quaralia.app.jsapi

import android.text.TextUtils
import com.quaralia.ejs.api.MiniH5Api
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.view.webview.EJSWebView
import com.google.gson.JsonParser
import app.util2.PageJumper
import platform.module.web.bridge.JsBridgeRequest
import mobile.platform.ui.frame.BaseFragment
import org.json.JSONObject

class WplMiniH5Api : MiniH5Api() {
    override fun navigateTo(webLoader: JsBridgeRequest, view: EJSWebView?, param: JSONObject, callback: Callback) {
        val appId = param.optString("appId")
        if (TextUtils.isEmpty(appId)) callback.applyFail("缺少appId")
        else {
            val path = param.optString("path")
            if (webLoader is BaseFragment) {
                var extraData = param.optString("extraData")
                if (!TextUtils.isEmpty(extraData)) {
                    val stringBuilder = StringBuilder()
                    // extraData must parse as a JSON object of plain values; anything else, such
                    // as a nested object value, fails the call.
                    try {
                        val json = JsonParser.parseString(extraData).asJsonObject
                        for (key in json.keySet()) {
                            // Each primitive becomes text. For example, {"a":"1","b":2} builds
                            // "&a=1&b=2".
                            stringBuilder.append("&").append(key).append("=").append(json[key].asString)
                        }
                    } catch (e: Exception) {
                        callback.applyFail("extraData格式错误")
                        // Returning here keeps a malformed extraData from opening any page.
                        return
                    }
                    // Drops the leading separator, so "&a=1&b=2" becomes "a=1&b=2".
                    extraData = stringBuilder.toString().trimStart('&')
                }
                // An empty extraData is passed through unchanged.
                PageJumper.openH5AppPage(webLoader as androidx.lifecycle.LifecycleOwner, appId, path, extraData, false)
            } else super.navigateTo(webLoader, view, param, callback)
        }
    }
}

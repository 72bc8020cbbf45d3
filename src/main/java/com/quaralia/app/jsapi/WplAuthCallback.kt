/*
 * Adapts a network ResultCallback to a JS bridge Callback. Success forwards the result map; an
 * error forwards only its message, dropping the code and the JSON body.
 */
package com.quaralia.app.jsapi

import com.quaralia.ejs.jsbridge.Callback
import com.google.gson.JsonObject
import app.network.callback.ResultCallback

/**
 * 将授权码请求结果回传给 JS 回调
 */
class WplAuthCallback : ResultCallback<Map<String, Any>> {
    private var callback: Callback? = null

    constructor(callback: Callback) {
        this.callback = callback
    }

    override fun onSuccess(result: Map<String, Any>?) {
        callback?.applySuccess(result)
    }

    override fun onError(code: Int, s: String, jsonObject: JsonObject) {
        callback?.applyFail(s)
    }
}

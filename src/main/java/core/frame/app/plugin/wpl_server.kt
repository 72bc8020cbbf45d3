/*
 * Maps the "method" name to a SystemApiCall observable and passes it, with the callback, to
 * ApiRequest.request. Any other name, including one from a null params map, goes to the jsbridge
 * ServerOperationHandler, which answers the same callback.
 */
package core.frame.app.plugin

import android.content.Context
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.quaralia.app.restapi.SystemApiCall
import com.quaralia.core.rxjava.bean.BaseData
import io.reactivex.Observable
import lib.frame.app.model.ApiRequest

/**
 * The valvirio plugin's server operations: the platform calls of SystemApiCall, chosen by the
 * "method" parameter.
 */
class wpl_server {

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<JsonObject>) {
        // A null params map gives a null subject, which matches no branch and falls to else.
        val call: Observable<BaseData<JsonObject>>? = when (params?.get("method")) {
            "getTabList" -> SystemApiCall.getTabList()
            "getAppQuickStart" -> SystemApiCall.getAppQuickStart()
            "getAppStartParams" -> SystemApiCall.getAppStartParams()
            "checkLoginId" -> SystemApiCall.checkLoginId(params["loginid"])
            else -> {
                // The cast only changes the type argument to fit the handler; return keeps
                // ApiRequest.request from also running for this call.
                app.jsbridge.ServerOperationHandler().invoke(context, params, callback as ResponseCallback<JsonObject?>)
                return
            }
        }
        ApiRequest.request(call, callback)
    }
}

package core.frame.app.plugin

import android.content.Context
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import com.quaralia.pagerouter.core.PageRouter

/**
 * The valvirio plugin's page operations: "openPage" opens the routed page named by "path".
 */
class wpl_page {

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<JsonObject>) {
        invoke(context, params, null, callback)
    }

    /** pageCallback is the caller's own callback object; the answer goes to callback */
    fun invoke(context: Context?, params: Map<String, String>?, pageCallback: Any?, callback: ResponseCallback<JsonObject>) {
        when (params?.get("method")) {
            "openPage" -> {
                val path = params["path"]
                if (path.isNullOrEmpty()) {
                    callback.onFailure(-1, "path is missing", null)
                    return
                }
                PageRouter.getsInstance().build(path).navigation(context)
                callback.onResponse(JsonObject())
            }
            else -> if (pageCallback != null) app.jsbridge.OpenNewPageHandler().invoke(context, params, pageCallback, callback as ResponseCallback<JsonObject?>) else app.jsbridge.OpenNewPageHandler().invoke(context, params, callback as ResponseCallback<JsonObject?>)
        }
    }
}

package core.frame.app.plugin

import android.content.Context
import app.common.AppContext
import app.core.callback.ResponseCallback
import app.valvirio.auth.WplAuthManager
import com.google.gson.JsonObject

/**
 * The valvirio plugin's callbacks from other plugins: "saveToken" keeps a sign-on token,
 * "getUserInfo" answers with the signed-in user's info.
 */
class WPL_Callback {

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<JsonObject>) {
        when (params?.get("method")) {
            "saveToken" -> WplAuthManager.saveToken(params["token"], callback)
            "getUserInfo" -> WplAuthManager.getUserInfo(context ?: AppContext.application, callback)
            else -> callback.onFailure(-1, "unknown method " + params?.get("method"), null)
        }
    }
}

package common.core.message.operation

import android.content.Context
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject

/**
 * The message plugin's local operation. Messages are kept on the server, so no method is answered
 * locally; every call is reported as unknown.
 */
open class LocalOperation {

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<in JsonObject>?) {
        callback?.onFailure(-1, "unknown method: " + params?.get("method"), null)
    }
}

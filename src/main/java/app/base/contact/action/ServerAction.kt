package app.base.contact.action

import android.content.Context
import app.common.ConfigStore
import app.core.callback.ResponseCallback
import com.google.gson.JsonObject
import plugin.operation.PlatformCall

/**
 * The contact plugin's server operation: every method (getuserinfo, getDimensionList,
 * getOuAndUserListDimension, getgrouplist_v8, addMyGroup, ...) is the server's contact/{method}.
 * Organisation pages are kept, so the local operation can answer them offline.
 */
class ServerAction {

    fun invoke(context: Context?, params: Map<String, String>?, callback: ResponseCallback<in JsonObject>?) {
        val args = params ?: emptyMap()
        if (args["method"] != "getOuAndUserListDimension") {
            PlatformCall.post("contact", args, callback)
            return
        }
        PlatformCall.post("contact", args, object : ResponseCallback<JsonObject> {
            override fun onResponse(response: JsonObject?) {
                val page = response ?: JsonObject()
                ConfigStore.putString(LocalAction.ouCacheKey(args), page.toString())
                callback?.onResponse(page)
            }

            override fun onFailure(errorCode: Int, errorMessage: String?, errorObject: JsonObject?) {
                callback?.onFailure(errorCode, errorMessage, errorObject)
            }
        })
    }
}

/*
 * Handles the response to a user-info request. On success it stores the raw response as user info
 * through the api's provider, saves the roletype field under ejs_roleType and sends an empty
 * result. On failure it sends an error string taken from the owner's context.
 */
package com.quaralia.workarea.bzt.ecapi

import androidx.lifecycle.LifecycleOwner
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import app.common.ConfigStore
import app.jsbridge2.JsCallbacks
import app.util2.LifecycleContexts

class ReloadHomeViewCallback(private val callback: Function1<JsonObject, Unit>?,
                             private val lifecycleOwner: LifecycleOwner?,
                             private val api: MobileshieldNewApi)
    : ResponseCallback<JsonObject> {
    override fun onResponse(result: JsonObject?) {
        // A null result is stored as the text "null", since toString on a null receiver returns
        // that.
        api.mCommonInfoProvider.setUserInfo(result.toString())
        val roleType = result?.get("roletype")
        // If roletype is missing or the result is null, null is stored under ejs_roleType.
        ConfigStore.putString("ejs_roleType", roleType?.asString)
        callback?.apply { JsCallbacks.invokeEmptyResult(this) }
    }

    override fun onFailure(errorCode: Int, msg: String?, result: JsonObject?) {
        // lifecycleOwner is force-unwrapped only when callback is non-null; errorCode, msg and
        // result are ignored.
        callback?.apply { JsCallbacks.invokeError(this, LifecycleContexts.findContext(lifecycleOwner!!).getString(R.string.bzt_interface_call_failure)) }
    }
}

/*
 * Turns the result of a token save-or-fetch into a page reply that carries a login_mode flag. On
 * success it first tries to open a pending page through the host activity. If a page opens, the
 * mode is 1; otherwise the mode shows whether a post-login step is required. A failure is passed
 * back as an error.
 */
package com.quaralia.valvirio.api

import app.host.HostActivity
import com.google.gson.JsonObject
import app.core.callback.ResponseCallback
import app.jsbridge2.JsResponseBuilder
import app.valvirio.auth.JumpResultHandler
import app.valvirio.auth.WplAuthManager
import app.util2.LifecycleContexts

class DealLoginResultCallback(
    private val lifecycleOwner: HostActivity,
    private val callback: ((JsonObject?) -> Unit)?
) : ResponseCallback<JsonObject> {
    override fun onResponse(response: JsonObject?) {
        val activity = LifecycleContexts.findActivity(lifecycleOwner)
        // With no activity, openPendingPage is never called, so the mode depends only on
        // isPostLoginRequired.
        if (activity == null || !JumpResultHandler.openPendingPage(activity)) {
            val updatePassword = WplAuthManager.isPostLoginRequired()
            callback?.invoke(JsResponseBuilder.success(JsonObject().apply {
                addProperty("login_mode", if (updatePassword) 1 else 0)
            }))
        } else {
            callback?.invoke(JsResponseBuilder.success(JsonObject().apply {
                addProperty("login_mode", 1)
            }))
        }
    }

    override fun onFailure(code: Int, message: String?, response: JsonObject?) {
        // A null message becomes an empty string, so the error reply always carries text.
        callback?.invoke(JsResponseBuilder.error(message ?: ""))
    }
}

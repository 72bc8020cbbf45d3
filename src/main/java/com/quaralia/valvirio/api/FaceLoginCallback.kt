/*
 * Receives the outcome of face verification. Success records the operation, opens the main screen
 * when needed and closes the current activity. Failure code 1001 replies success with no data; any
 * other failure toasts the message and replies with an error.
 */
package com.quaralia.valvirio.api

import app.host.HostActivity
import com.google.gson.JsonObject
import platform.core.base.common.ui.ToastUtil
import app.core.callback.ResponseCallback
import app.jsbridge2.JsCallbacks
import util.DailyRecordsReporter
import app.valvirio.auth.WplAuthManager
import app.util2.LifecycleContexts

class FaceLoginCallback(
    private val lifecycleOwner: HostActivity,
    private val callback: ((JsonObject?) -> Unit)?
) : ResponseCallback<JsonObject> {
    override fun onResponse(response: JsonObject?) {
        DailyRecordsReporter.recordOperation("0")

        val activity = LifecycleContexts.findActivity(lifecycleOwner)
        // Without an activity, success still records the operation, but nothing is navigated or
        // closed.
        if (activity != null) {
            WplAuthManager.navigateToMainIfNeeded(activity)
            activity.finish()
        }
    }

    override fun onFailure(code: Int, message: String?, response: JsonObject?) {
        if (code == 1001) {
            callback?.let { JsCallbacks.invokeSuccess(it, null) }
        } else {
            ToastUtil.showError(message)
            callback?.let { JsCallbacks.invokeError(it, message) }
        }
    }
}

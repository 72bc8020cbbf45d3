/*
 * Handles the result of a device-code login. On success it records the operation, gives the server
 * response to the page, goes to the main screen when needed and closes the current activity.
 * Failure code 1001 is answered as a success with no data. Any other failure shows an error toast
 * and replies with the message.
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

class DeviceCodeLoginCallback(
    private val lifecycleOwner: HostActivity,
    private val callback: ((JsonObject?) -> Unit)?
) : ResponseCallback<JsonObject> {
    override fun onResponse(response: JsonObject?) {
        DailyRecordsReporter.recordOperation("0")
        callback?.let { JsCallbacks.invokeSuccess(it, response) }
        val activity = LifecycleContexts.findActivity(lifecycleOwner)
            if (activity != null) {
                WplAuthManager.navigateToMainIfNeeded(activity)
                // The page callback has already run by this point, so the page gets its reply
                // before the activity closes.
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

/*
 * Lets web content switch to the organization unit given by ouGuid through
 * OrgTabLoader.changeSecondOu, with a loading dialog shown meanwhile. The page gets either a
 * success with the server response or an error with the message. The message is also toasted when
 * it is not empty. showLoading and hideLoading share one dialog held in qmuiTipDialog, built
 * lazily for each bridge object.
 */
package com.quaralia.valvirio.api

import android.text.TextUtils
import app.host.HostActivity
import com.google.gson.JsonObject
import platform.core.base.common.ui.ToastUtil
import app.core.callback.ResponseCallback
import app.jsbridge2.JsCallbacks
import app.bridge.api.BridgeApi
import app.valvirio.auth.OrgTabLoader
import app.util2.LifecycleContexts
import platform.widget.ui.dialog.tip.LoadingDialog

open class ECInternalPersonalApi : BridgeApi {
    private var qmuiTipDialog: LoadingDialog? = null

    open fun changeOu(lifecycleOwner: HostActivity, params: JsonObject?, callback: ((JsonObject?) -> Unit)?) {
        // A missing ouGuid is sent as an empty string; the request is not stopped.
        val ou = params?.get("ouGuid")?.asString ?: ""
        // true lets the user dismiss the dialog by touching outside it, but only if this call
        // builds the dialog.
        showLoading(lifecycleOwner, true)
        OrgTabLoader.changeSecondOu(ou, object : ResponseCallback<JsonObject?> {
            override fun onResponse(response: JsonObject?) {
                hideLoading()
                callback?.let { JsCallbacks.invokeSuccess(it, response) }
            }

            override fun onFailure(code: Int, errorMessage: String?, response: JsonObject?) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtil.showToast(errorMessage)
                }
                // The toast appears before the dialog closes. The page gets the error even when
                // the message is empty or null.
                hideLoading()
                callback?.let { JsCallbacks.invokeError(it, errorMessage) }
            }
        })
    }

    fun showLoading(lifecycleOwner: HostActivity, canceledOnTouchOutside: Boolean) {
        if (qmuiTipDialog == null) {
            val tipDialog = LoadingDialog.Builder(LifecycleContexts.findContext(lifecycleOwner))
                    .setIconType(LoadingDialog.ICON_TYPE_LOADING)
                    .setTipWord("")
                    .build()
            qmuiTipDialog = tipDialog
            qmuiTipDialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
        if (qmuiTipDialog == null || !qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.show()
        }
    }

    fun hideLoading() {
        // Because the reference is cleared after dismiss, the next changeOu builds a fresh dialog.
        if (qmuiTipDialog != null && qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.dismiss()
            qmuiTipDialog = null
        }
    }
}

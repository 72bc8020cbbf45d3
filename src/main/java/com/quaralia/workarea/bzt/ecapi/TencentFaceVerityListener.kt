/*
 * Handles the login phase of the WbCloudFaceVerifySdk face check, then starts the verification
 * itself and relays its outcome to an optional bridge result function. A failed login builds its
 * message from a domain-chosen string resource plus the SDK's error description. That message is
 * toasted and reported as an error. Verification reports either success with no data or a fixed
 * failure message.
 */
package com.quaralia.workarea.bzt.ecapi

import android.content.Context
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.google.gson.JsonObject
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import log.core.LogConstants
import platform.core.base.common.ui.ToastUtil
import log.core.LogFormatter
import log.tree.Logger

class TencentFaceVerityListener(private val context: Context, private val callback: ((JsonObject?) -> Unit)?) : WbCloudFaceVeirfyLoginListner {
    /**
     * A login failure is logged, shown as a toast and reported to the callback with the same
     * message.
     */
    override fun onLoginFailed(error: WbFaceError) {
        Logger.tag(LogConstants.defaultTag).log(LogFormatter.format("TXConstant onLoginFailed!"))
        // Only the WBFaceErrorDomainParams domain gets the incorrect-parameter prefix. Every other
        // domain uses the generic face-failure prefix.
        val message = if (error.domain == "WBFaceErrorDomainParams") {
            context.getString(R.string.bzt_face_incorrect_parameter_passed_in) + error.desc
        } else {
            context.getString(R.string.bzt_face_failed_to_face) + error.desc
        }
        ToastUtil.show(message)
        callback?.run { invokeError(message) }
    }

    override fun onLoginSuccess() {
        Logger.tag(LogConstants.defaultTag).log(LogFormatter.format("TXConstant onLoginSuccess"))
        // Verification starts only after login succeeds and uses this listener's context. The
        // lambda receives the final result.
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(context) { result ->
            if (result != null) {
                if (result.isSuccess) {
                    callback?.run {
                        invokeSuccess()
                    }
                } else {
                    result.error
                    callback?.run {
                        invokeError(context.getString(R.string.bzt_face_verification_failed))
                    }
                }
            }
        }
    }

}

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
     * A login failure is only logged and shown as a toast. The callback is not invoked on this
     * path.
     */
    override fun onLoginFailed(error: WbFaceError) {
        Logger.tag(LogConstants.defaultTag).log(LogFormatter.format("TXConstant onLoginFailed!"))
        // Parameter errors get their own message. Both messages append the description from the
        // SDK.
        if (error.domain == "WBFaceErrorDomainParams") {
            ToastUtil.show(context.getString(R.string.bzt_face_incorrect_parameter_passed_in) + error.desc)
        } else {
            ToastUtil.show(context.getString(R.string.bzt_face_failed_to_face) + error.desc)
        }
    }

    override fun onLoginSuccess() {
        Logger.tag(LogConstants.defaultTag).log(LogFormatter.format("TXConstant onLoginSuccess"))
        // The face check starts only after login succeeds, and only its result reaches the
        // callback.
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

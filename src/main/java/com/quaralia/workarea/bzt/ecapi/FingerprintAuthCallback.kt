/*
 * Turns fingerprint authentication events into one answer for an optional bridge result function.
 * Success and every error cancel the signal and answer at once. A non-matching finger only
 * decrements the shared ZTBEJSApi.errorTimes counter and shows a toast until the counter runs out.
 */
package com.quaralia.workarea.bzt.ecapi

import android.content.Context
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.quaralia.baidumap.R
import com.google.gson.JsonObject
import app.jsbridge2.invokeError
import platform.core.base.common.ui.ToastUtil
import app.jsbridge2.invokeSuccessWithMessage

class FingerprintAuthCallback(private val cancellationSignal: CancellationSignal, private val callback: ((JsonObject?) -> Unit)?, private val context: Context) : FingerprintManagerCompat.AuthenticationCallback() {

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // 7: sensor locked after too many attempts
        if (errorCode == 7) {
            // The signal is cancelled before answering, so the sensor stops listening once the
            // caller has its result.
            cancellationSignal.cancel()
            callback?.run { invokeError("尝试次数过多，请稍后重试") }
        } else {
            cancellationSignal.cancel()
            callback?.run { invokeError("指纹验证失败，请稍后重试") }
        }
    }

    override fun onAuthenticationFailed() {
        // Each mismatch spends one of the verification's attempts in ZTBEJSApi.errorTimes.
        ZTBEJSApi.errorTimes--
        if (ZTBEJSApi.errorTimes <= 0) {
            cancellationSignal.cancel()
            callback?.run { invokeError(context.getString(R.string.gesture_error_relogin)) }
        } else {
            ToastUtil.show(context.getString(R.string.finger_error))
        }
    }

    /**
     * Help hints are shown only as toasts. The scan keeps running and the callback is not invoked.
     */
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        ToastUtil.show(helpString.toString())
    }

    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
        cancellationSignal.cancel()
        callback?.run {
            // Success carries no data, only the localized success message.
            invokeSuccessWithMessage(null, context.getString(R.string.finger_success))
        }
    }
}

/*
 * Adapts the Tencent push SDK's registration callback to a Kotlin result lambda. Both outcomes are
 * reposted to the main looper, so the lambda runs on the main thread. Each outcome becomes a
 * PushResultBean: result 1 with tokens on success, or 0 with the SDK message on failure.
 */
package com.quaralia.push.tpnspush

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.quaralia.push.bean.PushResultBean
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig

class RegisterCallback(private val result: (PushResultBean) -> Unit, private val context: Context) :
    XGIOperateCallback {
    override fun onSuccess(data: Any, flag: Int) {
        Handler(Looper.getMainLooper()).post {
            deliverSuccess(data, result, context)
        }
    }

    override fun onFail(data: Any, errCode: Int, msg: String) {
        Handler(Looper.getMainLooper()).post {
            deliverFailure(result, msg)
        }
    }

    companion object {
        private fun deliverFailure(result: (PushResultBean) -> Unit, msg: String) {
            result(PushResultBean(0, null, null, msg))
        }

        private fun deliverSuccess(data: Any, result: (PushResultBean) -> Unit, context: Context) {
            val xgToken = data.toString()
            // The SDK token gets a fixed suffix, so "abc" becomes "abc;androidnew".
            val token = "${xgToken};androidnew"
            // The vendor-channel token is read from the SDK config and may be null.
            val otherToken: String? = XGPushConfig.getOtherPushToken(context)
            result(PushResultBean(1, token, otherToken, null))
        }
    }
}

/*
 * Handles the result of an SDK instance request for a given MKeyWithPin. On success it stores that
 * key in CertState and shows an environment-check alert. The alert's listener closes the hosting
 * activity, but only if that activity is an ECWebActivity. On failure it shows the SDK-init
 * failure message, but only when the lifecycle owner is an EJSWebLoader.
 */
package com.quaralia.workarea.bzt.ecapi

import shared.frame.app.support.helper.CertState

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.LifecycleOwner
import com.renlelio.mkey.sof.entity.ResultVo
import com.renlelio.mkey.sof.mkey.MKeyWithPin
import com.quaralia.ec.view.ECWebActivity
import com.quaralia.ejs.view.EJSWebLoader
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import app.config2.ResultCode
import app.popup.DialogUtils
import app.util2.LifecycleContexts

class GetAsymmetricInstanceCallback(private val pin: MKeyWithPin,
                                    private val context: Context,
                                    private val lifecycleOwner: LifecycleOwner)
    : Function1<ResultVo?, Unit> {

    /**
     * Finishes the activity found for the owner only if it is an ECWebActivity; d and which are
     * not read.
     */
    private fun finishWebActivity(lifecycleOwner: LifecycleOwner, d: DialogInterface?, which: Int) {
        if (LifecycleContexts.findActivity(lifecycleOwner) is ECWebActivity) {
            LifecycleContexts.findActivity(lifecycleOwner)?.finish()
        }
    }

    override fun invoke(vo: ResultVo?) {
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            // Replaces whatever key CertState held with this pin before the alert appears.
            CertState.mKey = pin
            DialogUtils.showAlertDialog(context, "环境检测", "环境检测完成，请稍后重试!", false, ) { d, which ->
                finishWebActivity(lifecycleOwner, d, which)
            }
        } else if (lifecycleOwner is EJSWebLoader) {
            lifecycleOwner.pageControl.showMessage(context.getString(R.string.bzt_sdk_init_sdk_fail))
        }
    }
}

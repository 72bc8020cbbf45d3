/*
 * Handles the result of an enterprise certificate application: a success code runs saveEncPIN and
 * updateContext, then success is reported to the optional JSON callback, while any other code goes
 * back as an error.
 */
package com.quaralia.workarea.bzt.ecapi

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.config2.ResultCode
import lib.frame.core.service.util.AppUtil
import app.jsbridge2.invokeSuccess
/**
 * Description: 申请企业证书回调
 */
class ApplyEnterpriseCertCallback(private val context: Context, private val callback: ((JsonObject) -> Unit)?) : (ApplyCertResultVo?) -> Unit {
    override fun invoke(vo: ApplyCertResultVo?) {
        // vo!! throws NullPointerException on a null result, so null never reaches either branch.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            BztCertUtil.saveEncPIN()
            AppUtil.updateContext(context)
            callback?.invokeSuccess()
        } else {
            // The code is also passed in hex, e.g. 255 becomes ff, tagged applyEnterpriseCert.
            BztCertUtil.goBackH5CallBackWithInvoke(
                    vo.resultCode,
                    BztCertUtil.getErrorMessage(Integer.toHexString(vo.resultCode), vo.resultDesc, "applyEnterpriseCert"),
                    callback
            )
        }
    }
}

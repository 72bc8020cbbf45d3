/*
 * Reports the result of a delayed certificate request to the page. On success it calls
 * CertCleaner.clear and sends an empty result. Otherwise BztCertUtil sends back the code and an
 * error message tagged delayCert.
 */
package com.quaralia.workarea.bzt.ecapi

import shared.frame.app.support.helper.CertCleaner

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.config2.ResultCode
import app.jsbridge2.JsCallbacks

class DelayCertCallback(private val context: Context, private val callback: ((JsonObject) -> Unit)?) :
    Function1<ApplyCertResultVo?, Unit> {
    override fun invoke(vo: ApplyCertResultVo?) {
        // vo is force-unwrapped, so a null result throws here.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            CertCleaner.clear(context)
            callback?.apply { JsCallbacks.invokeEmptyResult(this) }
        } else {
            // The code goes into the message as hex, for example 255 becomes "ff".
            BztCertUtil.goBackH5CallBackWithInvoke(vo.resultCode,
                BztCertUtil.getErrorMessage(Integer.toHexString(vo.resultCode), vo.resultDesc, "delayCert"),
                callback)
        }
    }
}

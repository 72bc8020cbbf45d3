/*
 * Reports the result of an enterprise certificate re-application to the page. On success it calls
 * BztCertUtil.saveEncPIN, then CertCleaner.clear, then sends an empty result. Otherwise
 * BztCertUtil sends back the code and an error message tagged reApplyEnterpriseCert.
 */
package com.quaralia.workarea.bzt.ecapi

import shared.frame.app.support.helper.CertCleaner

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.config2.ResultCode
import app.jsbridge2.JsCallbacks

class ReApplyEnterpriseCertCallback(private val context: Context, private val callback: Function1<JsonObject, Unit>?) : Function1<ApplyCertResultVo?, Unit> {
    override fun invoke(vo: ApplyCertResultVo?) {
        // vo is force-unwrapped, so a null result throws.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            // Both saveEncPIN and the clear run before the page is told of success.
            BztCertUtil.saveEncPIN()
            CertCleaner.clear(context)
            callback?.apply {JsCallbacks.invokeEmptyResult(this)}
        } else {
            BztCertUtil.goBackH5CallBackWithInvoke(vo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(vo.resultCode), vo.resultDesc, "reApplyEnterpriseCert"), callback)
        }
    }
}

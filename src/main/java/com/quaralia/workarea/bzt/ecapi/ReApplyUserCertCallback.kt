/*
 * Reports the result of a user certificate re-application to the page. On success it calls
 * BztCertUtil.saveEncPIN, then CertCleaner.clear, then sends an empty result. Otherwise
 * BztCertUtil sends back the hex code and an error message tagged reApplyUserCert.
 */
package com.quaralia.workarea.bzt.ecapi

import shared.frame.app.support.helper.CertCleaner

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.config2.ResultCode
import app.jsbridge2.JsCallbacks

class ReApplyUserCertCallback(private val context: Context, private val callback: Function1<JsonObject, Unit>?) : Function1<ApplyCertResultVo?, Unit> {
    override fun invoke(vo: ApplyCertResultVo?) {
        // A null vo throws because of the force-unwrap.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            // The PIN is saved and the clear runs before success reaches the page.
            BztCertUtil.saveEncPIN()
            CertCleaner.clear(context)
            callback?.apply {JsCallbacks.invokeEmptyResult(this)}
        } else {
            BztCertUtil.goBackH5CallBackWithInvoke(vo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(vo.resultCode), vo.resultDesc, "reApplyUserCert"), callback)
        }
    }
}

/*
 * Handles the result of a certificate update, taking an ApplyCertResultVo. On the success code it
 * hides the progress dialog and sends an empty result to the JS callback if present. Any other
 * code goes back through BztCertUtil with a hex code and a message tagged "updateCert".
 */
package com.quaralia.workarea.bzt.ecapi

import app.config2.ResultCode

import app.cert.apply.CertManager

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.jsbridge2.JsCallbacks

class UpdateCertCallback(private val context: Context, private val callback: ((JsonObject) -> Unit)?) :
    (ApplyCertResultVo?) -> Unit {
    override fun invoke(vo: ApplyCertResultVo?) {

        // Unlike the save handler, success here stores no PIN. A null result throws before either
        // branch.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            CertManager.hideProgressDialog(context)
            callback?.let { JsCallbacks.invokeEmptyResult(it) }
        } else {
            BztCertUtil.goBackH5CallBackWithInvoke(
                vo.resultCode, BztCertUtil.getErrorMessage(
                    Integer.toHexString(vo.resultCode), vo.resultDesc, "updateCert"
                ), callback
            )
        }
    }
}

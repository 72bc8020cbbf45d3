/*
 * Handles the result of an enterprise info update. Success stores the encrypted PIN, then hides
 * the progress dialog and sends an empty result to the JS callback if one was given.
 */
package com.quaralia.workarea.bzt.ecapi

import app.config2.ResultCode

import app.cert.apply.CertManager

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.jsbridge2.JsCallbacks

class UpdateEntInfoCallback(private val context: Context, private val callback: ((JsonObject) -> Unit)?) :
    (ApplyCertResultVo?) -> Unit {
    override fun invoke(vo: ApplyCertResultVo?) {
        // A null result throws before either branch runs.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            BztCertUtil.saveEncPIN()

            CertManager.hideProgressDialog(context)
            callback?.let { JsCallbacks.invokeEmptyResult(it) }
        } else {
            // Failure also hides the dialog here and passes resultDesc straight to the callback as
            // the error, without the hex code or BztCertUtil.
            CertManager.hideProgressDialog(context)
            callback?.let { JsCallbacks.invokeError(it, vo.resultDesc) }
        }
    }
}

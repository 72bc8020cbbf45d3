/*
 * Handles the result of saving a certificate as a function from ResultVo to Unit. On the success
 * code it stores the encrypted PIN, hides the progress dialog and sends an empty result to the JS
 * callback if one was given. Otherwise it hands the code and an error message to BztCertUtil.
 */
package com.quaralia.workarea.bzt.ecapi

import app.config2.ResultCode

import app.cert.apply.CertManager

import android.content.Context
import com.renlelio.mkey.sof.entity.ResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.jsbridge2.JsCallbacks

/// 保存证书结果回调
class SaveCertCallback(private val context: Context, private val callback: ((JsonObject) -> Unit)?) :
    (ResultVo?) -> Unit {
    override fun invoke(vo: ResultVo?) {

        // A null result throws here, before any dialog or callback handling.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            // 保存口令
            BztCertUtil.saveEncPIN()
            CertManager.hideProgressDialog(context)
            callback?.let { JsCallbacks.invokeEmptyResult(it) }
        } else {
            // The code is formatted in hex for the message, so 255 becomes "ff", and "saveCert"
            // tags the message with the operation.
            BztCertUtil.goBackH5CallBackWithInvoke(
                vo.resultCode, BztCertUtil.getErrorMessage(
                    Integer.toHexString(vo.resultCode), vo.resultDesc, "saveCert"
                ), callback
            )
        }
    }
}

package com.quaralia.workarea.bzt.ecapi

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import lib.frame.android.ui.progress.ProgressHelper
import app.jsbridge2.JsCallbacks
import lib.sdk.cert.core.constant.BzeSaveCertResult

class UpdateEntInfoCallback(private val context: Context, private val callback: ((JsonObject) -> Unit)?) :
    (ApplyCertResultVo?) -> Unit {
    override fun invoke(vo: ApplyCertResultVo?) {
        if (vo!!.resultCode == BzeSaveCertResult.SAR_OK.value) {
            // The PIN is stored before the progress is dismissed and H5 is told of success.
            BztCertUtil.saveEncPIN()

            ProgressHelper.dismiss(context)
            callback?.let { JsCallbacks.invokeEmptyResult(it) }
        } else {
            // Only resultDesc reaches H5; the numeric code is dropped. With a null callback
            // nothing is reported.
            callback?.let { JsCallbacks.invokeError(it, vo.resultDesc) }
        }
    }
}

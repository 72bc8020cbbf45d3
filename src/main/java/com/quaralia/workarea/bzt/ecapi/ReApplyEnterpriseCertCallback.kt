package com.quaralia.workarea.bzt.ecapi

import android.content.Context
import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.config2.ResultCode
import lib.frame.app.shield.cache.CertCache
import app.jsbridge2.JsCallbacks

class ReApplyEnterpriseCertCallback(private val context: Context, private val callback: Function1<JsonObject, Unit>?) : Function1<ApplyCertResultVo?, Unit> {
    override fun invoke(vo: ApplyCertResultVo?) {
        // A null vo throws here. Saving the PIN and clearing the cache both happen only on SAR_OK.
        if (vo!!.resultCode == ResultCode.SAR_OK.get()) {
            // The encrypted PIN is saved before the certificate cache is cleared.
            BztCertUtil.saveEncPIN()
            CertCache.clear(context)
            callback?.apply {JsCallbacks.invokeEmptyResult(this)}
        } else {
            // On failure, the code is sent in hex with a reApplyEnterpriseCert-tagged message.
            BztCertUtil.goBackH5CallBackWithInvoke(vo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(vo.resultCode), vo.resultDesc, "reApplyEnterpriseCert"), callback)
        }
    }
}

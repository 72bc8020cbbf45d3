package com.quaralia.workarea.bzt.ecapi

import android.content.Context
import com.renlelio.mkey.sof.entity.ResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import lib.frame.android.ui.progress.ProgressHelper
import app.jsbridge2.JsCallbacks
import lib.sdk.cert.core.constant.BzeSaveCertResult

/// 保存证书结果回调
class SaveCertCallback(private val context: Context, private val callback: ((JsonObject) -> Unit)?) :
    (ResultVo?) -> Unit {
    override fun invoke(vo: ResultVo?) {

        // vo!! throws NullPointerException when the SDK passes null, despite the nullable type.
        if (vo!!.resultCode == BzeSaveCertResult.SAR_OK.value) {
            // 保存口令
            BztCertUtil.saveEncPIN()
            ProgressHelper.dismiss(context)
            callback?.let { JsCallbacks.invokeEmptyResult(it) }
        } else {
            // The error code goes out as lowercase hex, e.g. 10 becomes "a" and -1 becomes
            // "ffffffff".
            BztCertUtil.goBackH5CallBackWithInvoke(
                vo.resultCode, BztCertUtil.getErrorMessage(
                    Integer.toHexString(vo.resultCode), vo.resultDesc, "saveCert"
                ), callback
            )
        }
    }
}

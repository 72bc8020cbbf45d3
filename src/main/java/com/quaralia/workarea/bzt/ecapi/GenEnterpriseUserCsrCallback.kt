/*
 * Turns an enterprise CSR generation result into a reply to the page. On success the CSR and
 * application number are sent to the callback as one JSON object. Otherwise BztCertUtil sends back
 * the code and an error message tagged genEnterpriseCSR.
 */
package com.quaralia.workarea.bzt.ecapi

import com.renlelio.mkey.sof.entity.GenCSRResultVo
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.JsonObject
import app.config2.ResultCode
import app.jsbridge2.JsCallbacks

class GenEnterpriseUserCsrCallback(private val callback: Function1<JsonObject, Unit>?) :
    Function1<GenCSRResultVo?, Unit> {
    override fun invoke(vo: GenCSRResultVo?) {
        // A null vo throws here because of the force-unwrap.
        if (vo!!.resultCode == ResultCode.SAR_OK.code) {
            val result = JsonObject()
            result.addProperty("csr", vo.csr)
            result.addProperty("applicationNo", vo.applicationNo)
            // If the callback is null, nothing is sent.
            callback?.let { JsCallbacks.invokeSuccess(it, result) }
        } else {
            BztCertUtil.goBackH5CallBackWithInvoke(vo.resultCode,
                BztCertUtil.getErrorMessage(Integer.toHexString(vo.resultCode), vo.resultDesc, "genEnterpriseCSR"), callback)
        }
    }
}

/*
 * Overrides scan-result handling: when needResult is 1 the parent handles the result unchanged;
 * otherwise the parent gets only results canSolveScanResult accepts, and all others go to
 * PageJumper.handleQrCodeResult.
 */
package com.quaralia.valvirio.api

import androidx.lifecycle.LifecycleOwner
import app.util2.PageJumper
import com.quaralia.ec.business.businessapi.ECBusinessUtilApi
import com.google.gson.JsonObject

open class ECUtilApi : ECBusinessUtilApi() {
    override fun solveScanResult(
        result: String,
        params: JsonObject?,
        lifecycleOwner: LifecycleOwner,
        callback: ((JsonObject) -> Unit)?
    ) {
        // A missing needResult is null, so it takes the handling path.
        val needResult = params?.get("needResult")?.asInt
        if (needResult != 1) {
            // 不需要结果则进行处理
            val canSolveScanResult = canSolveScanResult(result)
            if (canSolveScanResult) {
                // 可以处理的扫描结果交给父类
                super.solveScanResult(result, params, lifecycleOwner, callback)
            } else {
                PageJumper.handleQrCodeResult(lifecycleOwner, result)
            }
        } else {
            super.solveScanResult(result, params, lifecycleOwner, callback)
        }
    }
}

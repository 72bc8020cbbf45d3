/*
 * Handles scanned text: canSolveScanResult says whether this handler takes it, and solveScanResult
 * processes it, optionally answering with JSON.
 */
package lib.framework.sdk.scan

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject

/**
 * 扫码结果的处理者
 */
interface ScanResultHandler {
    fun canSolveScanResult(result: String): Boolean

    fun solveScanResult(result: String, param: JsonObject?, lifecycleOwner: LifecycleOwner, callback: ((JsonObject) -> Unit)?)
}

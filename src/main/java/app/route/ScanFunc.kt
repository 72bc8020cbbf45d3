/*
 * A router function at /func/scan that opens the scanner through CaptureHelper. Each scanned
 * string goes to ECUtilApi.solveScanResult together with a JSON object whose needResult is 0.
 */
package app.route

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.quaralia.pagerouter.annotation.Func
import com.quaralia.pagerouter.annotation.bean.AbsMate
import com.quaralia.pagerouter.core.template.IFunc
import com.quaralia.ui.component.scan.CaptureHelper
import com.quaralia.valvirio.api.ECUtilApi
import com.google.gson.JsonObject

@Func(path = "/func/scan")
open class ScanFunc : IFunc {
    override fun invoke(target: Any?, mate: AbsMate, extras: Bundle) {
        // A target that is not a LifecycleOwner becomes null here. startScan then falls back to
        // the process-wide ProcessLifecycleOwner.
        startScan(target as? LifecycleOwner)
    }

    /**
     * 扫描二维码，条形码，获取输入字符串
     * 1、获取扫描结果。
     * 2、解析结果。
     *
     * @param activity 当前的LifecycleOwner, 为空时使用进程的LifecycleOwner
     */
    open fun startScan(activity: LifecycleOwner?) {
        CaptureHelper.startScan { s ->
            ECUtilApi().solveScanResult(
                s, JsonObject().apply { addProperty("needResult", 0) },
                activity ?: ProcessLifecycleOwner.get(), null
            )
        }
    }
}

package app.launch

import timber.log.Timber
import app.common.AppContext
import log.core.LogFormatter
import timber.log.Timber

/**
 * 启动耗时统计（debug 模式下记录各阶段耗时）。
 */
object StartupTimer {

    private const val logTag = "TAG_INITTIME"
    private var startTime: Long? = null
    private var lastStepTime: Long? = null

    /** 开始计时，打印标签。 */
    fun startTiming(tag: String) {
        if (!AppContext.isDebugMode()) return
        // Both marks start together, so the first logStep shows the time since startTiming.
        startTime = System.currentTimeMillis()
        lastStepTime = System.currentTimeMillis()
        Timber.tag(logTag).d(LogFormatter.format(tag))
    }

    /** 记录当前步骤耗时。 */
    fun logStep(tag: String) {
        if (!AppContext.isDebugMode()) return
        // A step without startTiming still sets a base, so logTotal can show a total.
        if (startTime == null) {
            startTime = System.currentTimeMillis()
        }
        val step = when (val last = lastStepTime) {
            // No previous step, so this logs the current clock value rather than a duration.
            null -> "$tag：${System.currentTimeMillis()}"
            else -> "$tag：${System.currentTimeMillis() - last}"
        }
        Timber.tag(logTag).d(LogFormatter.format(step))
        lastStepTime = System.currentTimeMillis()
    }

    /** 记录总耗时并重置计时器。 */
    fun logTotal(tag: String) {
        if (!AppContext.isDebugMode()) return
        val total = when (val start = startTime) {
            null -> "$tag：${System.currentTimeMillis()}"
            else -> "$tag，总耗时：${System.currentTimeMillis() - start}"
        }
        Timber.tag(logTag).d(LogFormatter.format(total))
        // Resetting both lets the next startTiming or logStep begin a fresh run.
        startTime = null
        lastStepTime = null
    }
}

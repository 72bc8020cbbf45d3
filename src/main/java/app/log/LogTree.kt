/*
 * Forwards Timber logs whose tag is EC or starts with EC_ to LogBus and drops their throwable. It
 * sets the value on the main thread, because LiveData.setValue must run there, and posts to it
 * when called from another thread.
 */
package app.log

import timber.log.Timber
import android.os.Handler
import android.os.Looper

class LogTree : Timber.Tree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        if (tag == "EC" || tag?.startsWith("EC_") == true) {
            postLog(LogEntry(priority, tag, message))
        }
    }

    private fun postLog(log: LogEntry) {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            LogBus.liveLogs.setValue(log)
        } else {
            Handler(Looper.getMainLooper()).post { LogBus.liveLogs.setValue(log) }
        }
    }
}

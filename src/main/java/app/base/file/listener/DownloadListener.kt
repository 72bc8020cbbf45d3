package app.base.file.listener

import com.liulishuo.okdownload.core.cause.EndCause

/**
 * Hears one file download's course: start, connection, length, progress (bytes so far), pauses,
 * retries, cancelling and how it ended.
 */
interface DownloadListener {
    fun onStart()

    fun onConnected()

    fun onContentLength(length: Long)

    fun onProgress(progress: Long)

    fun onPause()

    fun onRetry()

    fun onCancel()

    fun onDownloadStatus(status: EndCause?)
}

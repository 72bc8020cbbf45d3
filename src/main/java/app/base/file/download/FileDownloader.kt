package app.base.file.download

import app.base.file.listener.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

/**
 * Downloads one file into a folder with OkDownload (set up by the application), reporting start,
 * connection, progress (bytes so far) and the end cause to the listener.
 */
object FileDownloader {

    /**
     * @param passIfCompleted skip the download when the same file is already complete
     * @param headers request headers, may be null
     */
    @JvmStatic
    fun download(
        url: String,
        fileName: String,
        dirPath: String,
        passIfCompleted: Boolean,
        headers: Map<String, String>?,
        listener: DownloadListener?
    ): DownloadTask {
        val builder = DownloadTask.Builder(url, dirPath, fileName)
            .setPassIfAlreadyCompleted(passIfCompleted)
        headers?.forEach { (name, value) -> builder.addHeader(name, value) }
        val task = builder.build()
        task.enqueue(object : DownloadListener1() {
            override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
                listener?.onStart()
            }

            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {}

            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
                listener?.onConnected()
            }

            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                listener?.onProgress(currentOffset)
            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
                listener?.onDownloadStatus(cause)
            }
        })
        return task
    }
}

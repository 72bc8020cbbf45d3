/*
 * Holds a download's byte counts and path; progress is current as a percentage of total, and 0
 * when total is 0.
 */
package app.download.progress

class DownloadProgress() {
    var total = 0L
    var current = 0L

    var filePath = ""

    val progress: Float
        get() {
            if (total == 0L) return 0F
            return current * 100f / total
        }

    constructor(current: Long, total: Long) : this() {
        this.current = current
        this.total = total
    }

}

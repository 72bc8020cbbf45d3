package app.base.main.tracking.page

import android.os.SystemClock

/**
 * Keeps when each page was last started, so that the time spent on it can be told.
 */
object Tracker {
    private val starts = HashMap<String, Long>()

    /** page null is the page being shown now, without a name */
    fun onPageStart(page: String?) {
        starts[page ?: ""] = SystemClock.elapsedRealtime()
    }
}

package lib.frame.app.stats.record

import util.DailyRecordsReporter

/**
 * Writes the user's operations into the daily records.
 */
class StatsHelper {

    /** type of the operation; none means "1", the login page was opened */
    fun record(type: String?) {
        DailyRecordsReporter.recordOperation(type ?: "1")
    }

    companion object {
        @JvmField
        val instance = StatsHelper()
    }
}

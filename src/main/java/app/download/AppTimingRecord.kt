/*
 * Tracks load, render and session timings for each app in the shared companion map, keyed by app
 * id. Every method reads a record through getRecord, changes it and stores it back. Each start
 * call puts a timestamp into the duration field and clears the done flag. The matching end call
 * turns that timestamp into an elapsed value and sets the flag, so later end calls are ignored.
 * Ending a render also starts the session clock.
 */
package app.download

class AppTimingRecord {
    var loadDuration: Long = 0L
    var tempTime: Long = 0L
    var renderTime: Long = 0L
    var sessionDuration: Long = 0L
    var status: Int = 0
    var renderDone = false
    var sessionDone = false
    var loadDone = false

    companion object {
        fun getInstance(): AppTimingRecord {
            return lazyInstance.value
        }

        var records = HashMap<String, AppTimingRecord>()
        private val lazyInstance = lazy(LazyThreadSafetyMode.NONE) { AppTimingRecord() }
    }

    fun getRecord(appid: String): AppTimingRecord {
        // A missing id yields a fresh record that is not saved here; callers put it into records
        // themselves.
        return records[appid] ?: AppTimingRecord()
    }

    fun startSession(appid: String, time: Long) {
        getInstance().getRecord(appid).let {
            it.sessionDone = false
            it.sessionDuration = time
            records[appid] = it
        }
    }

    fun endSession(appid: String, time: Long) {
        getInstance().getRecord(appid).let { it ->
            if (it.sessionDone || it.sessionDuration == 0L) return
            // For example, a start at 1000 and an end at 4500 leave 3500.
            it.sessionDuration = time-it.sessionDuration
            it.sessionDone = true
            records[appid] = it
        }
    }

    fun startRender(appid: String, time: Long) {
        getInstance().getRecord(appid).let {
            it.renderDone = false
            it.renderTime = time
            records[appid] = it
        }
    }

    fun endRender(appid: String, time: Long) {
        getInstance().getRecord(appid).let { it ->
            if (it.renderDone) return
            it.renderTime = time - it.renderTime
            it.renderDone = true
            records[appid] = it
            // The session clock starts from wall-clock now, not from the time passed in.
            getInstance().startSession(appid,System.currentTimeMillis())
        }
    }

    fun startLoad(appid: String, time: Long) {
        getInstance().getRecord(appid).let {
            it.loadDone = false
            it.loadDuration = time
            records[appid] = it
        }
    }

    fun endLoad(appid: String, time:Long) {
        getInstance().getRecord(appid).let { it ->
            if (it.loadDone) return
            // For example, startLoad(a, 1000) then endLoad(a, 1750) leaves 750; a second endLoad
            // returns early.
            it.loadDuration = time - it.loadDuration
            it.loadDone = true
            records[appid] = it
        }
    }

    fun setStatus(appid: String, status: Int) {
        getInstance().getRecord(appid).let {
            it.status = status
            records[appid] = it
        }
    }
}

/*
 * Shares one LiveData holding the latest LogEntry for observers.
 */
package app.log

import androidx.lifecycle.MutableLiveData

object LogBus {
    val liveLogs = MutableLiveData<LogEntry>()
}

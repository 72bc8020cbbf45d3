package app.log

import k.o.y_2

object LogBus {
    /**
     * A single shared stream that receives every LogEntry posted by LogTree.
     */
    val liveLogs = y_2<LogEntry>()
}

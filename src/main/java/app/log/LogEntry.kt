/*
 * Carries one log line's priority, tag and message.
 */
package app.log

data class LogEntry(
    val priority: Int,
    val tag: String?,
    var message: String,
)

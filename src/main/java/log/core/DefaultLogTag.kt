package log.core

/** The default log tag (LogConstants.defaultTag). */
fun defaultLogTag(): String = LogConstants.defaultTag
